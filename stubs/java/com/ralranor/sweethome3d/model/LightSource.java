// Stand-in for the host program's class LightSource: only the members this project calls.
package com.ralranor.sweethome3d.model;

public class LightSource {
    private final float x;
    private final float y;
    private final float z;
    private final int color;
    private final Float diameter;

    public LightSource(float x, float y, float z, int color, Float diameter) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.color = color;
        this.diameter = diameter;
    }
}
