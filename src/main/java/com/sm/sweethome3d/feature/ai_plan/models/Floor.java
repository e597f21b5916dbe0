/*
 * Gson target for a floor. designs stays null when the JSON has no designs key, because Gson
 * leaves absent fields at their default.
 */
package com.sm.sweethome3d.feature.ai_plan.models;

import java.util.List;

/**
 * Gson-mapped floor of a plan, holding its designs.
 */
public class Floor {
    private List<Design> designs; // Designs drawn on this floor

    public List<Design> getDesigns() {
        return designs;
    }

    public void setDesigns(List<Design> designs) {
        this.designs = designs;
    }

    @Override
    public String toString() {
        return "Floor{" +
                "designs=" + designs +
                '}';
    }
}
