/*
 * Starts the local services, calls systemProperties on them and then runs the program's start
 * class, all once per JVM; later calls only return the same services.
 */
package com.sm.sweethome3d;

import localservices.LocalServices;

/**
 * Starts the local services and the program's start class once for all tests, the way the
 * README's run does.
 */
public class TestEnvironment {

    private static LocalServices services;

    public static synchronized LocalServices start() throws Exception {
        if (services == null) {
            // As the host's main does, against JavaFX's class initialization deadlock.
            Class.forName("javafx.scene.Node");
            // If DesktopStarter.start throws, services is already set, so later calls return it
            // without running the start again.
            services = LocalServices.start(0);
            services.systemProperties();
            DesktopStarter.start();
        }
        return services;
    }
}
