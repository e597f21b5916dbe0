// Stand-in for the host program's class HomePieceOfFurniture: only the members this project calls.
package com.ralranor.sweethome3d.model;

public class HomePieceOfFurniture {
    private String catalogId;
    private String brandId = "";
    private String name;
    private String description;
    private float x;
    private float y;
    private float elevation;
    private float angle;
    private float roll;
    private float pitch;
    private float width;
    private float depthInPlan;
    private float height;
    private boolean modelMirrored;
    private boolean nameVisible;
    private boolean visible = true;
    private float shininess;
    private Integer color;
    private HomeMaterial[] modelMaterials;

    /**
     * Creates a piece of the home from a catalog piece, at (0, 0).
     */
    public HomePieceOfFurniture(CatalogPieceOfFurniture piece) {
        // Only the id, name, elevation and size are copied here, so description stays null; the
        // host class also copies the catalog piece's description and its other properties.
        this.catalogId = piece.getId();
        this.brandId = piece.getBrand() != null ? piece.getBrand().getId() : "";
        this.name = piece.getName();
        this.elevation = piece.getElevation();
        this.width = piece.getWidth();
        this.depthInPlan = piece.getDepth();
        this.height = piece.getHeight();
    }

    public String getCatalogId() {
        return this.catalogId;
    }

    public String getBrandId() {
        return this.brandId;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public float getElevation() {
        return this.elevation;
    }

    public float getAngle() {
        return this.angle;
    }

    public float getRoll() {
        return this.roll;
    }

    public float getPitch() {
        return this.pitch;
    }

    public float getWidth() {
        return this.width;
    }

    public float getDepthInPlan() {
        return this.depthInPlan;
    }

    public float getHeight() {
        return this.height;
    }

    public boolean isModelMirrored() {
        return this.modelMirrored;
    }

    public boolean isNameVisible() {
        return this.nameVisible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public float getShininess() {
        return this.shininess;
    }

    public Integer getColor() {
        return this.color;
    }

    public HomeMaterial[] getModelMaterials() {
        return this.modelMaterials;
    }
}
