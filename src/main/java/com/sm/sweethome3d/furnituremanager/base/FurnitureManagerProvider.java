/*
 * Keeps one FurnitureManagerInterface in a static field, null until setupInstance runs; each later
 * call replaces it.
 */
package com.sm.sweethome3d.furnituremanager.base;

public class FurnitureManagerProvider {

    private static FurnitureManagerInterface instance = null;

    public static FurnitureManagerInterface getInstance() {
        return instance;
    }

    public static void setupInstance(FurnitureManagerInterface service) {
        instance = service;
    }
}
