/*
 * Holds one FurnitureDatabaseHelperInterface in a static field; getInstance returns null until
 * setUpInstance runs, and each later call replaces it.
 */
package com.sm.sweethome3d.furnituremanager.base;

public class FurnitureDatabaseHelperProvider {

    private static FurnitureDatabaseHelperInterface instance = null;

    public static void setUpInstance(FurnitureDatabaseHelperInterface newInstance) {
        instance = newInstance;
    }

    public static FurnitureDatabaseHelperInterface getInstance() {
        return instance;
    }
}
