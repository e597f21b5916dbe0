/*
 * Holds one wall of the parsed plan, as filled by Gson, and converts it into home walls.
 * getListOfSweethomeWalls walks the openings along the line from a to b and emits a home wall for
 * each solid stretch before, between and after them. getPointAtDistance turns a distance along
 * that line into a point. Only a, b, thickness and openings take part in the conversion; the other
 * fields are only stored and printed.
 */
package com.sm.sweethome3d.feature.ai_plan.models;

import java.util.ArrayList;
import java.util.List;

public class Wall {
    private Point a; // Start point of the wall
    private Point b; // End point of the wall
    private Object c; // Arc definition
    private ZAttribute az; // Optional z-attribute for a-point
    private ZAttribute bz; // Optional z-attribute for b-point
    private double thickness; // Thickness of the wall
    private double balance; // Balance property of the wall
    private Decor decor; // Nested decor object
    private java.util.List<Opening> openings; // Array of openings in the wall

    public Wall() {
    }

    public Point getA() {
        return a;
    }

    public void setA(Point a) {
        this.a = a;
    }

    public Point getB() {
        return b;
    }

    public void setB(Point b) {
        this.b = b;
    }

    public Object getC() {
        return c;
    }

    public void setC(Object c) {
        this.c = c;
    }

    public ZAttribute getAz() {
        return az;
    }

    public void setAz(ZAttribute az) {
        this.az = az;
    }

    public ZAttribute getBz() {
        return bz;
    }

    public void setBz(ZAttribute bz) {
        this.bz = bz;
    }

    public double getThickness() {
        return thickness;
    }

    public void setThickness(double thickness) {
        this.thickness = thickness;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public Decor getDecor() {
        return decor;
    }

    public void setDecor(Decor decor) {
        this.decor = decor;
    }

    public java.util.List<Opening> getOpenings() {
        return openings;
    }

    public void setOpenings(java.util.List<Opening> openings) {
        this.openings = openings;
    }

    @Override
    public String toString() {
        return "Wall{" +
                "a=" + a +
                ", b=" + b +
                ", c=" + c +
                ", az=" + az +
                ", bz=" + bz +
                ", thickness=" + thickness +
                ", balance=" + balance +
                ", decor=" + decor +
                ", openings=" + openings +
                '}';
    }
    /**
     * Opening t and width are read as distances from a along the wall, in the same units as the
     * coordinates, and openings are expected in increasing t order. For a wall from (500,0) to
     * (1000,0), length 500, with windows at t 100 and 300 and width 120, stretches 0..100 and
     * 220..300 are added. Then 420..500, that is (920,0) to (1000,0), is added, giving three
     * walls.
     */
    public List<com.ralranor.sweethome3d.model.Wall> getListOfSweethomeWalls() {
       float height=20F;
        List<com.ralranor.sweethome3d.model.Wall> listOfWalls = new java.util.ArrayList<>();
        // A wall without openings becomes a single home wall from a to b.
        if (openings == null || openings.isEmpty()) {
            listOfWalls.add(new com.ralranor.sweethome3d.model.Wall(getA().getX(), getA().getY(),
                    getB().getX(), getB().getY(), (float) getThickness(), height));
            return listOfWalls;
        }

        double currentDistance = 0;

        for (Opening opening : openings) {
            // Add wall before the opening
            if (opening.getT() > currentDistance) {
                Point start = getPointAtDistance(this.a, this.b, currentDistance);
                Point end = getPointAtDistance(this.a, this.b, opening.getT());
                listOfWalls.add(new com.ralranor.sweethome3d.model.Wall(start.getX(), start.getY(),
                        end.getX(), end.getY(), (float) getThickness(), height));
            }
            // The next stretch starts where this opening ends.
            currentDistance = opening.getT() + opening.getWidth();
        }

        // Add the last wall segment
        if (currentDistance < Math.sqrt(Math.pow(b.getX() - a.getX(), 2) + Math.pow(b.getY() - a.getY(), 2))) {
            Point start = getPointAtDistance(this.a, this.b, currentDistance);
            Point end = this.b;
            listOfWalls.add(new com.ralranor.sweethome3d.model.Wall(start.getX(), start.getY(),
                    end.getX(), end.getY(), (float) getThickness(), height));
        }

        return listOfWalls;
    }

    private Point getPointAtDistance(Point start, Point end, double distance) {
        double totalLength = Math.sqrt(Math.pow(end.getX() - start.getX(), 2) + Math.pow(end.getY() - start.getY(), 2));
        // A zero-length wall returns start itself, not a new point.
        if (totalLength == 0) return start; // Avoid division by zero

        // Distances beyond the length give fractions above 1, so points past b are extrapolated
        // along the same line.
        double fraction = distance / totalLength;
        double x = start.getX() + fraction * (end.getX() - start.getX());
        double y = start.getY() + fraction * (end.getY() - start.getY());

        Point pt = new Point();
        pt.setX((float) x);
        pt.setY((float) y);

        return pt;
    }
}
