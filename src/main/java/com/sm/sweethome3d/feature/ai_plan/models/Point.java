/*
 * Gson target for a two-coordinate point. A missing x or y reads as 0, the float default that Gson
 * leaves in place.
 */
package com.sm.sweethome3d.feature.ai_plan.models;

/**
 * Gson-mapped plan point, in the plan's length unit.
 */
public class Point {
    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "Point{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }
}
