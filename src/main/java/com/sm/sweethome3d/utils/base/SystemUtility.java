/*
 * Static holder for the system helpers, filled second in DesktopStarter. A later setupInstance
 * call replaces the instance for all callers.
 */
package com.sm.sweethome3d.utils.base;

/**
 * Holds the shared SystemUtilityInterface. getInstance returns null until setupInstance is called.
 */
public class SystemUtility {
    private static SystemUtilityInterface instance = null;

    public static SystemUtilityInterface getInstance() {
        return instance;
    }

    public static void setupInstance(SystemUtilityInterface inst) {
        instance = inst;
    }
}
