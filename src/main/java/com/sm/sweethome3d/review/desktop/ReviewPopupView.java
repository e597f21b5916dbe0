/*
 * Shows the desktop review prompt as a modal dialog holding a JavaFX WebView, reports taps to
 * analytics and opens the app review on request. The first displayView builds an owner frame, a
 * web view loaded on the JavaFX thread and a modal dialog. Later calls reshow the same dialog.
 * Page button clicks are handled on the Swing thread and hide the dialog through closeWindow,
 * which ends the modal wait. A focus listener treats any hide without a button tap as a no-thanks
 * and then disposes the frame.
 */
package com.sm.sweethome3d.review.desktop;

import com.ralranor.sweethome3d.swing.SwingTools;
import com.sm.sweethome3d.analytics.base.AnalyticsCons;
import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.review.base.ReviewUtility;
import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;

import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebView;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/**
 * Display of pop-ups.
 */
public class ReviewPopupView extends JRootPane {

    /**
     * Owns the dialog and sets its size; its root pane is this view. It is non-null after the
     * first displayView, which sends later calls to the reshow branch.
     */
    private JFrame frame;
    /**
     * Set when a page button hides the dialog, so the focus listener does not also record that
     * close as a decline through the close icon.
     */
    private boolean closedByTappingInsideDialog = false;
    /**
     * Created once along with the frame and reused by later displayView calls.
     */
    private JDialog dialog;

    public ReviewPopupView() {
    }

    public void displayView() {
        final ReviewPopupView reviewPopupView = this;

        // Recorded on every call, including reshows.
        AnalyticsManager.getInstance().manageData(AnalyticsData.screen(AnalyticsCons.MS_LEAVE_REVIEW_APPEARED));

        // Everything is built only on the first call; later calls just show the dialog again.
        if (frame == null) {
            frame = new JFrame() {
                {
                    setRootPane(reviewPopupView);
                }
            };

            frame.setTitle("");
            frame.applyComponentOrientation(ComponentOrientation.getOrientation(Locale.getDefault()));
            // Sizes the frame first, because the dialog copies its width and height below.
            computeFrameBounds(frame);

            final JFXPanel fxPanel = new JFXPanel();
            // Keeps the JavaFX runtime alive when disposing the dialog takes the last JavaFX panel
            // with it.
            Platform.setImplicitExit(false);
            // WebView must be created and used on the JavaFX application thread, so page setup
            // runs there asynchronously while Swing goes on building the dialog.
            Platform.runLater(() -> {

                WebView webView = new WebView();
                fxPanel.setScene(new Scene(webView));
                try {
                    webView.getEngine().load(new URL("https://review.example/review/review_popup.html").toString());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                webView.getEngine().getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
                    @Override
                    public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldState, Worker.State newState) {
                        // Click listeners need the loaded document, so they are attached on
                        // SUCCEEDED to every button element.
                        if (newState == Worker.State.SUCCEEDED) {
                            EventListener listener = new EventListener() {
                                @Override
                                public void handleEvent(Event ev) {
                                    Element button = (Element) ev.getTarget();
                                    // Ids are matched by substring below: one containing review
                                    // opens the review, one containing no-thanks declines, and any
                                    // other id is only logged.
                                    String id = button.getAttribute("id");
                                    LogUtilityProvider.getInstance().logOffline(id);
                                    // This runs on the JavaFX thread; the dialog and the review
                                    // flow are handled on the Swing event thread.
                                    SwingUtilities.invokeLater(() -> {
                                        // The review test runs first, so an id containing both
                                        // words is handled as a review.
                                        if (id.contains("review")) {
                                            AnalyticsManager.getInstance().manageData(AnalyticsData.screen(AnalyticsCons.MS_LEAVE_REVIEW_TAPPED));
                                            ReviewUtility.getInstance().openAppReview(false, false);
                                            // Set before closing so the focus-loss handler sees
                                            // the tap and skips the close-icon event.
                                            closedByTappingInsideDialog = true;
                                            closeWindow(fxPanel);
                                        } else if (id.contains("no-thanks")) {
                                            AnalyticsManager.getInstance().manageData(AnalyticsData.screen(AnalyticsCons.MS_NO_THANKS_TAPPED));
                                            closedByTappingInsideDialog = true;
                                            closeWindow(fxPanel);
                                        }
                                    });
                                }
                            };
                            NodeList nodeList = webView.getEngine().getDocument().getElementsByTagName("button");
                            for (int i = 0; i < nodeList.getLength(); i++) {
                                ((EventTarget) nodeList.item(i)).addEventListener("click", listener, false);
                            }
                        }
                        if (newState == Worker.State.FAILED) {
                            // Fall back to the copy bundled with the application
                            URL resource = getClass().getResource("/com/sm/sweethome3d/review/desktop/review_popup.html");
                            webView.getEngine().load(resource.toString());
                        }
                    }
                });
                // Loads the page again, now with the state listener already attached.
                webView.getEngine().reload();
            });
            // The frame ignores its own close button; closing is handled through the dialog.
            frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            frame.setState(JFrame.NORMAL);

