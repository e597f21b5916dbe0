/*
 * Thin wrappers over WebPageDriver's window search, plus a text matcher, a button click and a wait
 * for hiding, which the dialog tests combine.
 */
package com.sm.sweethome3d.dialogs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.Window;
import java.util.function.Predicate;

import com.sm.sweethome3d.WebPageDriver;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Finds the windows that the jobs open, and their components, for the tests of the pro, paywall
 * and dialog jobs.
 */
public class WindowFinder {

    public static Window await(Predicate<Component> match) throws InterruptedException {
        return WebPageDriver.awaitWindow(match);
    }

    public static Component find(Container container, Predicate<Component> match) {
        return WebPageDriver.find(container, match);
    }

    /**
     * A label or button whose text contains the given text.
     */
    public static Predicate<Component> text(String text) {
        // String.valueOf turns a null text into "null", so a component without text never throws
        // here; matching is a case-sensitive substring test.
        return c -> c instanceof JLabel && String.valueOf(((JLabel) c).getText()).contains(text)
                || c instanceof Label && String.valueOf(((Label) c).getText()).contains(text)
                || c instanceof AbstractButton && String.valueOf(((AbstractButton) c).getText()).contains(text);
    }

    public static void click(Window window, String text) throws Exception {
        // The first match must be a button: a label with the same text earlier in the tree makes
        // the cast fail, and no match at all gives a NullPointerException.
        AbstractButton button = (AbstractButton) find(window, text(text));
        SwingUtilities.invokeAndWait(button::doClick);
    }

    /**
     * Waits up to 10 s until the window is no longer showing.
     */
    public static boolean awaitHidden(Window window) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s. Returning false instead of throwing lets callers
        // attach their own message to the assertion.
        for (int i = 0; i < 200 && window.isShowing(); i++) {
            Thread.sleep(50);
        }
        return !window.isShowing();
    }
}
