/*
 * Holds the door-or-window, light-source, shelf and model-rotation settings of one imported piece
 * of furniture. Most of these values are kept as strings, but the wall thickness and distance are
 * floats and two flags are booleans. The constructor sets all of them at once, and the getters
 * only read them back. The two preset-transformation maps are separate: they are filled only
 * through setModelPresetTransformations. forPrefsFurniture builds an instance with neutral values
 * for furniture read from preferences.
 */
package com.sm.sweethome3d.furnituremanager.base;

import java.util.HashMap;
import java.util.Map;

public class ImportedFurnitureProperties {

    String doorOrWindowCutOutShape;
    /**
     * Wall thickness and wall distance are the only numeric settings; forPrefsFurniture sets them
     * to 1 and 0.
     */
    float doorOrWindowWallThickness;
    float doorOrWindowWallDistance;
    boolean doorOrWindowWidthDepthDeformable;
    /**
     * The sash and light-source values are stored exactly as passed in, and nothing in this class
     * parses or checks them.
     */
    String doorOrWindowSashX;
    String doorOrWindowSashY;
    String doorOrWindowSashWidth;
    String doorOrWindowSashStartAngle;
    String doorOrWindowSashEndAngle;
    String lightSourceX;
    String lightSourceY;
    String lightSourceZ;
    String lightSourceColor;
    String lightSourceDiameter;
    String lightSourceMaterialName;
    String shelfElevations;
    String shelfBoxes;
    String modelRotation;

    boolean doorOrWindowWallCutOutOnBothSides;
    /**
     * Both preset maps stay null until setModelPresetTransformations is called, because the
     * constructor does not set them.
     */
    Map<String, String> modelPresetTransformations;
    Map<String, Map<String, String>> modelPresetTransformationsName;


    public ImportedFurnitureProperties(
            String doorOrWindowCutOutShape,
            float doorOrWindowWallThickness,
            float doorOrWindowWallDistance,
            boolean doorOrWindowWidthDepthDeformable,
            String doorOrWindowSashX,
            String doorOrWindowSashY,
            String doorOrWindowSashWidth,
            String doorOrWindowSashStartAngle,
            String doorOrWindowSashEndAngle,
            String lightSourceX,
            String lightSourceY,
            String lightSourceZ,
            String lightSourceColor,
            String lightSourceDiameter,
            String lightSourceMaterialName,
            String shelfElevations,
            String shelfBoxes,
            String modelRotation,
            boolean doorOrWindowWallCutOutOnBothSides
    ) {
        this.doorOrWindowCutOutShape = doorOrWindowCutOutShape;
        this.doorOrWindowWallThickness = doorOrWindowWallThickness;
        this.doorOrWindowWallDistance = doorOrWindowWallDistance;
        this.doorOrWindowWidthDepthDeformable = doorOrWindowWidthDepthDeformable;
        this.doorOrWindowSashX = doorOrWindowSashX;
        this.doorOrWindowSashY = doorOrWindowSashY;
        this.doorOrWindowSashWidth = doorOrWindowSashWidth;
        this.doorOrWindowSashStartAngle = doorOrWindowSashStartAngle;
        this.doorOrWindowSashEndAngle = doorOrWindowSashEndAngle;
        this.lightSourceX = lightSourceX;
        this.lightSourceY = lightSourceY;
        this.lightSourceZ = lightSourceZ;
        this.lightSourceColor = lightSourceColor;
        this.lightSourceDiameter = lightSourceDiameter;
        this.lightSourceMaterialName = lightSourceMaterialName;
        this.shelfElevations = shelfElevations;
        this.shelfBoxes = shelfBoxes;
        this.modelRotation = modelRotation;
        this.doorOrWindowWallCutOutOnBothSides = doorOrWindowWallCutOutOnBothSides;
    }

    public String getDoorOrWindowCutOutShape() {
        return doorOrWindowCutOutShape;
    }

    public float getDoorOrWindowWallThickness() {
        return doorOrWindowWallThickness;
    }

    public float getDoorOrWindowWallDistance() {
        return doorOrWindowWallDistance;
    }

    public boolean isDoorOrWindowWidthDepthDeformable() {
        return doorOrWindowWidthDepthDeformable;
    }

    public String getDoorOrWindowSashX() {
        return doorOrWindowSashX;
    }

    public String getDoorOrWindowSashY() {
        return doorOrWindowSashY;
    }

    public String getDoorOrWindowSashWidth() {
        return doorOrWindowSashWidth;
    }

    public String getDoorOrWindowSashStartAngle() {
        return doorOrWindowSashStartAngle;
    }

    public String getDoorOrWindowSashEndAngle() {
        return doorOrWindowSashEndAngle;
    }

    public String getLightSourceX() {
        return lightSourceX;
    }

    public String getLightSourceY() {
        return lightSourceY;
    }

    public String getLightSourceZ() {
        return lightSourceZ;
    }

    public String getLightSourceColor() {
        return lightSourceColor;
    }

    public String getLightSourceDiameter() {
        return lightSourceDiameter;
    }

    public String getLightSourceMaterialName() {
        return lightSourceMaterialName;
    }

    public String getShelfElevations() {
        return shelfElevations;
    }

    public String getShelfBoxes() {
        return shelfBoxes;
    }

    public String getModelRotation() {
        return modelRotation;
    }

    public boolean isDoorOrWindowWallCutOutOnBothSides() {
        return doorOrWindowWallCutOutOnBothSides;
    }

    /**
     * Before setModelPresetTransformations runs, this returns null. After it runs, this returns
     * the map reference that was stored, so changes the caller makes to that map show up here.
     */
    public Map<String, String> getmodelPresetTransformations() {
        return modelPresetTransformations;
    }
    public Map<String, Map<String, String>> getmodelPresetTransformationsName() {
        return modelPresetTransformationsName;
    }

    /**
     * Sets transformations.
     * if name is null, both vars are assumed as 'empty maps'.
     */
    public void setModelPresetTransformations(
            Map<String, String> modelPresetTransformations,
            Map<String, Map<String, String>> modelPresetTransformationsName
    ) {

        // A null name map decides the whole call. Both fields are reset to new empty HashMaps, and
        // the first argument is dropped even if it is non-null. For example, passing ({"a":"b"},
        // null) leaves both getters returning empty maps.
        if (modelPresetTransformationsName == null) {
            this.modelPresetTransformations = new HashMap<>();
            this.modelPresetTransformationsName = new HashMap<>();
            return;
        }
        // When the name map is non-null, both arguments are stored as references, without copying.
        this.modelPresetTransformations = modelPresetTransformations;
        this.modelPresetTransformationsName = modelPresetTransformationsName;

        if (!this.modelPresetTransformations.keySet().isEmpty()
                && !this.modelPresetTransformationsName.keySet().isEmpty()
        ) {
            return;
        }
    }

    /**
     * Every string is null, thickness is 1, distance is 0 and both flags are false. The preset
     * maps stay null until setModelPresetTransformations is called on the result.
     */
    public static ImportedFurnitureProperties forPrefsFurniture(){
        return new ImportedFurnitureProperties(
                null,
                1f,
                0f,
                false,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                false);
    }
}
