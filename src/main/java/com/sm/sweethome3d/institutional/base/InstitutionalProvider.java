/*
 * Static holder for the institutional provider; getInstance returns null until setupInstance has
 * been called.
 */
package com.sm.sweethome3d.institutional.base;

public class InstitutionalProvider {

    private static InstitutionalProviderInterface instance = null;

    public static InstitutionalProviderInterface getInstance() {
        return instance;
    }

    public static void setupInstance(InstitutionalProviderInterface instance) {
        InstitutionalProvider.instance = instance;
    }



}
