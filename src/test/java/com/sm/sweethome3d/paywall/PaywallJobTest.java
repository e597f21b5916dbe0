/*
 * Drives the paywall end to end inside the running desktop app. Each test seeds the store
 * manager's live product list with products parsed from JSON, sets the user's testing status and
 * opens the paywall dialog on the Swing thread. It then drives the page in the embedded WebView
 * with JavaScript run on the JavaFX thread. Results are read from the last analytics event, from
 * page styles and from whether windows are still showing. The product list and testing status are
 * process-wide state, so each test empties the list in a finally block and, where it changed the
 * status, sets it back to STORE.
 */
package com.sm.sweethome3d.paywall;

import com.google.gson.Gson;
import com.sm.sweethome3d.TestEnvironment;
import com.sm.sweethome3d.WebPageDriver;
import com.sm.sweethome3d.analytics.base.AnalyticsCons;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.paywall.models.PaywallTriggerEvent;
import com.sm.sweethome3d.paywall.product.stripe.base.StripeProduct;
import com.sm.sweethome3d.pro.base.ProUtility;
import com.sm.sweethome3d.pro.base.StoreProduct;
import com.sm.sweethome3d.pro.desktop.ProUtilityDesktop;
import com.sm.sweethome3d.remoteconfig.monetization.MonetizationPaywallProduct;
import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sm.sweethome3d.utils.UserTestStatus;
import org.junit.jupiter.api.Test;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.web.WebView;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import static com.sm.sweethome3d.dialogs.WindowFinder.await;
import static com.sm.sweethome3d.dialogs.WindowFinder.awaitHidden;
import static com.sm.sweethome3d.dialogs.WindowFinder.click;
import static com.sm.sweethome3d.dialogs.WindowFinder.find;
import static com.sm.sweethome3d.dialogs.WindowFinder.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PaywallJobTest {

    /**
     * Parses a StripeProduct and a MonetizationPaywallProduct with Gson from single-quoted JSON,
     * which Gson's lenient reader accepts, then combines them with false as the middle argument.
     * The price is spliced in unquoted, so it must be a numeric literal such as "69.99". The price
     * id is the product id prefixed with "p_", and the currency is always USD, matching the "USD"
     * suffix the URL test expects.
     */
    private static StoreProduct product(String id, String duration, String price, boolean trial) {
        Gson gson = new Gson();
        StripeProduct stripeProduct = gson.fromJson("{'productId':'" + id + "','priceId':'p_" + id + "','currency':'USD','price':" + price
                + ",'duration':'" + duration + "'}", StripeProduct.class);
        return StoreProduct.fromStripeProduct(stripeProduct, false,
                gson.fromJson("{'id':'" + id + "','trial':" + trial + "}", MonetizationPaywallProduct.class));
    }

    /**
     * The status name is written to user prefs before the desktop ProUtility is asked to refresh,
     * so the refresh sees the new value. The cast assumes the singleton is the desktop
     * implementation.
     */
    private static void testingStatus(UserTestStatus status) {
        UserPrefUtility.saveUserTestingProStatus(status.name());
        ((ProUtilityDesktop) ProUtility.getInstance()).refreshTestingProStatus();
    }

    /**
     * WebEngine may only be used on the JavaFX application thread, so the script runs there and
     * the result comes back through a future. If executeScript throws, the future is never
     * completed and get fails after 10 seconds with a TimeoutException. String.valueOf turns a
     * Java null into the text "null", so callers always compare strings.
     */
    private static String js(WebView webView, String script) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        Platform.runLater(() -> result.complete(webView.getEngine().executeScript(script)));
        return String.valueOf(result.get(10, TimeUnit.SECONDS));
    }

    /**
     * Polls up to 300 times with a 50 ms sleep between tries, giving up after roughly 15 seconds
     * plus the time the checks take. On timeout it returns false rather than throwing, so the
     * caller's assertTrue is what fails. An exception from the check ends the loop at once.
     */
    private static boolean awaitTrue(Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (check.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static boolean lastEvent(String name) {
        // Matches by prefix, so an event whose name has extra text after the constant still
        // counts.
        return AnalyticsManager.getInstance().getLastEvent().getMessageName().startsWith(name);
    }

    /**
     * Opens the paywall from the host's action, and waits for its page to be joined to the Java
     * side.
     */
    private static JDialog openPaywall() throws Exception {
        // invokeLater keeps the test thread free, so it can search for the dialog while the Swing
        // thread is busy showing it.
        SwingUtilities.invokeLater(() -> ProUtility.getInstance().showPaywall(PaywallTriggerEvent.AFTER_SPLASH));
        JDialog dialog = (JDialog) await(c -> c instanceof JFXPanel);
        JFXPanel panel = (JFXPanel) find(dialog, c -> c instanceof JFXPanel);
        // The page counts as joined only when the panel has a scene and the last event is the
        // setup-done one. Scripts run before that point could reach a page that has not loaded
        // yet.
        assertTrue(awaitTrue(() -> panel.getScene() != null && lastEvent(AnalyticsCons.MS_PAYWALL_SETUP_DONE)));
        return dialog;
    }

    /**
     * With the store's products missing the message shows; with the test panel's FREE status
     * the paywall page opens: a purchase is refused, restore and a code find nothing, contact
     * opens the mail, and back or the window's close button close it.
     */
    @Test
    void paywallRefusesAndCloses() throws Exception {
        TestEnvironment.start();
        SwingUtilities.invokeLater(() -> ProUtility.getInstance().showPaywall(PaywallTriggerEvent.AFTER_SPLASH));
        // No product has been added yet, so the paywall does not open and this message shows in
        // its place. It is dismissed before products are added.
        Window message = await(text("Subscriptions are not available"));
        click(message, "OK");
        assertTrue(awaitHidden(message));

        // The returned list is changed in place; the finally block empties it again so later tests
        // start with no products.
        List<StoreProduct> products = ((ProUtilityDesktop) ProUtility.getInstance()).getStoreManager().getStoreProducts();
        products.add(product("pro_yearly", "yearly", "69.99", true));
        testingStatus(UserTestStatus.FREE);
        try {
            JDialog dialog = openPaywall();
            WebView webView = (WebView) ((JFXPanel) find(dialog, c -> c instanceof JFXPanel)).getScene().getRoot();
            // With only the yearly product present, it is the plan preselected in the page.
            assertEquals("pro_yearly", js(webView, "document.getElementById('selected-plan').value"));
            js(webView, "document.getElementById('continue').click()");
            // Under the FREE testing status, pressing continue ends in the purchase-error event.
            assertTrue(awaitTrue(() -> lastEvent(AnalyticsCons.ERROR_WHILE_PURCHASING)));
            js(webView, "document.getElementById('already_purchased').click()");
            // The restore alert appears asynchronously, so its computed display is polled until it
            // is no longer "none".
            assertTrue(awaitTrue(() -> !js(webView, "getComputedStyle(document.getElementById('alert-no-purchase-to-restore')).display").equals("none")));
            js(webView, "document.getElementById('redeem_code').value = 'GIFT-1'; document.getElementById('redeem').click()");
            // Unlike the restore alert, the redeem error is read from the inline style and must be
            // exactly "block".
            assertTrue(awaitTrue(() -> js(webView, "document.getElementById('redeem-error').style.display").equals("block")));
            js(webView, "document.getElementById('contact_us').click()");
            // Contact opens the mail without closing the paywall.
            assertTrue(dialog.isShowing());
            js(webView, "document.getElementById('back').click()");
            assertTrue(awaitHidden(dialog));

            JDialog closed = openPaywall();
            // Its close is heard while it shows.
            assertEquals(1, closed.getWindowFocusListeners().length);
            // Focus is awaited first so that the dialog's single focus listener is active when the
            // close arrives.
            WebPageDriver.awaitFocused(closed);
            // invokeAndWait makes sure the closing event has been handled before the home frame is
            // shown.
            SwingUtilities.invokeAndWait(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
            // The closed paywall hears of it once the home window takes the focus back.
            JFrame home = new JFrame("Home");
            SwingUtilities.invokeAndWait(() -> {
                home.setSize(200, 100);
                home.setVisible(true);
            });
            // Both conditions must hold: the closed-by-user event and an owner that is no longer
            // displayable, that is, disposed.
            assertTrue(awaitTrue(() -> lastEvent(AnalyticsCons.MS_PAYWALL_CLOSED_BY_USER) && !closed.getOwner().isDisplayable()));
            SwingUtilities.invokeAndWait(home::dispose);
        } finally {
            products.clear();
            // Puts the testing status back to STORE even if an assertion failed.
            testingStatus(UserTestStatus.STORE);
        }
    }

    /**
     * The paywall page's address: the page name, then each product (its price, period, trial and
     * kind), the trial switch, the user's kind, the institutional link, the language and the mode.
     */
    @Test
    void paywallUrlParameters() throws Exception {
        TestEnvironment.start();
        List<StoreProduct> products = ((ProUtilityDesktop) ProUtility.getInstance()).getStoreManager().getStoreProducts();
        products.add(product("pro_yearly", "yearly", "69.99", true));
        products.add(product("pro_monthly", "monthly", "9.5", false));
        try {
            // Products are numbered id1, id2 in list order, and each is followed by its price,
            // originalPrice, time, trial, wasTrial and type. trial is 0 for both, while wasTrial
            // is 1 only for the product built with trial true. Prices keep their input text, so
            // "9.5" stays "9.5USD". Every parameter, the last included, ends with "&", and lang
            // comes from the user.language system property.
            assertEquals(System.getProperty("paywallUrl") + "/?"
                    + "id1=pro_yearly&pro_yearly-price=69.99USD&pro_yearly-originalPrice=69.99USD&pro_yearly-time=yearly"
                    + "&pro_yearly-trial=0&pro_yearly-wasTrial=1&pro_yearly-type=1&"
                    + "id2=pro_monthly&pro_monthly-price=9.5USD&pro_monthly-originalPrice=9.5USD&pro_monthly-time=monthly"
                    + "&pro_monthly-trial=0&pro_monthly-wasTrial=0&pro_monthly-type=1&"
                    + "showTrial=0&showProf=0&showInstitutional=1&lang=" + System.getProperty("user.language") + "&hard=0&",
                    ProUtility.getInstance().getPaywallParameters());
        } finally {
            products.clear();
        }
    }
}
