// Stand-in for the host program's class WallController: only the members this project calls.
package com.ralranor.sweethome3d.viewcontroller;

import com.ralranor.sweethome3d.model.Home;
import com.ralranor.sweethome3d.model.TextureImage;
import com.ralranor.sweethome3d.model.Wall;

import java.util.List;

import static com.ralranor.sweethome3d.viewcontroller.SelectionValues.common;

/**
 * The pending values of an edit of the walls selected in a home, starting from the values that
 * the selected walls share; null means they differ. The walls of this stand-in are rectangular.
 */
public class WallController implements Controller {
    public enum WallPaint {DEFAULT, COLORED, TEXTURED}

    public enum WallShape {RECTANGULAR_WALL, SLOPING_WALL}

    private final Home home;
    private Float xStart;
    private Float yStart;
    private Float xEnd;
    private Float yEnd;
    private WallPaint leftSidePaint;
    private Integer leftSideColor;
    private final TextureChoiceController leftSideTextureController = new TextureChoiceController();
    private Float leftSideShininess;
    private final BaseboardChoiceController leftSideBaseboardController = new BaseboardChoiceController();
    private WallPaint rightSidePaint;
    private Integer rightSideColor;
    private final TextureChoiceController rightSideTextureController = new TextureChoiceController();
    private Float rightSideShininess;
    private final BaseboardChoiceController rightSideBaseboardController = new BaseboardChoiceController();
    private TextureImage pattern;
    private WallPaint topPaint;
    private Integer topColor;
    private Float thickness;
    private Float arcExtentInDegrees;
    private WallShape shape;
    private Float slopingWallHeightAtStart;
    private Float slopingWallHeightAtEnd;
    private Float rectangularWallHeight;

    /**
     * Takes only the home, unlike the host program's controller, and never reads wall colors, arc
     * extent, pattern or baseboards, so paints, colors, arc extent and pattern stay null even when
     * every selected wall shares them.
     */
    public WallController(Home home) {
        this.home = home;
        List<Wall> walls = Home.getWallsSubList(home.getSelectedItems());
        this.xStart = common(walls, Wall::getXStart);
        this.yStart = common(walls, Wall::getYStart);
        this.xEnd = common(walls, Wall::getXEnd);
        this.yEnd = common(walls, Wall::getYEnd);
        this.leftSideShininess = common(walls, Wall::getLeftSideShininess);
        this.rightSideShininess = common(walls, Wall::getRightSideShininess);
        this.thickness = common(walls, Wall::getThickness);
        this.shape = WallShape.RECTANGULAR_WALL;
        this.rectangularWallHeight = common(walls, Wall::getHeight);
    }

    public Home getHome() {
        return this.home;
    }

    public Float getXStart() {
        return this.xStart;
    }

    public Float getYStart() {
        return this.yStart;
    }

    public Float getXEnd() {
        return this.xEnd;
    }

    public Float getYEnd() {
        return this.yEnd;
    }

    public WallPaint getLeftSidePaint() {
        return this.leftSidePaint;
    }

    public Integer getLeftSideColor() {
        return this.leftSideColor;
    }

    public TextureChoiceController getLeftSideTextureController() {
        return this.leftSideTextureController;
    }

    public Float getLeftSideShininess() {
        return this.leftSideShininess;
    }

    public BaseboardChoiceController getLeftSideBaseboardController() {
        return this.leftSideBaseboardController;
    }

    public WallPaint getRightSidePaint() {
        return this.rightSidePaint;
    }

    public Integer getRightSideColor() {
        return this.rightSideColor;
    }

    public TextureChoiceController getRightSideTextureController() {
        return this.rightSideTextureController;
    }

    public Float getRightSideShininess() {
        return this.rightSideShininess;
    }

    public BaseboardChoiceController getRightSideBaseboardController() {
        return this.rightSideBaseboardController;
    }

    public TextureImage getPattern() {
        return this.pattern;
    }

    public WallPaint getTopPaint() {
        return this.topPaint;
    }

    public Integer getTopColor() {
        return this.topColor;
    }

    public Float getThickness() {
        return this.thickness;
    }

    /**
     * Only stores the value; the host program's controller also fires a property change.
     */
    public void setThickness(Float thickness) {
        this.thickness = thickness;
    }

    public Float getArcExtentInDegrees() {
        return this.arcExtentInDegrees;
    }

    public WallShape getShape() {
        return this.shape;
    }

    public Float getSlopingWallHeightAtStart() {
        return this.slopingWallHeightAtStart;
    }

    public Float getSlopingWallHeightAtEnd() {
        return this.slopingWallHeightAtEnd;
    }

    public Float getRectangularWallHeight() {
        return this.rectangularWallHeight;
    }
}
