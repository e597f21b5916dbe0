/*
 * Light FlatLaf look and feel named "MacOS Light": setup installs an instance as the current look
 * and feel, installLafInfo registers the class under NAME, and isDark reports false.
 */
package com.sm.sweethome3d.swing.themes;

import com.formdev.flatlaf.FlatLightLaf;

public class MacLight extends FlatLightLaf {
    public static final String NAME = "MacOS Light";

    public static boolean setup() {
        return setup(new MacLight());
    }

    public static void installLafInfo() {
        installLafInfo( NAME, MacLight.class );
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDescription() {
        return "MacOS Light Look and Feel";
    }

    @Override
    public boolean isDark() {
        return false;
    }

}
