/*
 * Adds this package to the java.protocol.handler.pkgs system property once per run, so URL can
 * find the Handler classes in its subpackages by protocol name.
 */
package com.sm.sweethome3d.furnituremanager.protocolhandlers;

public class ProtocolManager {

    private static boolean registered = false;

    public static boolean isRegistered() {
        return registered;
    }

    public static void register() {
        if (!registered) {
            String current = System.getProperty("java.protocol.handler.pkgs", "").trim();
            String custom = "com.sm.sweethome3d.furnituremanager.protocolhandlers";

            if (!current.contains(custom)) {
                // Entries are separated by '|'. When the property is empty, the result is this
                // package followed by a trailing '|'.
                String updated = current.isEmpty() ? custom + "|" : current + "|" + custom+"|";
                System.setProperty("java.protocol.handler.pkgs", updated);
                System.out.println("Custom protocols installed -> " + updated);
            }

            registered = true;
        }
    }
}
