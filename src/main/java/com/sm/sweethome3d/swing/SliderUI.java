/*
 * Keeps FlatLaf's slider look but always draws a round thumb; createUI gives each slider its own
 * instance.
 */
package com.sm.sweethome3d.swing;

import com.formdev.flatlaf.ui.FlatSliderUI;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class SliderUI extends FlatSliderUI {
    public static ComponentUI createUI(JComponent c) {
        return new SliderUI();
    }

    protected boolean isRoundThumb() {
        return true;
    }
}
