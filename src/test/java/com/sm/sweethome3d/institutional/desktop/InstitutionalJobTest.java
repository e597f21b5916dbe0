/*
 * Drives the institutional login through its web pages and the provider. The paywall's login link
 * leads to the app-login page, whose button is refused, and the logging listener and the direct
 * login call report the same refusal. A licence check for a saved email is also refused with the
 * generic message, and logout clears the saved email. Statuses are collected through a listener
 * that is removed in finally, so later tests do not feed it.
 */
package com.sm.sweethome3d.institutional.desktop;

import com.sm.sweethome3d.TestEnvironment;
import com.sm.sweethome3d.WebPageDriver;
import com.sm.sweethome3d.institutional.base.InstitutionalProvider;
import com.sm.sweethome3d.institutional.base.InstitutionalProviderInterface;
import com.sm.sweethome3d.institutional.base.LogStatus;
import com.sm.sweethome3d.institutional.base.LoggingListener;
import com.sm.sweethome3d.paywall.IntergratedPaywallView;
import com.sm.sweethome3d.paywall.models.PaywallTriggerEvent;
import org.junit.jupiter.api.Test;

import java.awt.Label;
import java.awt.Window;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

import javafx.scene.web.WebView;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class InstitutionalJobTest {

    /**
     * The expected error texts come from the same bundle the dialogs use.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.sm.sweethome3d.dialogs.package");

    @Test
    void loginPageButtonIsRefusedWithTheBundleText() throws Exception {
        TestEnvironment.start();
        InstitutionalProviderInterface provider = InstitutionalProvider.getInstance();
        // A CopyOnWriteArrayList, because statuses may arrive on other threads while the test
        // thread reads the list.
        List<LogStatus> statuses = new CopyOnWriteArrayList<>();
        LoggingListener listener = statuses::add;
        provider.addLoggingStatusListener(listener);
        JFrame frame = new JFrame();
        try {
            IntergratedPaywallView paywall = new IntergratedPaywallView();
            // The view is built and shown on the event thread.
            SwingUtilities.invokeAndWait(() -> {
                frame.add(paywall);
                paywall.displayView(PaywallTriggerEvent.LOGIN_INSTITUTIONAL, 800, 600);
                frame.setSize(800, 600);
                frame.setVisible(true);
            });
            // The paywall's login link opens the app-login page; its button logs in.
            WebView page = WebPageDriver.await("document.getElementById('institutional') != null", true);
            // Clicks again every 200 ms, up to 100 times, until the page path is /app-login/,
            // since an early click can come before the page handles it.
            for (int i = 0; i < 100 && !"/app-login/".equals(WebPageDriver.js(page, "location.pathname")); i++) {
                WebPageDriver.js(page, "document.getElementById('institutional').click()");
                Thread.sleep(200);
            }
            WebPageDriver.awaitValue(page, "document.getElementById('login') != null", true);
            // The form is filled and submitted again until the first status arrives, for at most
            // 100 tries.
            for (int i = 0; i < 100 && statuses.isEmpty(); i++) {
                WebPageDriver.js(page, "document.getElementById('email').value = 'pupil@school.example';"
                        + "document.getElementById('password').value = 'secret';"
                        + "document.getElementById('login').click()");
                Thread.sleep(200);
            }
            assertEquals(LogStatus.NOT_LOGGED, statuses.get(0));
            assertFalse(provider.isLogged());
            // A direct login with the same credentials returns the bundle's wrong-credentials
            // text.
            assertEquals(BUNDLE.getString("DialogManager.ERROR_WRONG_CREDENTIALS"), provider.login("pupil@school.example", "secret", false));
        } finally {
            provider.removeLoggingStatusListener(listener);
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    void licenceCheckIsRefusedAndLogoutForgetsTheEmail() throws Exception {
        TestEnvironment.start();
        InstitutionalProviderInterface provider = InstitutionalProvider.getInstance();
        List<LogStatus> statuses = new CopyOnWriteArrayList<>();
        LoggingListener listener = statuses::add;
        provider.addLoggingStatusListener(listener);
        Preferences prefs = Preferences.userNodeForPackage(InstitutionalProviderDesktop.class);
        try {
            // An email saved by an earlier login: the licence service refuses it and says why.
            prefs.put("userEmailKey", "pupil@school.example");
            provider.checkLicenseActive();
            String error = BUNDLE.getString("DialogManager.ERROR_LOGIN_GENERIC");
            // Waits for a window whose Label holds the generic login error, and closes it so the
            // test can go on.
            Window message = WebPageDriver.awaitWindow(c -> c instanceof Label && error.equals(((Label) c).getText()));
            SwingUtilities.invokeAndWait(message::dispose);
            assertFalse(provider.isLogged());

            provider.logout();
            // Logout leaves an empty string under the key rather than removing it.
            assertEquals("", prefs.get("userEmailKey", null));
            // One NOT_LOGGED comes from the refused licence check and one from the logout.
            assertEquals(List.of(LogStatus.NOT_LOGGED, LogStatus.NOT_LOGGED), statuses);
        } finally {
            provider.removeLoggingStatusListener(listener);
        }
    }
}
