/*
 * Polls the AWT windows from a test thread to find a showing one that holds a JFXPanel whose scene
 * root is a WebView, then evaluates JavaScript in that view on the JavaFX thread and compares the
 * result. await and awaitWindow scan every window each round and sleep 50 ms between rounds, so
 * their time limits are counts of rounds. js is the only method that touches the web engine. find
 * is the depth-first search that all the window waits share.
 */
package com.sm.sweethome3d;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.web.WebView;

import javax.swing.SwingUtilities;

/**
 * Finds the web view of a showing window and runs scripts in its page, for the tests of the views
 * that show a web page (onboarding, tutorial, review, login).
 */
public class WebPageDriver {

    /**
     * Waits up to 20 s for a showing window whose web view holds a page where <code>script</code>
     * gives <code>expected</code>.
     */
    public static WebView await(String script, Object expected) throws Exception {
        for (int i = 0; i < 400; i++) {
            for (Window window : Window.getWindows()) {
                // Only the first JFXPanel found in a window is checked, so a web view in a later
                // panel of the same window is never matched.
                JFXPanel panel = window.isShowing() ? (JFXPanel) find(window, JFXPanel.class::isInstance) : null;
                if (panel != null && panel.getScene() != null && panel.getScene().getRoot() instanceof WebView) {
                    WebView view = (WebView) panel.getScene().getRoot();
                    // Objects.equals compares by equals, so expected must be of the Java type that
                    // executeScript returns, such as a Boolean or a String, not a text form of it.
                    if (Objects.equals(js(view, script), expected)) {
                        return view;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No page where " + script + " gives " + expected);
    }

    /**
     * Waits up to 20 s until <code>script</code> gives <code>expected</code> in the page.
     */
    public static void awaitValue(WebView view, String script, Object expected) throws Exception {
        // 400 rounds of 50 ms give the 20 s. The check after the loop evaluates the script again,
        // so a page that reaches the value on the last round still passes.
        for (int i = 0; i < 400 && !Objects.equals(js(view, script), expected); i++) {
            Thread.sleep(50);
        }
        if (!Objects.equals(js(view, script), expected)) {
            throw new AssertionError(script + " gives " + js(view, script) + ", not " + expected);
        }
    }

    /**
     * Runs the script on the JavaFX thread; null while the page has no document.
     */
    public static Object js(WebView view, String script) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                // A page with no document yet, or a script that throws a RuntimeException,
                // completes with null, so callers keep polling instead of failing.
                result.complete(view.getEngine().getDocument() == null ? null : view.getEngine().executeScript(script));
            } catch (RuntimeException ex) {
                result.complete(null);
            }
        });
        // If the JavaFX thread never runs the task, get throws a TimeoutException after 10 s.
        return result.get(10, TimeUnit.SECONDS);
    }

    /**
     * Waits up to 30 s (the first web page view starts JavaFX) for a showing window holding a
     * component that matches.
     */
    public static Window awaitWindow(Predicate<Component> match) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && find(window, match) != null) {
                    return window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No window shown");
    }

    /**
     * Waits up to 10 s for the window to take the focus, as a window manager gives it to a shown
     * dialog; without one, under a loaded virtual display, it is asked for again.
     */
    public static void awaitFocused(Window window) throws Exception {
        for (int i = 0; i < 100 && !window.isFocused(); i++) {
            // toFront runs on the event thread and is waited for; 100 rounds of 100 ms give the 10
            // s.
            SwingUtilities.invokeAndWait(window::toFront);
            Thread.sleep(100);
        }
        if (!window.isFocused()) {
            throw new AssertionError("Window not focused");
        }
    }

    /**
     * Searches depth-first in component order: each child is tested before its own children, the
     * first match wins, and the container passed in is never tested itself.
     */
    public static Component find(Container container, Predicate<Component> match) {
        for (Component component : container.getComponents()) {
            Component found = match.test(component) ? component
                    : component instanceof Container ? find((Container) component, match) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
