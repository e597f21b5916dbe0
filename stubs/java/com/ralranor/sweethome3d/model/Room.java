// Stand-in for the host program's class Room: only the members this project calls.
package com.ralranor.sweethome3d.model;

/**
 * With no setters and no points, unlike the host program's Room, its colors stay null and its
 * shininess zero.
 */
public class Room {
    private String name;
    private Integer floorColor;
    private Integer ceilingColor;
    private float floorShininess;
    private float ceilingShininess;
    private boolean areaVisible = true;
    private boolean floorVisible = true;
    private boolean ceilingVisible = true;
    private boolean ceilingFlat = true;

    public Room(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public Integer getFloorColor() {
        return this.floorColor;
    }

    public Integer getCeilingColor() {
        return this.ceilingColor;
    }

    public float getFloorShininess() {
        return this.floorShininess;
    }

    public float getCeilingShininess() {
        return this.ceilingShininess;
    }

    public boolean isAreaVisible() {
        return this.areaVisible;
    }

    public boolean isFloorVisible() {
        return this.floorVisible;
    }

    public boolean isCeilingVisible() {
        return this.ceilingVisible;
    }

    public boolean isCeilingFlat() {
        return this.ceilingFlat;
    }
}
