/*
 * Plain Gson target for one design of a floor. Gson fills name and walls by field name, and a
 * design without walls leaves walls null, so callers check it before iterating.
 */
package com.sm.sweethome3d.feature.ai_plan.models;

import java.util.List;

/**
 * Gson-mapped design of a floor: a name and its walls.
 */
public class Design {
    private String name; // Name of the design
    private List<Wall> walls; // Walls of the design, may be absent

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Wall> getWalls() {
        return walls;
    }

    public void setWalls(List<Wall> walls) {
        this.walls = walls;
    }

    @Override
    public String toString() {
        return "Design{" +
                "name='" + name + '\'' +
                ", walls=" + walls +
                '}';
    }
}
