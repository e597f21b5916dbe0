/*
 * Holds one process-wide AnalyticsManagerInterface set by setupInstance. getInstance returns null
 * until then, and tryToLogEvent drops events while no instance is set.
 */
package com.sm.sweethome3d.analytics.base;

public class AnalyticsManager {
    private static AnalyticsManagerInterface instance = null;

    public static AnalyticsManagerInterface getInstance() {
       return instance;
    }
    public static void setupInstance(AnalyticsManagerInterface newInstance) {
        instance = newInstance;
    }

    public static void tryToLogEvent(AnalyticsData analyticsData) {
        if (instance != null) {
            instance.manageData(analyticsData);
        }
    }
}
