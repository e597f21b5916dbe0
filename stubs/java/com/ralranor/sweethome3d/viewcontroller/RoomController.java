// Stand-in for the host program's class RoomController: only the members this project calls.
package com.ralranor.sweethome3d.viewcontroller;

import com.ralranor.sweethome3d.model.Home;

/**
 * The pending values of an edit of the rooms selected in a home; null means unchanged.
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

    public RoomController(Home home) {
        this.home = home;
    }

    public Home getHome() {
        return this.home;
    }

    public String getName() {
        return this.name;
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
