package com.sm.sweethome3d.furnituremanager.base;

/**
 * This class serves as an entry point to provide the class that really executes what
 * UserCatalogImportedInterface specifies.
 */
public class UserCatalogImportedProvider {

    /**
     * Null until setupInstance is called. getInstance returns whatever was last set, without any
     * check.
     */
    private static UserCatalogImportedInterface instance;

    public static void setupInstance(UserCatalogImportedInterface userCatalogInstance) {
        instance = userCatalogInstance;
    }

    public static UserCatalogImportedInterface getInstance() {
        return instance;
    }
}
