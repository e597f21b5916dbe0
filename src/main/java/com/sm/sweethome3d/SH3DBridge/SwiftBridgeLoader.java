/*
 * Lazily creates one shared loader whose libraryBridge is the JNA proxy from SH3DBridge.init, so
 * the native library loads on the first getInstance call.
 */
package com.sm.sweethome3d.SH3DBridge;

public class SwiftBridgeLoader {
    private static SwiftBridgeLoader instance = null;
    public static String GENERIC_ERROR = "error";
    public SH3DBridge libraryBridge;

    public static SwiftBridgeLoader getInstance() {
        if (instance == null){
            instance = new SwiftBridgeLoader();
        }
        return instance;
    }

    public SwiftBridgeLoader() {
            libraryBridge = SH3DBridge.init();
    }

}
