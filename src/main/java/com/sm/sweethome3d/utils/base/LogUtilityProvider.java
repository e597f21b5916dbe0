/*
 * Static holder. DesktopStarter registers the logger first, so code run later in start gets a
 * non-null logger from getInstance.
 */
package com.sm.sweethome3d.utils.base;

/**
 * Holds the shared LogUtilityInterface. getInstance returns null until setupInstance is called.
 */
public class LogUtilityProvider {
    private static LogUtilityInterface instance = null;

    public static LogUtilityInterface getInstance() {
        return instance;
    }

    public static void setupInstance(LogUtilityInterface inst) {
        instance = inst;
    }
}
