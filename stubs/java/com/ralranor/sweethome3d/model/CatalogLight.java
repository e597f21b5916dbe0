// Stand-in for the host program's class CatalogLight: only the members this project calls.
package com.ralranor.sweethome3d.model;

import java.math.BigDecimal;
import java.util.Map;

public class CatalogLight extends CatalogPieceOfFurniture {
    public CatalogLight(String id, String name, String description, String information, String license,
                        String[] tags, Long creationDate, Float grade, Content icon, Content planIcon,
                        Content model, float width, float depth, float height, float elevation,
                        float dropOnTopElevationRatio, boolean movable, LightSource[] lightSources,
                        String[] lightSourceMaterialNames, String staircaseCutOutShape, float[][] modelRotation,
                        int modelFlags, Long modelSize, String creator, boolean resizable, boolean deformable,
                        boolean texturable, boolean horizontallyRotatable, BigDecimal price,
                        BigDecimal valueAddedTaxPercentage, String currency, Map<String, String> properties,
                        Map<String, Content> contents) {
        // The stub drops lightSources and lightSourceMaterialNames, which the host class keeps and
        // returns from its getters.
        super(id, name, description, information, license, tags, creationDate, grade, icon, planIcon, model,
                width, depth, height, elevation, dropOnTopElevationRatio, movable, staircaseCutOutShape,
                modelRotation, modelFlags, modelSize, creator, resizable, deformable, texturable,
                horizontallyRotatable, price, valueAddedTaxPercentage, currency, properties, contents);
    }
}
