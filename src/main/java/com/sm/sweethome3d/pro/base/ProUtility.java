/*
 * Static holder for the single ProUtilityInterface; getInstance returns null until setupInstance
 * is called.
 */
package com.sm.sweethome3d.pro.base;

public class ProUtility {
    private static ProUtilityInterface instance = null;
    public static ProUtilityInterface getInstance() {
        return instance;
    }

    public static void setupInstance(ProUtilityInterface inst) {
        instance = inst;
    }
}
