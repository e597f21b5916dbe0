package com.sm.sweethome3d.feature.ai_plan.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson-mapped opening in a plan wall. Field names match the JSON keys, except zHeight.
 */
public class Opening {
    private String refid; // Reference ID for the opening type
    /**
     * Wall.getListOfSweethomeWalls takes t as the distance from point a, in the units of the point
     * coordinates. The wall resumes at t + width.
     */
    private double t; // Starting distance or position along the wall
    private String type; // The type of opening
    private int width; // The width of the opening
    /**
     * Without this annotation, Gson would read the key "zHeight" instead of "z_height".
     */
    @SerializedName("z_height")
    private int zHeight; // The height of the opening
    private int z; // The base height or starting elevation of the opening
    /**
     * Kept as the parsed list of integers. Only toString uses it here.
     */
    private java.util.List<Integer> mirrored; // Whether the opening is mirrored

    // --- Getters and Setters ---
    public String getRefid() {
        return refid;
    }

    public void setRefid(String refid) {
        this.refid = refid;
    }

    public double getT() {
        return t;
    }

    public void setT(double t) {
        this.t = t;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getZHeight() { // Getter for zHeight
        return zHeight;
    }

    public void setZHeight(int zHeight) { // Setter for zHeight
        this.zHeight = zHeight;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public java.util.List<Integer> getMirrored() {
        return mirrored;
    }

    public void setMirrored(java.util.List<Integer> mirrored) {
        this.mirrored = mirrored;
    }

    @Override
    public String toString() {
        return "Opening{" +
                "refid='" + refid + '\'' +
                ", t=" + t +
                ", type='" + type + '\'' +
                ", width=" + width +
                ", zHeight=" + zHeight +
                ", z=" + z +
                ", mirrored=" + mirrored +
                '}';
    }
}
