// Stand-in for the host program's class RoomController: only the members this project calls.
package com.ralranor.sweethome3d.viewcontroller;

import com.ralranor.sweethome3d.model.Home;
import com.ralranor.sweethome3d.model.Room;

import java.util.List;

import static com.ralranor.sweethome3d.viewcontroller.SelectionValues.common;

/**
 * The pending values of an edit of the rooms selected in a home, starting from the values that
 * the selected rooms share; null means they differ.
 */
public class RoomController implements Controller {
    public enum RoomPaint {DEFAULT, COLORED, TEXTURED}

    private final Home home;
    private String name;
    private Boolean areaVisible;
    private Boolean floorVisible;
    private RoomPaint floorPaint;
    private Integer floorColor;
    private final TextureChoiceController floorTextureController = new TextureChoiceController();
    private Float floorShininess;
    private Boolean ceilingVisible;
    private RoomPaint ceilingPaint;
    private Integer ceilingColor;
    private final TextureChoiceController ceilingTextureController = new TextureChoiceController();
    private Float ceilingShininess;
    private Boolean ceilingFlat;
    private RoomPaint wallSidesPaint;
    private Integer wallSidesColor;
    private final TextureChoiceController wallSidesTextureController = new TextureChoiceController();
    private Float wallSidesShininess;
    private final BaseboardChoiceController wallSidesBaseboardController = new BaseboardChoiceController();

    /**
     * Takes only the home, unlike the host program's controller; the paints stay null where the
     * host program derives DEFAULT, COLORED or TEXTURED, and all wall-side values stay null.
     */
    public RoomController(Home home) {
        this.home = home;
        List<Room> rooms = Home.getRoomsSubList(home.getSelectedItems());
        this.name = common(rooms, Room::getName);
        this.areaVisible = common(rooms, Room::isAreaVisible);
        this.floorVisible = common(rooms, Room::isFloorVisible);
        this.floorColor = common(rooms, Room::getFloorColor);
        this.floorShininess = common(rooms, Room::getFloorShininess);
        this.ceilingVisible = common(rooms, Room::isCeilingVisible);
        this.ceilingColor = common(rooms, Room::getCeilingColor);
        this.ceilingShininess = common(rooms, Room::getCeilingShininess);
        this.ceilingFlat = common(rooms, Room::isCeilingFlat);
    }

    public Home getHome() {
        return this.home;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Only stores the name; the host program's controller also fires a property change.
     */
    public void setName(String name) {
        this.name = name;
    }

    public Boolean getAreaVisible() {
        return this.areaVisible;
    }

    public Boolean getFloorVisible() {
        return this.floorVisible;
    }

    public RoomPaint getFloorPaint() {
        return this.floorPaint;
    }

    public Integer getFloorColor() {
        return this.floorColor;
    }

    public TextureChoiceController getFloorTextureController() {
        return this.floorTextureController;
    }

    public Float getFloorShininess() {
        return this.floorShininess;
    }

    public Boolean getCeilingVisible() {
        return this.ceilingVisible;
    }

    public RoomPaint getCeilingPaint() {
        return this.ceilingPaint;
    }

    public Integer getCeilingColor() {
        return this.ceilingColor;
    }

    public TextureChoiceController getCeilingTextureController() {
        return this.ceilingTextureController;
    }

    public Float getCeilingShininess() {
        return this.ceilingShininess;
    }

    public Boolean getCeilingFlat() {
        return this.ceilingFlat;
    }

    public RoomPaint getWallSidesPaint() {
        return this.wallSidesPaint;
    }

    public Integer getWallSidesColor() {
        return this.wallSidesColor;
    }

    public TextureChoiceController getWallSidesTextureController() {
        return this.wallSidesTextureController;
    }

    public Float getWallSidesShininess() {
        return this.wallSidesShininess;
    }

    public BaseboardChoiceController getWallSidesBaseboardController() {
        return this.wallSidesBaseboardController;
    }
}
