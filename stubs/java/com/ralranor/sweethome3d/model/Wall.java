// Stand-in for the host program's class Wall: only the members this project calls.
package com.ralranor.sweethome3d.model;

/**
 * Lacks the host program's setters, so arc extent, colors, baseboards and pattern stay null,
 * shininess stays zero and every wall is straight.
 */
public class Wall {
    private final float xStart;
    private final float yStart;
    private final float xEnd;
    private final float yEnd;
    private final float thickness;
    private final Float height;
    private Float arcExtent;
    private Integer leftSideColor;
    private Integer rightSideColor;
    private Integer topColor;
    private float leftSideShininess;
    private float rightSideShininess;
    private Baseboard leftSideBaseboard;
    private Baseboard rightSideBaseboard;
    private TextureImage pattern;

    public Wall(float xStart, float yStart, float xEnd, float yEnd, float thickness, float height) {
        this.xStart = xStart;
        this.yStart = yStart;
        this.xEnd = xEnd;
        this.yEnd = yEnd;
        this.thickness = thickness;
        this.height = height;
    }

    public float getXStart() {
        return this.xStart;
    }

    public float getYStart() {
        return this.yStart;
    }

    public float getXEnd() {
        return this.xEnd;
    }

    public float getYEnd() {
        return this.yEnd;
    }

    public float getThickness() {
        return this.thickness;
    }

    /**
     * Never null here, as the constructor takes a float, while the host program's Wall can have no
     * height.
     */
    public Float getHeight() {
        return this.height;
    }

    public Float getArcExtent() {
        return this.arcExtent;
    }

    public Integer getLeftSideColor() {
        return this.leftSideColor;
    }

    public Integer getRightSideColor() {
        return this.rightSideColor;
    }

    public Integer getTopColor() {
        return this.topColor;
    }

    public float getLeftSideShininess() {
        return this.leftSideShininess;
    }

    public float getRightSideShininess() {
        return this.rightSideShininess;
    }

    public Baseboard getLeftSideBaseboard() {
        return this.leftSideBaseboard;
    }

    public Baseboard getRightSideBaseboard() {
        return this.rightSideBaseboard;
    }

    public TextureImage getPattern() {
        return this.pattern;
    }
}
