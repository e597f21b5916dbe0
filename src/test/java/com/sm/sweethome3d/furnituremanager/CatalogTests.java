/*
 * Shared helpers for the catalog job tests: they build the host's catalogs, start and sync the
 * program, and read the text of a message dialog raised by an action. The dialog helper polls all
 * open windows from the test thread while the action runs in its own thread, so an action that
 * blocks on a modal dialog can still be finished.
 */
package com.sm.sweethome3d.furnituremanager;

import com.ralranor.sweethome3d.io.DefaultFurnitureCatalog;
import com.sm.sweethome3d.TestEnvironment;
import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryDesktop;
import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryProvider;
import com.sm.sweethome3d.furnituremanager.base.FurnitureManagerProvider;

import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Steps shared by the catalog job tests.
 */
final class CatalogTests {
    /**
     * Relative to the working directory the tests run in.
     */
    static final File SAMPLE_LIBRARY = new File("stubs/furniture-library/sample.sh3f");

    /**
     * The host's default catalog, and the sample library when asked, read as the host reads them.
     */
    static DefaultFurnitureCatalog hostCatalog(boolean withLibrary) throws IOException {
        DefaultFurnitureCatalog catalog = new DefaultFurnitureCatalog();
        // The default catalog is always read; the library is added on top of it.
        catalog.readDefaultCatalog();
        if (withLibrary) {
            catalog.readLibrary(SAMPLE_LIBRARY.toURI().toURL());
        }
        return catalog;
    }

    /**
     * Starts the program, syncs the host's default catalog in English through the registered
     * manager, and returns the repository.
     */
    static CatalogRepositoryDesktop synced() throws Exception {
        TestEnvironment.start();
        FurnitureManagerProvider.getInstance().sync(hostCatalog(false), "en");
        return (CatalogRepositoryDesktop) CatalogRepositoryProvider.getRepository();
    }

    /**
     * Runs the action in another thread and returns the text of the message dialog it shows, after
     * closing it, or null when the action ends without one.
     */
    static String messageShownBy(Runnable action) throws Exception {
        Thread thread = new Thread(action);
        thread.start();
        // Polls every 50 ms until the action's thread ends, so an action that ends without a
        // dialog returns null.
        while (thread.isAlive()) {
            for (Window window : Window.getWindows()) {
                // The first showing JDialog is taken, whichever code opened it.
                if (window instanceof JDialog && window.isShowing()) {
                    String text = label((Container) window);
                    // Disposed on the event thread so that a modal dialog releases the blocked
                    // action.
                    SwingUtilities.invokeAndWait(window::dispose);
                    // Waits up to 10 seconds for the action to finish after its dialog closes.
                    thread.join(10000);
                    return text;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Searches depth first and returns the text of the first AWT Label it finds; a Swing JLabel is
     * not a Label and is not matched.
     */
    private static String label(Container container) {
        for (Component component : container.getComponents()) {
            String text = component instanceof Label ? ((Label) component).getText()
                    : component instanceof Container ? label((Container) component) : null;
            if (text != null) {
                return text;
            }
        }
        return null;
    }
}
