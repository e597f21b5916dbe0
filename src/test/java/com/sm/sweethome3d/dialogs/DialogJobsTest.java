/*
 * Drives the dialog jobs through real Swing windows. Each dialog is opened from the event thread
 * and found by a label, button or icon; the test clicks through it and checks the callbacks,
 * analytics events and saved preferences it leaves behind. Dialogs are opened with invokeLater so
 * the test thread stays free to wait for them. Each is then closed with a window-closing event or
 * an OK click and awaited hidden, so the next search cannot pick it up. The tests share the one
 * started program and its preferences, and testPanel restores the preferences it changes in its
 * finally block.
 */
package com.sm.sweethome3d.dialogs;

import com.ralranor.sweethome3d.SweetHome3D;
import com.ralranor.sweethome3d.io.DefaultFurnitureCatalog;
import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.sm.sweethome3d.TestEnvironment;
import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.dialogs.base.DialogManagerInterface;
import com.sm.sweethome3d.furnituremanager.base.FurnitureManagerProvider;
import com.sm.sweethome3d.pro.base.ProUtility;
import com.sm.sweethome3d.pro.desktop.ProUtilityDesktop;
import com.sm.sweethome3d.pro.features.models.ProFeatureBlockingData;
import com.sm.sweethome3d.review.desktop.MyCallbackInterface;
import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sm.sweethome3d.utils.UserTestPaywallWebview;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.embed.swing.JFXPanel;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import static com.sm.sweethome3d.dialogs.WindowFinder.await;
import static com.sm.sweethome3d.dialogs.WindowFinder.awaitHidden;
import static com.sm.sweethome3d.dialogs.WindowFinder.click;
import static com.sm.sweethome3d.dialogs.WindowFinder.find;
import static com.sm.sweethome3d.dialogs.WindowFinder.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DialogJobsTest {

    /**
     * Reads only the message name of the manager's last event, so each check covers just the
     * latest event after a click.
     */
    private static String lastEvent() {
        return AnalyticsManager.getInstance().getLastEvent().getMessageName();
    }

    /**
     * Sends WINDOW_CLOSING on the event thread, as the title bar's close would, and fails unless
     * the window stops showing within 10 s.
     */
    private static void close(Window window) throws Exception {
        SwingUtilities.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
        assertTrue(awaitHidden(window));
    }

    /**
     * The synced brand piece's dialog; Place it adds a free piece through the host's callback
     * and holds back a pro one, marked with the crown.
     */
    @Test
    void brandFurnitureDialog() throws Exception {
        TestEnvironment.start();
        DefaultFurnitureCatalog catalog = new DefaultFurnitureCatalog();
        catalog.readDefaultCatalog();
        // The brand piece table_oak exists only after the sync, so the catalog is read and synced
        // before the dialog asks for it by id.
        FurnitureManagerProvider.getInstance().sync(catalog, "en");
        List<String> placed = new ArrayList<>();
        // The callback ignores its arguments and records one name per call, so the list's length
        // counts how many times Place it reached the host.
        MyCallbackInterface addToHome = (json, storefront) -> placed.add("Oak table");
        // The dialog belongs to the host's window.
        JFrame home = new JFrame("Home");
        SwingUtilities.invokeAndWait(() -> {
            home.setSize(200, 100);
            home.setVisible(true);
        });
        // invokeLater keeps the test thread free to look for the dialog, even if opening it holds
        // the event thread.
        SwingUtilities.invokeLater(() -> DialogManager.getInstance().showBrandFurnitureDialog(addToHome, null, "table_oak", true));
        Window dialog = await(text("Oak Works"));
        // Each text is matched as a substring of a label, AWT label or button text, so a label may
        // hold more text around it.
        for (String text : new String[] {"Oak table", "160.0x75.0x90.0", "Other sizes", "160 x 90 x 75 cm", "https://brand-oak.example/"}) {
            assertNotNull(find(dialog, text(text)), text);
        }
        CatalogPieceOfFurniture piece = FurnitureManagerProvider.getInstance().getFurnitureFromId("table_oak");
        // Opening the browser loads the desktop's GTK, which has to be the one that JavaFX (the web
        // views of this JVM's later tests) loads, so JavaFX starts first.
        SwingUtilities.invokeAndWait(JFXPanel::new);
        click(dialog, "Buy online");
        // Buy online must leave the product-details click as the manager's last event, compared by
        // message name.
        assertEquals(AnalyticsData.prodcutDetailsClick(piece).getMessageName(), lastEvent());
        Component link = find(dialog, text("brand-oak.example"));
        // The link is a label, not a button, so a MOUSE_CLICKED event with a click count of 1 is
        // sent to it directly on the event thread.
        SwingUtilities.invokeAndWait(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        assertEquals(AnalyticsData.brandWebsiteClick(piece).getMessageName(), lastEvent());
        click(dialog, "Place it");
        assertEquals(List.of("Oak table"), placed);
        // The Place it button of a free piece has no icon.
        assertNull(((AbstractButton) find(dialog, text("Place it"))).getIcon());
        close(dialog);

        // The piece is the one the repository returned. It is marked pro, then a new dialog is
        // built from it directly rather than through the manager.
        piece.setIsPro(true);
        SwingUtilities.invokeLater(() -> new BrandFurnitureDialog().displayView(addToHome, null, piece, true));
        Window proDialog = await(text("Oak Works"));
        assertNotNull(((AbstractButton) find(proDialog, text("Place it"))).getIcon());
        click(proDialog, "Place it");
        // Place it on a pro piece does not call the callback, so the list still holds only the
        // entry from the free piece.
        assertEquals(1, placed.size());
        close(proDialog);
        SwingUtilities.invokeAndWait(home::dispose);
    }

    /**
     * The loading spinner and the store-init wait view show and hide, each message shows its
     * bundle text, the splash windows open and close.
     */
    @Test
    void dialogServices() throws Exception {
        TestEnvironment.start();
        DialogManagerInterface dialogs = DialogManager.getInstance();
        EmptySecondaryView storeInitView = new EmptySecondaryView();
        // Each pair is a show action and a hide action; the spinner and the store-init view are
        // both found by a label that has an icon.
        for (Runnable[] showHide : new Runnable[][] {{() -> dialogs.showDialog(true), () -> dialogs.showDialog(false)},
                {storeInitView::displayView, storeInitView::hideView}}) {
            SwingUtilities.invokeLater(showHide[0]);
            Window spinner = await(c -> c instanceof JLabel && ((JLabel) c).getIcon() != null);
            // The hide action runs on the test thread itself, not through invokeLater.
            showHide[1].run();
            assertTrue(awaitHidden(spinner));
        }

        ResourceBundle bundle = ResourceBundle.getBundle("com.sm.sweethome3d.dialogs.package");
        // LinkedHashMap keeps the order in which the messages are shown, one dialog at a time,
        // each closed before the next opens.
        Map<String, Runnable> messages = new LinkedHashMap<>();
        messages.put("NO_PURCHASE_TO_RESTORE", dialogs::displayErrorOnRestore);
        messages.put("WARNING_WILL_NOT_SEE_PRO_STUFF", dialogs::usingProStuffAsFreeUserIntoOpenedHouse);
        messages.put("CANNOT_SHOW_PAYWALL_CAUSE_NO_PRODUCTS", dialogs::cannotShowPaywallDueToMissingProducts);
        messages.put("PLEASE_SELECT_AT_LEAST_ONE_OPTION", dialogs::cannotSaveEmptyPrintOptions);
        // Both calls run in this order within one event-thread task, and the offline message is
        // expected only after both.
        messages.put("OFFLINE_SESSION_PLEASE_CONNECT", () -> {
            dialogs.willShowWarningOfflineDialog();
            dialogs.showOfflineWarningDialogIfNeeded();
        });
        messages.put("MODEL_DOWNLOAD_ERROR", () -> dialogs.showModelDownloadError("models/test/test.zip"));
        for (Map.Entry<String, Runnable> message : messages.entrySet()) {
            SwingUtilities.invokeLater(message.getValue());
            // The expected text comes from the dialogs bundle under the key prefixed with
            // "DialogManager.", so a change in the bundle moves the expected text with it.
            Window window = await(text(bundle.getString("DialogManager." + message.getKey())));
            click(window, "OK");
            assertTrue(awaitHidden(window), message.getKey());
        }

        SwingUtilities.invokeAndWait(() -> dialogs.showSplashScreenWithLoading(true));
        // The loading splash is found as the JWindow that is the ancestor of a JPanel.
        Window loadingSplash = await(c -> c instanceof JPanel && SwingUtilities.getWindowAncestor(c) instanceof JWindow);
        SwingUtilities.invokeAndWait(() -> dialogs.showSplashScreenWithLoading(false));
        assertTrue(awaitHidden(loadingSplash));
        // The pro splash stays until the store's first init is over (at most its 20 s timeout).
        List<Window> before = List.of(Window.getWindows());
        assertTrue(dialogs.showSplashScreenWindowForProStuff(SweetHome3D.class.getResource("resources/splashScreen.jpg")) > 0);
        Window proSplash = List.of(Window.getWindows()).stream().filter(w -> !before.contains(w) && w.isShowing()).findFirst().orElseThrow();
        // Waits up to 500 rounds of 50 ms, which is 25 s and leaves a margin over the store's 20 s
        // timeout before the assertions.
        for (int i = 0; i < 500 && proSplash.isShowing(); i++) {
            Thread.sleep(50);
        }
        assertTrue(ProUtility.getInstance().wasInitForFirstTime());
        assertFalse(proSplash.isShowing());
    }

    /**
     * The test panel shows the saved settings; a changed pro status or feature block is
     * saved and changes what gating answers; it opens the paywall and resets the settings.
     */
    @Test
    void testPanel() throws Exception {
        TestEnvironment.start();
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The whole preferences node is exported to bytes first, so the finally block can put it
        // back whatever the test changed.
        prefs.exportNode(saved);
        // The panel is opened through invokeLater like the other dialogs and found by its OPEN
        // PAYWALL button.
        SwingUtilities.invokeLater(() -> ProUtility.getInstance().launchSetTestDialog());
        Window panel = await(text("OPEN PAYWALL"));
        try {
            // The two combo boxes are told apart by their first item.
            JComboBox<?> status = (JComboBox<?>) find(panel, c -> c instanceof JComboBox && ((JComboBox<?>) c).getItemAt(0).equals("PRO_PERSONAL"));
            JComboBox<?> limit = (JComboBox<?>) find(panel, c -> c instanceof JComboBox && ((JComboBox<?>) c).getItemAt(0).equals("hard"));
            assertEquals("STORE", status.getSelectedItem());
            assertEquals("mid", limit.getSelectedItem());
            SwingUtilities.invokeAndWait(() -> status.setSelectedItem("PRO_PROFESSIONAL"));
            // Picking a status saves it at once, with no separate save step.
            assertEquals("PRO_PROFESSIONAL", UserPrefUtility.getUserTestingProStatus());
            assertFalse(ProUtility.getInstance().checkFeatureIsPremium(ProFeatureBlockingData.editRoom()).isBlocked());
            SwingUtilities.invokeAndWait(() -> status.setSelectedItem("FREE"));
            assertTrue(ProUtility.getInstance().checkFeatureIsPremium(ProFeatureBlockingData.editRoom()).isBlocked());
            JCheckBox rooms = (JCheckBox) find(panel, text("ROOMS_ADVANCED_EDIT"));
            assertTrue(rooms.isSelected());
            SwingUtilities.invokeAndWait(rooms::doClick);
            // With the status FREE, unticking the room-edit feature unblocks editing a room; the
            // second click ticks it again.
            assertFalse(ProUtility.getInstance().checkFeatureIsPremium(ProFeatureBlockingData.editRoom()).isBlocked());
            SwingUtilities.invokeAndWait(rooms::doClick);

            AbstractButton openPaywall = (AbstractButton) find(panel, text("OPEN PAYWALL"));
            // The paywall opens in a window that holds a JFXPanel, and that window is closed
            // before the test goes on.
            SwingUtilities.invokeLater(openPaywall::doClick);
            close(await(c -> c instanceof JFXPanel));

            // The WebView choice (a macOS row) shows the saved value and does not write it back.
            UserPrefUtility.saveUserTestingPaywall("JAVA");
            // The method is private, so it is reached by reflection on a new SetTestDialog; the
            // row it returns holds one combo box.
            Method webViewChoice = SetTestDialog.class.getDeclaredMethod("createPaywallWebviewComboBox");
            webViewChoice.setAccessible(true);
            JPanel row = (JPanel) webViewChoice.invoke(new SetTestDialog());
            assertEquals("JAVA", ((JComboBox<?>) find(row, c -> c instanceof JComboBox)).getSelectedItem());

            click(panel, "Reset Prefs");
            // Reset Prefs sets the status back to STORE and the paywall web view choice back to
            // its default.
            assertEquals("STORE", UserPrefUtility.getUserTestingProStatus());
            assertEquals(UserTestPaywallWebview.DEFAULT, UserPrefUtility.getUserTestingPaywallWebView());
        } finally {
            close(panel);
            // clear empties the node before the import, so keys the test added do not survive the
            // restore.
            prefs.clear();
            Preferences.importPreferences(new ByteArrayInputStream(saved.toByteArray()));
            // After the restore the status is saved as STORE, and the desktop pro utility, which
            // all tests share through getInstance, is refreshed.
            UserPrefUtility.saveUserTestingProStatus("STORE");
            ((ProUtilityDesktop) ProUtility.getInstance()).refreshTestingProStatus();
        }
    }
}
