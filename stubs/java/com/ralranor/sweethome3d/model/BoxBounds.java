// Stand-in for the host program's class BoxBounds: only the members this project calls.
package com.ralranor.sweethome3d.model;

public class BoxBounds {
    private final float xLower;
    private final float yLower;
    private final float zLower;
    private final float xUpper;
    private final float yUpper;
    private final float zUpper;

    public BoxBounds(float xLower, float yLower, float zLower, float xUpper, float yUpper, float zUpper) {
        this.xLower = xLower;
        this.yLower = yLower;
        this.zLower = zLower;
        this.xUpper = xUpper;
        this.yUpper = yUpper;
        this.zUpper = zUpper;
    }
}
