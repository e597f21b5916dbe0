package com.sm.sweethome3d.feature.ai_plan.models;

/**
 * Gson-mapped decor of a wall. The wall conversion reads none of its content, so no field is
 * mapped and Gson skips the JSON keys.
 */
public class Decor {
}
