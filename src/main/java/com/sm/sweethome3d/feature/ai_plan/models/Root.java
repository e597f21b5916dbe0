/*
 * Entry type for parsing a plan with Gson: floors holds Floor objects, each with Design and Wall
 * lists, and floors is null when the key is absent.
 */
package com.sm.sweethome3d.feature.ai_plan.models;

import java.util.List;

/**
 * Gson-mapped top of a plan: its floors.
 */
public class Root {
    private List<Floor> floors; // Floors of the plan, the ground floor first

    public List<Floor> getFloors() {
        return floors;
    }

    public void setFloors(List<Floor> floors) {
        this.floors = floors;
    }

    @Override
    public String toString() {
        return "Root{" +
                "floors=" + floors +
                '}';
    }
}
