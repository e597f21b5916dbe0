// Stand-in for the host program's class BaseboardChoiceController: only the members this project calls.
package com.ralranor.sweethome3d.viewcontroller;

/**
 * Has no setters, unlike the host program's class, so all its values stay null.
 */
public class BaseboardChoiceController implements Controller {
    public enum BaseboardPaint {DEFAULT, COLORED, TEXTURED}

    private Boolean visible;
    private Float thickness;
    private Float height;
    private BaseboardPaint paint;
    private Integer color;
    private final TextureChoiceController textureController = new TextureChoiceController();

    public Boolean getVisible() {
        return this.visible;
    }

    public Float getThickness() {
        return this.thickness;
    }

    public Float getHeight() {
        return this.height;
    }

    public BaseboardPaint getPaint() {
        return this.paint;
    }

    public Integer getColor() {
        return this.color;
    }

    public TextureChoiceController getTextureController() {
        return this.textureController;
    }
}
