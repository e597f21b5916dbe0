package com.sm.sweethome3d.feature.ai_plan.models;

/**
 * Gson-mapped z-attribute of a wall end. The wall conversion reads none of its content, so no
 * field is mapped and Gson skips the JSON keys.
 */
public class ZAttribute {
}
