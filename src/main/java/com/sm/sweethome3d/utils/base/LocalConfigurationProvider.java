/*
 * Static holder with no guard: setupInstance replaces the instance for every later caller, and it
 * may store null. DesktopStarter fills it early in start.
 */
package com.sm.sweethome3d.utils.base;

/**
 * Holds the shared LocalConfigurationInterface. getInstance returns null until setupInstance is
 * called.
 */
public class LocalConfigurationProvider {
    private static LocalConfigurationInterface instance = null;

    public static LocalConfigurationInterface getInstance() {
        return instance;
    }

    public static void setupInstance(LocalConfigurationInterface inst) {
        instance = inst;
    }
}
