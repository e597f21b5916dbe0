/*
 * Bundles what a blocked-feature dialog needs (the feature's blocking data, a completion callback,
 * the paywall trigger event and the editing controller) and decides whether a pending edit differs
 * from the selected home items. When the first option is chosen, the option dialog passes the
 * result of extraCheckToExcludePremiumFeature to ProUtility's premium check, and calls callOnDone
 * only if that check does not block. The check casts the shared controller to the furniture, room
 * or wall controller that matches the feature, reads its pending values and compares them with
 * each selected item of that kind. It returns false only when that comparison finds no difference,
 * and true otherwise, including for an empty selection, a missing controller or any other feature.
 */
package com.sm.sweethome3d.pro.ui;

import com.ralranor.sweethome3d.model.Home;
import com.ralranor.sweethome3d.model.HomeMaterial;
import com.ralranor.sweethome3d.model.HomePieceOfFurniture;
import com.ralranor.sweethome3d.model.HomeTexture;
import com.ralranor.sweethome3d.model.ObjectProperty;
import com.ralranor.sweethome3d.model.Room;
import com.ralranor.sweethome3d.model.TextureImage;
import com.ralranor.sweethome3d.model.Wall;
import com.ralranor.sweethome3d.viewcontroller.BaseboardChoiceController;
import com.ralranor.sweethome3d.viewcontroller.Controller;
import com.ralranor.sweethome3d.viewcontroller.HomeFurnitureController;
import com.ralranor.sweethome3d.viewcontroller.ModelMaterialsController;
import com.ralranor.sweethome3d.viewcontroller.RoomController;
import com.ralranor.sweethome3d.viewcontroller.TextureChoiceController;
import com.ralranor.sweethome3d.viewcontroller.WallController;
import com.sm.sweethome3d.paywall.models.PaywallTriggerEvent;
import com.sm.sweethome3d.pro.features.models.ProFeatureBlockingData;
import com.sm.sweethome3d.utils.base.CompleterCallback;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Fields are package-private, so the option dialog in the same package reads them directly rather
 * than through getters.
 */
public class BlockedFeatureDialogArgs {

    ProFeatureBlockingData proFeatureBlockingData;
    CompleterCallback doneCallback;
    PaywallTriggerEvent paywallTriggerEvent;
    /**
     * Must be the controller type that matches proFeatureBlockingData.feature, because each extra
     * check casts it without testing; a mismatched type throws ClassCastException.
     */
    Controller controller;

    /**
     * Stores the four references as given, without null checks; controller may be null, which
     * extraCheckToExcludePremiumFeature treats as a change.
     */
    public BlockedFeatureDialogArgs(ProFeatureBlockingData proFeatureBlockingData,
                                    CompleterCallback doneCallback,
                                    PaywallTriggerEvent paywallTriggerEvent
            , Controller controller) {
        this.proFeatureBlockingData = proFeatureBlockingData;
        this.doneCallback = doneCallback;
        this.paywallTriggerEvent = paywallTriggerEvent;
        this.controller = controller;
    }

    /**
     * Completes the callback with an empty string as its result; the option dialog calls this only
     * after the premium check lets the action through, and then disposes itself.
     */
    public void callOnDone() {
        doneCallback.onComplete("");
    }

    public boolean extraCheckToExcludePremiumFeature() {
        // With no controller there are no pending values to compare, so the edit counts as a
        // change.
        if (controller == null) return true;
        // Switching on a null feature would throw NullPointerException, so blocking data must
        // always carry a feature.
        switch (proFeatureBlockingData.feature) {

            case FURNITURE_ADVANCED_EDIT:

                return extraCheckToExcludeFurnitureFeature();
            case ROOMS_ADVANCED_EDIT:
                return extraCheckToExcludeRoomsFeature();
            case WALLS_ADVANCED_EDIT:
                return extraCheckToExcludeWallsFeature();
        }
        // Features other than the three advanced edits are always treated as a change.
        return true;
    }

