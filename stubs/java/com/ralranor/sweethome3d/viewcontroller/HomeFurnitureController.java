// Stand-in for the host program's class HomeFurnitureController: only the members this project calls.
package com.ralranor.sweethome3d.viewcontroller;

import com.ralranor.sweethome3d.model.Home;
import com.ralranor.sweethome3d.model.HomePieceOfFurniture;
import com.ralranor.sweethome3d.model.ObjectProperty;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import static com.ralranor.sweethome3d.viewcontroller.SelectionValues.common;

/**
 * The pending values of an edit of the furniture selected in a home, starting from the values
 * that the selected pieces share; null means they differ.
 */
public class HomeFurnitureController implements Controller {
    public enum FurniturePaint {DEFAULT, COLORED, TEXTURED, MODEL_MATERIALS}

    public enum FurnitureShininess {DEFAULT, MATT, SHINY}

    public enum FurnitureHorizontalAxis {ROLL, PITCH}

    private final Home home;
    private String name;
    private Boolean nameVisible;
    private String description;
    private Map<ObjectProperty, Object> additionalProperties;
    private BigDecimal price;
    private BigDecimal valueAddedTaxPercentage;
    private Float x;
    private Float y;
    private Float elevation;
    private Float angle;
    private Float roll;
    private Float pitch;
    private FurnitureHorizontalAxis horizontalAxis;
    private Boolean basePlanItem;
    private Float width;
    private Float depth;
    private Float height;
    private boolean proportional;
    private FurniturePaint paint;
    private Integer color;
    private TextureChoiceController textureController;
    private ModelMaterialsController modelMaterialsController;
    private Object[] modelTransformations;
    private FurnitureShininess shininess;
    private Boolean visible;
    private Boolean modelMirrored;
    private Float lightPower;

    /**
     * Takes only the home, unlike the host program's controller, which also takes preferences and
     * other helpers; values it never reads, such as price, paint, color and light power, stay
     * null, and the texture and materials controllers are null.
     */
    public HomeFurnitureController(Home home) {
        this.home = home;
        List<HomePieceOfFurniture> furniture = Home.getFurnitureSubList(home.getSelectedItems());
        this.name = common(furniture, HomePieceOfFurniture::getName);
        this.nameVisible = common(furniture, HomePieceOfFurniture::isNameVisible);
        this.description = common(furniture, HomePieceOfFurniture::getDescription);
        this.x = common(furniture, HomePieceOfFurniture::getX);
        this.y = common(furniture, HomePieceOfFurniture::getY);
        this.elevation = common(furniture, HomePieceOfFurniture::getElevation);
        this.angle = common(furniture, HomePieceOfFurniture::getAngle);
        this.roll = common(furniture, HomePieceOfFurniture::getRoll);
        this.pitch = common(furniture, HomePieceOfFurniture::getPitch);
        this.width = common(furniture, HomePieceOfFurniture::getWidth);
        this.depth = common(furniture, HomePieceOfFurniture::getDepthInPlan);
        this.height = common(furniture, HomePieceOfFurniture::getHeight);
        Float shininess = common(furniture, HomePieceOfFurniture::getShininess);
        // When every piece has no shininess this gives null, where the host program's controller
        // gives DEFAULT; a shared value above zero gives SHINY, and any other gives MATT.
        this.shininess = shininess == null ? null : shininess > 0 ? FurnitureShininess.SHINY : FurnitureShininess.MATT;
        this.visible = common(furniture, HomePieceOfFurniture::isVisible);
        this.modelMirrored = common(furniture, HomePieceOfFurniture::isModelMirrored);
    }

    public Home getHome() {
        return this.home;
    }

    public String getName() {
        return this.name;
    }

    public Boolean getNameVisible() {
        return this.nameVisible;
    }

    public String getDescription() {
        return this.description;
    }

    public Map<ObjectProperty, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public BigDecimal getPrice() {
        return this.price;
    }

    public BigDecimal getValueAddedTaxPercentage() {
        return this.valueAddedTaxPercentage;
    }

    public Float getX() {
        return this.x;
    }

    public Float getY() {
        return this.y;
    }

    public Float getElevation() {
        return this.elevation;
    }

    public Float getAngle() {
        return this.angle;
    }

    public Float getRoll() {
        return this.roll;
    }

    public Float getPitch() {
        return this.pitch;
    }

    public FurnitureHorizontalAxis getHorizontalAxis() {
        return this.horizontalAxis;
    }

    public Boolean getBasePlanItem() {
        return this.basePlanItem;
    }

    public Float getWidth() {
        return this.width;
    }

    /**
     * Only stores the value; the host program's controller also fires a property change.
     */
    public void setWidth(Float width) {
        this.width = width;
    }

    public Float getDepth() {
        return this.depth;
    }

    public Float getHeight() {
        return this.height;
    }

    public boolean isProportional() {
        return this.proportional;
    }

    public FurniturePaint getPaint() {
        return this.paint;
    }

    public Integer getColor() {
        return this.color;
    }

    public TextureChoiceController getTextureController() {
        return this.textureController;
    }

    public ModelMaterialsController getModelMaterialsController() {
        return this.modelMaterialsController;
    }

    public Object[] getModelTransformations() {
        return this.modelTransformations;
    }

    public FurnitureShininess getShininess() {
        return this.shininess;
    }

    public Boolean getVisible() {
        return this.visible;
    }

    public Boolean getModelMirrored() {
        return this.modelMirrored;
    }

    public Float getLightPower() {
        return this.lightPower;
    }
}
