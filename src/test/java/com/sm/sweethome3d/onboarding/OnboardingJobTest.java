/*
 * Drives the onboarding web pages in German with a stored paywall name. The blocking
 * OnboardingView is run twice and must load its page each time. IntegratedOnBoarding must hand
 * control back once per run. WebOnboardingView's tutorial must close by its skip and finish
 * buttons, and by the window control. Blocking views run in their own threads while the test
 * clicks through the page, and the store info, language and listener are restored in finally.
 */
package com.sm.sweethome3d.onboarding;

import com.ralranor.sweethome3d.model.UserPreferences;
import com.sm.sweethome3d.TestEnvironment;
import com.sm.sweethome3d.WebPageDriver;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.dialogs.DialogManager;
import com.sm.sweethome3d.onboarding.web.WebOnboardingView;
import com.sm.sweethome3d.paywall.IntegratedOnBoarding;
import com.sm.sweethome3d.pro.base.ProUtility;
import com.sm.sweethome3d.pro.base.ShowingOnBoardingListener;
import com.sm.sweethome3d.pro.desktop.ProUtilityDesktop;
import com.sm.sweethome3d.pro.manager.ProManager;
import com.sm.sweethome3d.remoteconfig.monetization.desktop.StoreMonetizationInfo;
import org.junit.jupiter.api.Test;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.embed.swing.JFXPanel;
import javafx.scene.web.WebView;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class OnboardingJobTest {

    /**
     * Clicks the first button of the slide that is active now.
     */
    private static final String CONTINUE = "document.getElementsByClassName('slide active')[0].getElementsByTagName('button')[0].click()";

    @Test
    void slidesShowLanguageAndPaywallNameAndCloseAfterTheSpinner() throws Exception {
        TestEnvironment.start();
        // The old store info is kept for finally; the new info makes "paywall_a" the paywall name
        // the page must show.
        ProManager store = ((ProUtilityDesktop) ProUtility.getInstance()).getStoreManager();
        StoreMonetizationInfo info = store.getStoreMonetizationInfo();
        String language = System.getProperty("user.language");
        store.setStoreInfo(new StoreMonetizationInfo("paywall_a", "", new ArrayList<>(), false, null, false, true, false, null));
        System.setProperty("user.language", "de");
        List<Boolean> handedBack = new CopyOnWriteArrayList<>();
        // Records the showing flag at each hand-back; the panel runs below should each add false.
        ShowingOnBoardingListener listener = (showing, source) -> handedBack.add(showing);
        ((ProUtilityDesktop) ProUtility.getInstance()).addShowingOnBoardingListener(listener);
        JFrame frame = new JFrame();
        try {
            // On Linux x86 the dialog manager opens neither view: the code's own branches.
            DialogManager.getInstance().showOnboarding();
            DialogManager.getInstance().showWebOnboarding(new UserPreferences(), true);

            // The same view shown again loads its page again.
            OnboardingView view = new OnboardingView();
            // displayView blocks until the view closes, so each run gets its own thread, which
            // must end within 10 seconds.
            for (int i = 0; i < 2; i++) {
                Thread shown = new Thread(view::displayView);
                shown.start();
                continueToTheEnd(WebPageDriver.await("document.documentElement.lang", "de"));
                shown.join(10000);
                assertFalse(shown.isAlive());
            }
            assertFalse(DialogManager.getInstance().isShowingOnboarding());
            // The last analytics event is the final continue, and a trailing "_lin" is stripped
            // before comparing.
            assertEquals("ce_last_continue_pressed", AnalyticsManager.getInstance().getLastEvent().getMessageName().replaceAll("_lin$", ""));

            IntegratedOnBoarding panel = new IntegratedOnBoarding();
            SwingUtilities.invokeAndWait(() -> {
                frame.add(panel);
                panel.displayView(700, 500);
                frame.setSize(700, 500);
                frame.setVisible(true);
            });
            continueToTheEnd(WebPageDriver.await("document.documentElement.lang", "de"));
            // Waits up to 10 seconds for the panel to hand control back.
            for (int i = 0; i < 200 && handedBack.isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals(List.of(false), handedBack);
            assertFalse(panel.isVisible());
            // Shown again, the panel starts over.
            SwingUtilities.invokeAndWait(() -> panel.displayView(700, 500));
            continueToTheEnd(WebPageDriver.await("document.documentElement.lang", "de"));
            for (int i = 0; i < 200 && handedBack.size() < 2; i++) {
                Thread.sleep(50);
            }
            assertEquals(List.of(false, false), handedBack);
        } finally {
            ((ProUtilityDesktop) ProUtility.getInstance()).removeShowingOnBoardingListener(listener);
            store.setStoreInfo(info);
            System.setProperty("user.language", language);
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    /**
     * Checks the paywall name the view sent, goes through the four slides and taps the last one
     * again: the spinner shows until the view closes.
     */
    private static void continueToTheEnd(WebView page) throws Exception {
        // The page must have received the paywall name before the slides are clicked.
        WebPageDriver.awaitValue(page, "document.getElementById('paywall-name').value", "paywall_a");
        for (int i = 0; i < 4; i++) {
            WebPageDriver.js(page, CONTINUE);
        }
        // The spinner's inline-block display marks the final tap as taken.
        WebPageDriver.awaitValue(page, "document.getElementById('button-spinner').style.display", "inline-block");
    }

    @Test
    void tutorialShowsTheOsAndClosesOnSkipAllAndOnFinish() throws Exception {
        TestEnvironment.start();
        // The second time, the same view is created again.
        WebOnboardingView view = new WebOnboardingView();
        // One run for each close button; each run creates the view anew.
        for (String close : new String[] {"skip-all", "finish-button"}) {
            Thread shown = new Thread(() -> view.createView(new UserPreferences(), true));
            shown.start();
            // "win" is sent to the page on every system but macOS.
            WebView page = WebPageDriver.await("document.getElementsByClassName('modifier-key')[0].textContent", "Ctrl");
            // The steps show once the loader is hidden.
            WebPageDriver.awaitValue(page, "document.getElementById('steps').style.display", "block");
            // The buttons get their listeners shortly after the loader is hidden.
            for (int i = 0; i < 100 && shown.isAlive(); i++) {
                WebPageDriver.js(page, "document.getElementById('" + close + "').click()");
                shown.join(200);
            }
            assertFalse(shown.isAlive(), close);
        }
    }

    @Test
    void tutorialClosedWithTheWindowControlClosesItsFrame() throws Exception {
        TestEnvironment.start();
        JFrame home = new JFrame();
        // createView blocks until the tutorial closes, so it runs in its own thread.
        Thread shown = new Thread(() -> new WebOnboardingView().createView(new UserPreferences(), true));
        shown.start();
        WebView page = WebPageDriver.await("document.getElementById('finish').value", "false");
        // The dialog is the window whose JFXPanel shows this page.
        Window dialog = WebPageDriver.awaitWindow(c -> c instanceof JFXPanel && ((JFXPanel) c).getScene().getRoot() == page);
        // The focus listener is in place while the modal dialog shows.
        assertEquals(1, dialog.getWindowFocusListeners().length);
        // Kept to check that this frame is disposed after the dialog closes.
        Window owner = dialog.getOwner();
        // The close is sent only once the dialog has focus.
        WebPageDriver.awaitFocused(dialog);
        // A WINDOW_CLOSING event on the event thread acts like the window's close control.
        SwingUtilities.invokeLater(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        shown.join(10000);
        // Focus goes back to the home, and the listener disposes the tutorial's frame too.
        SwingUtilities.invokeAndWait(() -> {
            home.setSize(300, 200);
            home.setVisible(true);
            home.toFront();
        });
        // Waits up to 10 seconds for the frame to stop being displayable.
        for (int i = 0; i < 200 && owner.isDisplayable(); i++) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(home::dispose);
        assertFalse(shown.isAlive());
        assertFalse(owner.isDisplayable(), "frame left open");
    }
}