            dialog = new JDialog(frame);
            dialog.setModal(true);
            dialog.setAlwaysOnTop(true);
            // Hiding rather than disposing keeps the dialog for later calls, and the focus
            // listener checks its visibility.
            dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            // Application-modal, so it blocks input to the application's other windows while
            // shown.
            dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            dialog.setSize(frame.getWidth(), frame.getHeight());
            dialog.setResizable(false);
            dialog.add(fxPanel);
            final Dimension screenSize = getToolkit().getScreenSize();
            // Centers on the full screen size, without removing insets; a 1920x1080 screen and a
            // 600x750 frame place the dialog at 660,165.
            dialog.setLocation(screenSize.width / 2 - frame.getWidth() / 2, screenSize.height / 2 - frame.getHeight() / 2);

            dialog.addWindowFocusListener(new WindowFocusListener() {
                @Override
                public void windowGainedFocus(WindowEvent e) {
                }

                @Override
                public void windowLostFocus(WindowEvent e) {
                    LogUtilityProvider.getInstance().logOffline("Paywall Focus Lost");
                    // Focus loss while the dialog is still visible is ignored; only a hide not
                    // caused by a page button counts as a decline through the close icon.
                    if (!closedByTappingInsideDialog && !dialog.isVisible()) {
                        LogUtilityProvider.getInstance().logOffline("JDialog closed with x icon, enqueuing event...");
                        AnalyticsManager.getInstance().manageData(AnalyticsData.screen(AnalyticsCons.MS_NO_THANKS_TAPPED));
                    }
                    // Once hidden, the dialog's native resources are released after this report; a
                    // later call shows it anew.
                    if (!dialog.isVisible()) {
                        frame.dispose();
                    }
                }
            });

            // The dialog is modal, so showing it blocks until it is hidden
            dialog.setVisible(true);

        } else dialog.setVisible(true);
    }

    private void computeFrameBounds(JFrame frame) {
        int popupWidth = UserPrefUtility.getSavedConfig().getPopupWidth();
        frame.setLocationByPlatform(true);
        final Dimension screenSize = getToolkit().getScreenSize();
        // Subtracts the screen insets so the half-width cap uses the usable area.
        Insets screenInsets = getToolkit().getScreenInsets(getGraphicsConfiguration());
        screenSize.width -= (screenInsets.left + screenInsets.right);
        screenSize.height -= (screenInsets.top + screenInsets.bottom);
        int maxPopupW = screenSize.width / 2;
        // A popup width of 500 at scale 1.5 on a 1920-wide usable area gives 750, which stays
        // under the 960 cap.
        int w = Math.min(maxPopupW, Math.round(popupWidth * SwingTools.getResolutionScale()));
        // Height is five quarters of width with integer division, so a width of 750 gives 937.
        int h = (w * 5)/4;
        frame.setSize(w, h);
    }

    /**
     * Hides the dialog that contains the panel, which ends the modal wait in displayView. It does
     * nothing when the panel is in no window, and it casts that window to JDialog.
     */
    public static void closeWindow(JFXPanel jfxPanel) {
        JDialog jDialog = (JDialog) SwingUtilities.getWindowAncestor(jfxPanel);
        if (jDialog != null) {
            jDialog.setVisible(false);
        }
    }

}