    // Check if there is a single field change in furniture list
    private boolean extraCheckToExcludeFurnitureFeature() {
        HomeFurnitureController furnitureController = (HomeFurnitureController) controller;
        // Only the furniture pieces among the selected items are compared; selected walls or rooms
        // take no part.
        List<HomePieceOfFurniture> selectedFurniture = Home.getFurnitureSubList(furnitureController.getHome().getSelectedItems());

        if (!selectedFurniture.isEmpty()){
            String name = furnitureController.getName();
            Boolean nameVisible = furnitureController.getNameVisible();
            String description = furnitureController.getDescription();
            Map<ObjectProperty, Object> additionalProperties = furnitureController.getAdditionalProperties();
            Map<String, Object> modelProperties = null;
            if (additionalProperties == null) {
                modelProperties = null;
            } else {
                modelProperties = new HashMap<String, Object>();
                for (Map.Entry<ObjectProperty, Object> entry :  additionalProperties.entrySet()) {
                    ObjectProperty key = entry.getKey();
                    modelProperties.put(key.getName(), entry.getValue());
                }
            }

            BigDecimal price = furnitureController.getPrice();
            boolean resetPrice = selectedFurniture.size() == 1 && price == null;

            BigDecimal valueAddedTaxPercentage = furnitureController.getValueAddedTaxPercentage();
            boolean resetVatPercentage = selectedFurniture.size() == 1 && valueAddedTaxPercentage == null;

            Float x = furnitureController.getX();
            Float y = furnitureController.getY();
            Float elevation = furnitureController.getElevation();
            Float angle = furnitureController.getAngle();
            Float roll = furnitureController.getRoll();
            Float pitch = furnitureController.getPitch();
            furnitureController.getHorizontalAxis();
            furnitureController.getBasePlanItem();
            Float width = furnitureController.getWidth();
            Float depth = furnitureController.getDepth();
            Float height = furnitureController.getHeight();
            boolean resetSize = furnitureController.isProportional()
                    && (width == null || depth == null || height == null);

            // The paint mode decides which of color, texture or model materials is read; the other
            // two stay null and are then skipped by the comparisons below.
            HomeFurnitureController.FurniturePaint paint = furnitureController.getPaint();
            Integer color = paint == HomeFurnitureController.FurniturePaint.COLORED
                    ? furnitureController.getColor()
                    : null;
            TextureChoiceController textureController = furnitureController.getTextureController();
            HomeTexture texture = textureController != null
                    && paint == HomeFurnitureController.FurniturePaint.TEXTURED
                    ? textureController.getTexture()
                    : null;
            ModelMaterialsController modelMaterialsController = furnitureController.getModelMaterialsController();
            HomeMaterial [] modelMaterials = modelMaterialsController != null
                    && paint == HomeFurnitureController.FurniturePaint.MODEL_MATERIALS
                    ? modelMaterialsController.getMaterials() :null;
            furnitureController.getModelTransformations();
            boolean resetModelTransformation = furnitureController.getShininess() == HomeFurnitureController.FurnitureShininess.DEFAULT;
            // Maps the shininess choice to the stored value: SHINY gives 0.5, MATT gives 0 and
            // DEFAULT gives null, so with DEFAULT shininess is not compared.
            Float shininess = furnitureController.getShininess() == HomeFurnitureController.FurnitureShininess.SHINY
                    ? Float.valueOf(0.5f)
                    : furnitureController.getShininess() == HomeFurnitureController.FurnitureShininess.MATT
                    ? 0f
                    : null;
            Boolean visible = furnitureController.getVisible();
            Boolean modelMirrored = furnitureController.getModelMirrored();
            Float lightPower = furnitureController.getLightPower();
            for (HomePieceOfFurniture piece : selectedFurniture) {
                // With one piece selected, each value held by the controller is compared with the
                // piece's own value; for example, x of 120 against a piece at x 120 passes, while
                // 125 returns true. Null numbers are skipped, but the Boolean flags and the
                // description are always compared.
                if (selectedFurniture.size() == 1) {

                    // A set value that differs from the piece's value counts as a change
                    if ((x != null && !x.equals(piece.getX()))
                            || (y != null && !y.equals(piece.getY()))
                            || (elevation != null && !elevation.equals(piece.getElevation()))
                            || (piece.isModelMirrored() != modelMirrored)
                            || (angle != null && !angle.equals(piece.getAngle()))
                            || (roll != null && !roll.equals(piece.getRoll()))
                            || (pitch != null && !pitch.equals(piece.getPitch()))

                            || (piece.isNameVisible() != nameVisible)
                            || (piece.isVisible() != visible)

                            || (width != null && !width.equals(piece.getWidth()))
                            || (height != null && !height.equals(piece.getHeight()))
                            || (depth != null && !depth.equals(piece.getDepthInPlan()))

                            || (shininess != null && !shininess.equals(piece.getShininess()))

                            || (color != null && !color.equals(piece.getColor()))
                    ) return true;
                    else if (!Objects.equals(piece.getDescription(), description)) return true;

                    else if (piece.getName() == null && name != null) return true;
                    else if (piece.getName() != null && name == null) return true;
                    else if (piece.getName() != null && name != null && !piece.getName().equals(name)) return true;
                }
                else {
                    // With several pieces selected, there is no single value to compare against,
                    // so any set coordinate, size, shininess, color, name or description counts as
                    // a change. So does a flag away from its neutral value: elevation, angle, roll
                    // or pitch other than 0, mirrored or name visible set to true, or visible set
                    // to false.
                    if (x != null) return true;
                    else if (y != null) return true;
                    else if (elevation != 0F) return true;
                    else if (modelMirrored) return true;
                    else if (angle != 0F) return true;
                    else if (roll != 0F) return true;
                    else if (pitch != 0F) return true;
                    else if (nameVisible) return true;
                    else if (!visible) return true;
                    else if (width != null) return true;
                    else if (height != null) return true;
                    else if (depth != null) return true;
                    else if (shininess != null) return true;
                    else if (color != null) return true;
                    else if (name != null) return true;
                    else if (description != null) return true;
                }

                // Materials are checked for every piece, whatever the selection size; a piece
                // without materials counts as changed only when the controller holds a non-empty
                // array.
                if (piece.getModelMaterials() == null && modelMaterials != null && modelMaterials.length > 0  ) return true;
                else if (piece.getModelMaterials() != null && modelMaterials != null) {
                    // Check if the material count is the same
                    if (piece.getModelMaterials().length != modelMaterials.length) return true;

                    // Check each material
                    for (HomeMaterial newMaterial : modelMaterials) {
                        // Each new material must equal some material already on the piece, so
                        // order is ignored: [a, b] against [b, a] passes, while [a, c] against [a,
                        // b] returns true at c.
                        boolean found = false;
                        for (HomeMaterial existingMaterial : piece.getModelMaterials()) {
                            if (newMaterial.equals(existingMaterial)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) return true; // Found a material that doesn't match
                    }
                }

            }
            // Reached only when no selected piece showed any difference, so the edit is not
            // treated as a change.
            return false;

        }
        // An empty furniture selection counts as a change.
        return true;
    }


    // Check if there is a single field change in room list; only the first selected room is compared
    private boolean extraCheckToExcludeRoomsFeature() {

        // The local variable hides the field of the same name, so controller below always means
        // the cast RoomController.
        RoomController controller = (RoomController)this.controller;
        List<Room> selectedFurniture = Home.getRoomsSubList(controller.getHome().getSelectedItems());

        if (!selectedFurniture.isEmpty()){
            String name = controller.getName();
            Boolean areaVisible = controller.getAreaVisible();
            Boolean floorVisible = controller.getFloorVisible();
            RoomController.RoomPaint floorPaint = controller.getFloorPaint();
            // As for furniture, the floor, ceiling and wall-side paint modes decide whether a
            // color or a texture is read; a texture controller is only asked for its texture in
            // TEXTURED mode.
            Integer floorColor = floorPaint == RoomController.RoomPaint.COLORED
                    ? controller.getFloorColor()
                    : null;
            HomeTexture floorTexture = floorPaint == RoomController.RoomPaint.TEXTURED
                    ? controller.getFloorTextureController().getTexture()
                    : null;
            Float floorShininess = controller.getFloorShininess();
            Boolean ceilingVisible = controller.getCeilingVisible();
            RoomController.RoomPaint ceilingPaint = controller.getCeilingPaint();
            Integer ceilingColor = ceilingPaint == RoomController.RoomPaint.COLORED
                    ? controller.getCeilingColor()
                    : null;
            HomeTexture ceilingTexture = ceilingPaint == RoomController.RoomPaint.TEXTURED
                    ? controller.getCeilingTextureController().getTexture()
                    : null;
            Float ceilingShininess = controller.getCeilingShininess();
            Boolean ceilingFlat = controller.getCeilingFlat();
            RoomController.RoomPaint wallSidesPaint = controller.getWallSidesPaint();
            Integer wallSidesColor = wallSidesPaint == RoomController.RoomPaint.COLORED
                    ? controller.getWallSidesColor()
                    : null;
            HomeTexture wallSidesTexture = wallSidesPaint == RoomController.RoomPaint.TEXTURED
                    ? controller.getWallSidesTextureController().getTexture()
                    : null;
            Float wallSidesShininess = controller.getWallSidesShininess();
            Boolean baseboardVisible = controller.getWallSidesBaseboardController().getVisible();
            Float baseboardThickness = controller.getWallSidesBaseboardController().getThickness();
            Float baseboardHeight = controller.getWallSidesBaseboardController().getHeight();
            BaseboardChoiceController.BaseboardPaint baseboardPaint = controller.getWallSidesBaseboardController().getPaint();
            Integer baseboardColor = baseboardPaint == BaseboardChoiceController.BaseboardPaint.COLORED
                    ? controller.getWallSidesBaseboardController().getColor()
                    : null;
            HomeTexture baseboardTexture = baseboardPaint == BaseboardChoiceController.BaseboardPaint.TEXTURED
                    ? controller.getWallSidesBaseboardController().getTextureController().getTexture()
                    : null;


            // The body returns in both branches. Passing requires the area, floor and ceiling to
            // be visible and the ceiling to be flat, and each set floor or ceiling color and
            // shininess to equal the room's own; a null value there passes. For example, a floor
            // color equal to the room's with all flags true goes on to the name test.
            for (Room piece : selectedFurniture) {


                    // A set value that differs from the room's value counts as a change
                    if (   (areaVisible && floorVisible  && ceilingVisible && ceilingFlat)
                            && ( ceilingColor == null || ceilingColor.equals(piece.getCeilingColor()) )
                            && ( floorColor == null || floorColor.equals(piece.getFloorColor())  )
                            && ( floorShininess == null || floorShininess.equals(piece.getFloorShininess())  )
                            && ( ceilingShininess == null || ceilingShininess.equals(piece.getCeilingShininess())  )
                    ) {
                        // A set name counts as a change when the room has no name or a different
                        // one; a null name in the controller skips this test, so the result is
                        // false.
                        if (name != null) {
                            if (piece.getName() == null || !piece.getName().equals(name) )  return true;
                        }
                        return false;
                    }
                     else return true;
            }
        }
        // Reached only for an empty room selection, which counts as a change.
        return true;
    }



    /**
     * Works like the room check but compares every selected wall, returning true at the first wall
     * that shows any difference.
     */
    public boolean extraCheckToExcludeWallsFeature() {

        // The local variable hides the field, so controller below always means the cast
        // WallController.
        WallController controller = (WallController)this.controller;
        List<Wall> selectedFurniture = Home.getWallsSubList(controller.getHome().getSelectedItems());

        if (!selectedFurniture.isEmpty()){

            Float xStart = controller.getXStart();
            Float yStart = controller.getYStart();
            Float xEnd = controller.getXEnd();
            Float yEnd = controller.getYEnd();
            WallController.WallPaint leftSidePaint = controller.getLeftSidePaint();
            Integer leftSideColor = leftSidePaint == WallController.WallPaint.COLORED ? controller.getLeftSideColor() : null;
            HomeTexture leftSideTexture = leftSidePaint == WallController.WallPaint.TEXTURED
                    ?  controller.getLeftSideTextureController().getTexture()
                    : null;
            Float leftSideShininess = controller.getLeftSideShininess();
            Boolean leftSideBaseboardVisible = controller.getLeftSideBaseboardController().getVisible();
            Float leftSideBaseboardThickness = controller.getLeftSideBaseboardController().getThickness();
            Float leftSideBaseboardHeight = controller.getLeftSideBaseboardController().getHeight();
            BaseboardChoiceController.BaseboardPaint leftSideBaseboardPaint = controller.getLeftSideBaseboardController().getPaint();
            Integer leftSideBaseboardColor = leftSideBaseboardPaint == BaseboardChoiceController.BaseboardPaint.COLORED
                    ? controller.getLeftSideBaseboardController().getColor()
                    : null;
            HomeTexture leftSideBaseboardTexture = leftSideBaseboardPaint == BaseboardChoiceController.BaseboardPaint.TEXTURED
                    ? controller.getLeftSideBaseboardController().getTextureController().getTexture()
                    : null;
            WallController.WallPaint rightSidePaint = controller.getRightSidePaint();
            Integer rightSideColor = rightSidePaint == WallController.WallPaint.COLORED
                    ? controller.getRightSideColor()
                    : null;
            HomeTexture rightSideTexture = rightSidePaint == WallController.WallPaint.TEXTURED
                    ?  controller.getRightSideTextureController().getTexture()
                    : null;
            Float rightSideShininess = controller.getRightSideShininess();
            Boolean rightSideBaseboardVisible = controller.getRightSideBaseboardController().getVisible();
            Float rightSideBaseboardThickness = controller.getRightSideBaseboardController().getThickness();
            Float rightSideBaseboardHeight = controller.getRightSideBaseboardController().getHeight();
            BaseboardChoiceController.BaseboardPaint rightSideBaseboardPaint = controller.getRightSideBaseboardController().getPaint();

            Integer rightSideBaseboardColor = rightSideBaseboardPaint == BaseboardChoiceController.BaseboardPaint.COLORED
                    ? controller.getRightSideBaseboardController().getColor()
                    : null;
            HomeTexture rightSideBaseboardTexture = rightSideBaseboardPaint == BaseboardChoiceController.BaseboardPaint.TEXTURED
                    ? controller.getRightSideBaseboardController().getTextureController().getTexture()
                    : null;
            TextureImage pattern = controller.getPattern();
            Boolean topPaintedEnabled = controller.getTopPaint() != null;
            Integer topColor = controller.getTopPaint() == WallController.WallPaint.COLORED
                    ? controller.getTopColor()
                    : null;
            Float thickness = controller.getThickness();
            Float arc = controller.getArcExtentInDegrees();
            // The controller gives the arc in degrees; it is converted to radians before
            // comparing, so 90 becomes about 1.5708, while null stays null.
            arc = arc != null ? (float) Math.toRadians(arc) : null;
            // A sloping wall gives its start and end heights, and a rectangular wall gives its
            // single height for both; any other shape leaves both null and skips the clamp below.
            Float controllerSlopingWallHeightAtStart = controller.getShape() == WallController.WallShape.SLOPING_WALL ? controller.getSlopingWallHeightAtStart()
                    : controller.getShape() == WallController.WallShape.RECTANGULAR_WALL ? controller.getRectangularWallHeight() : null;
            Float controllerSlopingWallHeightAtEnd = controller.getShape() == WallController.WallShape.SLOPING_WALL ? controller.getSlopingWallHeightAtEnd()
                    : controller.getShape() == WallController.WallShape.RECTANGULAR_WALL ? controller.getRectangularWallHeight() : null;

            // Clamps each baseboard height to the taller wall end; for example, with a start
            // height of 250 and an end height of 200, a baseboard height of 300 becomes 250.
            if(controllerSlopingWallHeightAtStart != null && controllerSlopingWallHeightAtEnd != null) {

                float maxHeight = Math.max(controllerSlopingWallHeightAtStart, controllerSlopingWallHeightAtEnd);
                leftSideBaseboardHeight = leftSideBaseboardHeight != null
                        ? Math.min(leftSideBaseboardHeight, maxHeight)
                        : null;
                rightSideBaseboardHeight = rightSideBaseboardHeight != null
                        ? Math.min(rightSideBaseboardHeight, maxHeight)
                        : null;
            }

            for (Wall piece : selectedFurniture) {

                // Logs the edited arc and each wall's stored arc offline, once per wall.
                LogUtilityProvider.getInstance().logOffline("arc edited " + arc);
                LogUtilityProvider.getInstance().logOffline("arc wall" + piece.getArcExtent());

                // A change is any set coordinate, color, shininess, pattern, thickness or start
                // height that differs from the wall's own value, a visible baseboard on either
                // side, any shape other than rectangular, or an arc that differs from the wall's.
                // A set non-zero arc on a wall without an arc also counts.
                if      (   (xStart != null && !xStart.equals(piece.getXStart()))
                        ||  (xEnd != null && !xEnd.equals(piece.getXEnd()))

                        ||  (yStart != null && !yStart.equals(piece.getYStart()))
                        ||  (yEnd != null && !yEnd.equals(piece.getYEnd()))
                        || (leftSideBaseboardColor  != null && !leftSideBaseboardColor  .equals(piece.getLeftSideBaseboard().getColor()))
                        || (rightSideBaseboardColor != null && !rightSideBaseboardColor .equals(piece.getRightSideBaseboard().getColor()))
                        || (leftSideShininess != null && !leftSideShininess.equals(piece.getLeftSideShininess()))
                        || (rightSideShininess != null && !rightSideShininess.equals(piece.getRightSideShininess()))
                        || (topColor != null && !topColor  .equals(piece.getTopColor()))
                        || (leftSideColor  != null && !leftSideColor  .equals(piece.getLeftSideColor()))
                        || (rightSideColor != null && !rightSideColor .equals(piece.getRightSideColor()))
                        || (topColor != null && !topColor  .equals(piece.getTopColor()))

                        || (rightSideBaseboardVisible != null && rightSideBaseboardVisible)
                        || (leftSideBaseboardVisible != null && leftSideBaseboardVisible)
                        || (pattern != null && !pattern.equals(piece.getPattern()))
                        || (controller.getShape() != WallController.WallShape.RECTANGULAR_WALL)
                        || (controllerSlopingWallHeightAtStart != null && !controllerSlopingWallHeightAtStart.equals(piece.getHeight()))
                        || (thickness != null && !thickness.equals(piece.getThickness()))
                        || (arc != null && arc != 0.0 && piece.getArcExtent() == null)
                        || (arc != null && piece.getArcExtent() != null && (!arc.equals((float) Math.toRadians(piece.getArcExtent())) || !arc.equals(piece.getArcExtent()))) ) {
                    return true;
                }


            }
            // Reached only when no selected wall showed a difference.
            return false;

        }
        // An empty wall selection counts as a change.
        return true;
    }



}
