// Stand-in for the host program's class Sash: only the members this project calls.
package com.ralranor.sweethome3d.model;

public class Sash {
    private final float xAxis;
    private final float yAxis;
    private final float width;
    private final float startAngle;
    private final float endAngle;

    public Sash(float xAxis, float yAxis, float width, float startAngle, float endAngle) {
        this.xAxis = xAxis;
        this.yAxis = yAxis;
        this.width = width;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
    }
}
