/*
 * Shows a web-based paywall inside a Swing panel by hosting a JavaFX WebView in a JFXPanel, then
 * turns clicks on the page into store, restore, redeem and institutional-login actions.
 * displayView registers this view for deeplinks and login-status changes, loads the paywall URL
 * and installs a load-state listener. Each time a page reaches SUCCEEDED, a task polls every 800
 * ms until the DOM exists, then attaches Java listeners to tagged buttons, links and inputs. Those
 * listeners build StoreOperationData requests whose callbacks hide the page's loader and may close
 * the paywall through ProUtilityDesktop. The flags listenerAttached and timerAttached are shared
 * by every page load and are reset before each new load so the listeners are attached again.
 * hideView undoes the registrations made in displayView.
 */
package com.sm.sweethome3d.paywall;

import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.dialogs.DialogManager;
import com.sm.sweethome3d.institutional.base.InstitutionalProvider;
import com.sm.sweethome3d.institutional.base.LogStatus;
import com.sm.sweethome3d.institutional.base.LoggingListener;
import com.sm.sweethome3d.paywall.models.PaywallTriggerEvent;
import com.sm.sweethome3d.pro.base.DeepLinkEvent;
import com.sm.sweethome3d.pro.base.DeeplinksListener;
import com.sm.sweethome3d.pro.base.ProUtility;
import com.sm.sweethome3d.pro.base.StoreOperationData;
import com.sm.sweethome3d.pro.base.StoreProduct;
import com.sm.sweethome3d.pro.desktop.ProUtilityDesktop;
import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sm.sweethome3d.utils.base.CompleterCallback;
import com.sm.sweethome3d.utils.base.LocalConfigurationProvider;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.base.SystemUtility;
import com.sm.sweethome3d.utils.base.TestContants;
import com.sm.sweethome3d.utils.desktop.SystemUtilityDesktop;
import com.sm.sweethome3d.utils.desktop.UiUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebView;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

public class IntergratedPaywallView extends JPanel implements DeeplinksListener, LoggingListener {

    public static String NOTHING_TO_RESTORE = "NOTHING_TO_RESTORE";

    /**
     * Set to true by the success callbacks of the non-Stripe purchase, restoreLicense and a
     * redeem-code restore, just before or alongside closing the paywall.
     */
    private boolean closedByTappingInsideDialog = false;

    private WebView webView;

    /**
     * Created once per displayView and added once to the engine's load worker; it stays attached
     * while the engine loads other pages (back link, login page), so every later SUCCEEDED state
     * runs the attach logic again.
     */
    private ChangeListener<Worker.State> listenerWebView;

    private JFXPanel jfxPanel;

    /**
     * True once Java listeners are on the current document; guards each polling tick so a tick
     * already queued on the FX thread after shutdown does not attach a second set. Reset to false
     * before every new load.
     */
    private boolean listenerAttached = false;

    /**
     * Ensures at most one polling executor is started per page load, even if SUCCEEDED is reported
     * more than once; reset together with listenerAttached before each new load.
     */
    private boolean timerAttached = false;

    private boolean failedToLoadWebView = false;

    /**
     * Wall-clock milliseconds taken at the start of displayView; the setup-success analytics event
     * reports the time from here to listener attachment.
     */
    private long displayingTime = 0;

    /**
     * Milliseconds timestamp of the most recent FAILED load state.
     */
    private long loadingErrorTime = 0;

    /**
     * Product chosen on the Stripe purchase path; restoreLicenseFromCode(null, ...) attaches it to
     * the verification request sent after the thank-you deeplink.
     */
    private StoreProduct selectedStripeProductId = null;

    /**
     * True while the login page is being shown because shouldShowLoginInstitutionalPopup asked for
     * it at attach time; the next attach runs window.hideBack() and clears it.
     */
    private boolean loadingShowedOnlaunch = false;

    /**
     * Time of the last accepted purchase click, used as a 2000 ms debounce. Example: accepted at
     * 10000, click at 11500 is ignored (1500 is not over 2000) and the stored time stays 10000, so
     * a click at 12100 is accepted (2100).
     */
    private long lastPurchaseTimeClickedMs = 0;

    /**
     * Must be called before the panel is shown; it registers listeners, resets the per-show state,
     * starts the page load on the FX thread and lays out the panel at the given size.
     */
    public void displayView(PaywallTriggerEvent triggerEvent, int width, int height) {

        ((ProUtilityDesktop) ProUtility.getInstance()).addDeeplinkListener(this);
        // The login-status registration lets statusChanged close the paywall after a login started
        // from the page; hideView removes both registrations.
        InstitutionalProvider.getInstance().addLoggingStatusListener(this);
        LogUtilityProvider.getInstance().logOffline("Showing integratedPaywall of size:" + width + " x " + height);
        // Taken before any loading starts, so the reported setup time includes page load and DOM
        // polling.
        displayingTime = new Date().getTime();
        // Fresh flags for this show, so the first SUCCEEDED state starts polling and attaches
        // listeners.
        listenerAttached = false;
        timerAttached = false;
        // The load worker's state property changes on the JavaFX application thread, so this
        // listener runs there.
        listenerWebView = new ChangeListener<Worker.State>() {
            @Override
            public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue) {
                // Once the page is loaded, poll until the document is available and then
                // attach the listeners to the paywall's buttons, links and inputs
                if (newValue == Worker.State.SUCCEEDED) {
                    // A repeated SUCCEEDED for the same load must not start a second polling
                    // executor.
                    if (timerAttached) {
                        return;
                    }
                    timerAttached = true;
                    // A single-thread scheduler fires immediately and then every 800 ms; each tick
                    // only posts work to the FX thread, because the engine and DOM may only be
                    // touched there.
                    final ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
                    service.scheduleAtFixedRate(() -> {
                        Platform.runLater(() -> {
                            Document doc = webView.getEngine().getDocument();

                            // While the document is still null the tick logs and does nothing, and
                            // polling continues on the next tick.
                            if (doc != null && !listenerAttached) {
                                // The failure flag is cleared only when the loaded document comes
                                // from a non-file base URI; a local file page leaves it as it was.
                                if (doc.getBaseURI() != null && !doc.getBaseURI().startsWith("file")) {
                                        failedToLoadWebView = false;
                                }
                                // The flag is set before shutdown: shutdown stops further ticks,
                                // but a tick already queued with runLater still runs and must see
                                // the flag.
                                listenerAttached = true;
                                service.shutdown();
                                // Only buttons carrying data-i18n get a click listener; the prefix
                                // of that attribute's value selects continue/trial purchase,
                                // redeem or login.
                                NodeList buttons = doc.getElementsByTagName("button");
                                for (int i = 0; i < buttons.getLength(); i++) {
                                    final Element buttonElement = (Element) buttons.item(i);
                                    if (buttonElement.hasAttribute("data-i18n")) {
                                        LogUtilityProvider.getInstance().logOffline("Adding listener to button -> " + buttonElement.toString());
                                        ((org.w3c.dom.events.EventTarget) buttonElement).addEventListener(
                                                "click",
                                                new EventListener() {
                                                    @Override
                                                    public void handleEvent(Event ev) {
                                                        // The attribute is read at click time, not when the
                                                        // listener was added, so page script that changes
                                                        // data-i18n changes the action.
                                                        final String id = buttonElement.getAttribute("data-i18n");
                                                        LogUtilityProvider.getInstance().logOffline("Tapped on button -> " + id + " id: " + buttonElement.getAttribute("id"));
                                                        if (id != null &&
                                                                (id.startsWith("continue") || id.startsWith("start_trial") || id.startsWith("continue-purchase"))) {
                                                            long time = new Date().getTime();
                                                            // Debounce against double clicks; rejected clicks
                                                            // neither record time nor send analytics.
                                                            if (time - lastPurchaseTimeClickedMs > 2000) {
                                                                lastPurchaseTimeClickedMs = time;
                                                                // The chosen plan is read from the page's
                                                                // selected-plan element at click time; the value is
                                                                // then cast to String for the product lookup.
                                                                final Object productId = webView.getEngine().executeScript("document.getElementById('selected-plan').value");
                                                                LogUtilityProvider.getInstance().logOffline("User chosed plan with ID -> " + productId);
                                                                if (productId == null) {
                                                                    LogUtilityProvider.getInstance().logOffline("Couldnt find product id choosed from user in html...");
                                                                    return;
                                                                }
                                                                final StoreProduct storeProduct = ((ProUtilityDesktop) ProUtility.getInstance()).getStoreProductFromId((String) productId);
                                                                if (storeProduct == null) {
                                                                    LogUtilityProvider.getInstance().logOffline("Couldnt find product with id -> " + productId);
                                                                    return;
                                                                }
                                                                // The analytics event is sent before the purchase
                                                                // request, so it is recorded even if the purchase
                                                                // later fails.
                                                                AnalyticsManager.getInstance().manageData(AnalyticsData.paywallContinuePressed(storeProduct, triggerEvent));
                                                                // Already on the FX thread here; runLater queues the
                                                                // loader display to run after this handler returns.
                                                                Platform.runLater(() -> {
                                                                    webView.getEngine().executeScript("document.getElementById('loader').style.display = 'flex';");
                                                                });
                                                                final StoreOperationData purchaseOperation;

                                                                // Stripe path: the product is remembered for the
                                                                // later thank-you deeplink verification; success
                                                                // closes the paywall at once, failure only hides the
                                                                // loader.
                                                                if (ProUtility.getInstance().usingStripe()) {
                                                                    selectedStripeProductId = storeProduct;
                                                                    purchaseOperation = StoreOperationData.purchaseProduct(storeProduct,
                                                                            new CompleterCallback() {
                                                                        @Override
                                                                        public void onComplete(String result) {
                                                                            Platform.runLater(() -> {
                                                                                webView.getEngine()
                                                                                        .executeScript("document.getElementById('loader').style.display = 'none';");
                                                                                closePaywall();
                                                                            });
                                                                        }
                                                                    },
                                                                            new CompleterCallback() {
                                                                        @Override
                                                                        public void onComplete(String result) {
                                                                            Platform.runLater(() -> {
                                                                                webView.getEngine()
                                                                                        .executeScript("document.getElementById('loader').style.display = 'none';");
                                                                            });
                                                                        }
                                                                    });
                                                                } else {
                                                                    // Non-Stripe path: success hides the loader and
                                                                    // closes the paywall directly only on Mac; on
                                                                    // Windows it starts a forced restoreLicense, whose
                                                                    // own success callback closes the paywall. Failure
                                                                    // only hides the loader.
                                                                    purchaseOperation = StoreOperationData.purchaseProduct(storeProduct,
                                                                            new CompleterCallback() {
                                                                                @Override
                                                                                public void onComplete(String result) {
                                                                                    Platform.runLater(() -> {
                                                                                        webView.getEngine()
                                                                                                .executeScript("document.getElementById('loader').style.display = 'none';");
                                                                                        closedByTappingInsideDialog = true;
                                                                                        if (((SystemUtilityDesktop) SystemUtility.getInstance()).isMac()) {
                                                                                            closePaywall();
                                                                                        }
                                                                                    });
                                                                                    // on Windows the license is checked again after the purchase
                                                                                    if (((SystemUtilityDesktop) SystemUtility.getInstance()).isWindows()) {
                                                                                        // Called from the store callback's thread, not
                                                                                        // inside runLater; restoreLicense posts its own
                                                                                        // loader update to the FX thread.
                                                                                        restoreLicense(true, null);
                                                                                    }
                                                                                }
                                                                            }, new CompleterCallback() {
                                                                        @Override
                                                                        public void onComplete(String result) {
                                                                            Platform.runLater(() -> {
                                                                                webView.getEngine()
                                                                                        .executeScript("document.getElementById('loader').style.display = 'none';");
                                                                            });
                                                                        }
                                                                    });
                                                                }
                                                                // The trigger travels with the request for
                                                                // attribution; manageStore then runs on a new Timer
                                                                // thread after 500 ms for Stripe or 100 ms
                                                                // otherwise, off the FX thread that delivered the
                                                                // click.
                                                                purchaseOperation.setPaywallTrigger(triggerEvent);
                                                                new Timer().schedule(new TimerTask() {
                                                                    @Override
                                                                    public void run() {
                                                                        ProUtility.getInstance().manageStore(purchaseOperation);
                                                                    }
                                                                }, ProUtility.getInstance().usingStripe() ? 500 : 100);
                                                            }
                                                        } else if (id != null && id.startsWith("redeem_button")) {
                                                            // The redeem code is read from the redeem_code
                                                            // field; non-string values are ignored. The code
                                                            // goes to restoreLicenseFromCode, which resets the
                                                            // form and sends the request 500 ms later.
                                                            final Object code = webView.getEngine().executeScript("document.getElementById('redeem_code').value");
                                                            if (code != null && code instanceof String) {
                                                                AnalyticsManager.getInstance().manageData(AnalyticsData.userEnteredRedeemCode((String) code));
                                                                restoreLicenseFromCode((String) code, triggerEvent);
                                                            }
                                                        } else if (id != null && id.startsWith("login_button")) {
                                                            // Both fields must yield strings before login is
                                                            // attempted; the loader is shown and hidden around
                                                            // the login call, and a LOGGED status later reaches
                                                            // statusChanged, which closes the paywall.
                                                            final Object em = webView.getEngine().executeScript("document.getElementById('email').value");
                                                            final Object pass = webView.getEngine().executeScript("document.getElementById('password').value");
                                                            if (em != null && em instanceof String && pass != null && pass instanceof String) {
                                                                webView.getEngine().executeScript("window.showLoader();");
                                                                LogUtilityProvider.getInstance().log("Email -> " + em);
                                                                InstitutionalProvider.getInstance().login((String) em, (String) pass, false);
                                                                webView.getEngine().executeScript("window.hideLoader();");
                                                            }
                                                        }
                                                    }
                                                },
                                                false
                                        );
                                    }
                                }
                                // Anchors get a listener when they have data-i18n or an id
                                // containing "back"; anchors without either keep their default
                                // browser behaviour.
                                final NodeList anchors = doc.getElementsByTagName("a");
                                for (int i = 0; i < anchors.getLength(); i++) {
                                    final Element link = (Element) anchors.item(i);
                                    final EventTarget eventTarget = (EventTarget) link;

                                    if (link.hasAttribute("data-i18n") || (link.getAttribute("id") != null && link.getAttribute("id").contains("back"))) {
                                        LogUtilityProvider.getInstance().log("Adding listener to link -> " + link.toString());
                                        eventTarget.addEventListener("click", new EventListener() {
                                            @Override
                                            public void handleEvent(Event ev) {
                                                LogUtilityProvider.getInstance().logOffline("Tapped on link -> " + ev.toString());
                                                // Stops the WebView from following the link's href,
                                                // so the Java branches below decide what happens.
                                                ev.preventDefault();
                                                String id = link.getAttribute("data-i18n");
                                                final String classe = link.getAttribute("class");
                                                final String idd = link.getAttribute("id");
                                                LogUtilityProvider.getInstance().logOffline("Link -> " + id + " Class: " + classe + " Id: " + idd);
                                                // Branches are tested in order: data-i18n
                                                // already_purchased, then id containing back or
                                                // contact_us, then data-i18n containing login, then
                                                // student/teacher/business link ids. An anchor
                                                // matching two tests takes the first.
                                                if (id != null && id.startsWith("already_purchased")) {
                                                    // In Stripe mode this listener does nothing for
                                                    // already_purchased; only the non-Stripe store
                                                    // restore is started here.
                                                    if (!((ProUtilityDesktop) ProUtility.getInstance()).usingStripe()) {
                                                        restoreLicense(false, triggerEvent);
                                                    }
                                                } else if (idd != null && idd.contains("back")) {
                                                    // Both flags are reset before reloading the paywall
                                                    // URL, so the still-registered state listener starts
                                                    // polling again and attaches listeners to the new
                                                    // document.
                                                    listenerAttached = false;
                                                    timerAttached = false;
                                                    webView.getEngine().load(ProUtility.getInstance().getPaywallParameters());
                                                } else if (idd != null && idd.contains("contact_us")) {
                                                    SystemUtility.getInstance().sendMailToSupport();
                                                }else if (id != null && id.contains("login")) {
                                                    // Loads the institutional login page from the
                                                    // appLoginUrl system property, falling back to the
                                                    // built-in default; flags are reset first for the
                                                    // same reattach reason as the back link.
                                                    loadLoginView();
                                                    LogUtilityProvider.getInstance().logOffline(
                                                            "Paywall should show institutional loginView");
                                                    listenerAttached = false;
                                                    timerAttached = false;
                                                    webView.getEngine().load(System.getProperty("appLoginUrl", "https://web.homeplanner.example/app-login/"));
                                                }
                                                else if (idd != null && idd.contains("link-student")) {
                                                    // The three institutional links open in the system
                                                    // browser using URLs from the saved remote
                                                    // configuration, read fresh on each click.
                                                    SystemUtility.getInstance().openUrlInBrowser(LocalConfigurationProvider.getInstance().readSavedRemoteConfig().institutionalConfig.studUrl);
                                                } else if (idd != null && idd.contains("link-teacher")) {
                                                    SystemUtility.getInstance().openUrlInBrowser(LocalConfigurationProvider.getInstance().readSavedRemoteConfig().institutionalConfig.teachUrl);
                                                } else if (idd != null && idd.contains("link-business")) {
                                                    SystemUtility.getInstance().openUrlInBrowser(LocalConfigurationProvider.getInstance().readSavedRemoteConfig().institutionalConfig.busiUrl);
                                                }
                                            }
                                        }, false);
                                    }
                                }
                                // Inputs with data-i18n get a change listener; only a data-i18n
                                // starting with free_trial_click acts, and it only sends analytics
                                // for the currently selected plan without starting a purchase.
                                final NodeList inputs = doc.getElementsByTagName("input");
                                for (int i = 0; i < inputs.getLength(); i++) {
                                    final Element inputElement = (Element) inputs.item(i);
                                    final EventTarget eventTarget = (EventTarget) inputElement;

                                    if (inputElement.hasAttribute("data-i18n")) {
                                        LogUtilityProvider.getInstance().log("Adding listener to input -> " + inputElement.toString());
                                        eventTarget.addEventListener("change", new EventListener() {
                                            @Override
                                            public void handleEvent(Event ev) {
                                                LogUtilityProvider.getInstance().logOffline("Tapped on input -> " + ev.toString());
                                                ev.preventDefault();
                                                String id = inputElement.getAttribute("data-i18n");
                                                final String classe = inputElement.getAttribute("class");
                                                final String idd = inputElement.getAttribute("id");
                                                LogUtilityProvider.getInstance().logOffline("Input -> " + id + " Class: " + classe + " Id: " + idd);
                                                if (id != null && id.startsWith("free_trial_click")) {
                                                    final Object productId = webView.getEngine().executeScript("document.getElementById('selected-plan').value");
                                                    LogUtilityProvider.getInstance().logOffline("Tapped on free trial! currentprod->" + productId);
                                                    if (productId != null) {
                                                        // The analytics event is sent only when the selected
                                                        // plan maps to a known store product; unknown ids
                                                        // are silently ignored.
                                                        final StoreProduct storeProduct = ((ProUtilityDesktop) ProUtility.getInstance()).getStoreProductFromId((String) productId);
                                                        if (storeProduct != null ) {
                                                            AnalyticsManager.getInstance().manageData(AnalyticsData.userClickedOnFreeTrial(storeProduct, triggerEvent));
                                                        }
                                                    }
                                                }
                                            }
                                        }, false);
                                    }

                                }
                                // Setup time is measured from displayingTime, which is not reset
                                // on back or login reloads, so a reattach reports time since the
                                // original show. Example: shown at 1000 ms, attached at 3400 ms
                                // gives 2400.
                                LogUtilityProvider.getInstance().logOffline("Paywall listener ATTACHED!");
                                AnalyticsManager.getInstance().manageData(AnalyticsData.paywallSetupSuccess(new Date().getTime()
                                        - displayingTime));
                                // For the after-onboarding trigger, the delay since onboarding was
                                // dismissed is reported once; zero means no dismissal time is
                                // stored, and the reset stops the next attach from reporting it
                                // again.
                                if (triggerEvent != null && triggerEvent.equals(PaywallTriggerEvent.AFTER_ONBOARDING)) {
                                    if (DialogManager.getInstance().getOnboardingDismissTime() != 0) {
                                        AnalyticsManager.getInstance().manageData(AnalyticsData.paywallShowingAfterOnboardingDelay(new Date().getTime()
                                                - DialogManager.getInstance().getOnboardingDismissTime()));
                                        DialogManager.getInstance().resetOnBoardingDismissedTime();
                                    }
                                }
                                // In Stripe mode, when a redeem popup is requested, a scripted
                                // click on the already_purchased element runs the page's own
                                // handlers; the Java link listener above skips restore in Stripe
                                // mode.
                                if (ProUtility.getInstance().usingStripe()) {
                                    if (((ProUtilityDesktop) ProUtility.getInstance()).shouldShowRedeemCodePopup()) {
                                        LogUtilityProvider.getInstance().logOffline("Paywall should show redeem popup");
                                        webView.getEngine().executeScript("document.querySelector(\"[data-i18n='already_purchased']\").click();");
                                    }
                                }
                                // Tested before the check below, so the flag set there on one
                                // attach is consumed on the attach of the login page it loads,
                                // where the back control is hidden.
                                if (loadingShowedOnlaunch) {
                                    loadingShowedOnlaunch = false;
                                    webView.getEngine().executeScript("window.hideBack();");
                                }
                                // Loads the login page straight away when the institutional login
                                // popup is requested; flags are reset so that page gets its own
                                // listeners.
                                if (((ProUtilityDesktop) ProUtility.getInstance()).shouldShowLoginInstitutionalPopup()) {
                                    loadingShowedOnlaunch = true;
                                    loadLoginView();
                                    LogUtilityProvider.getInstance().logOffline(
                                        "Paywall should show institutional loginView");
                                    listenerAttached = false;
                                    timerAttached = false;
                                    webView.getEngine().load(System.getProperty("appLoginUrl", "https://web.homeplanner.example/app-login/"));
                                }
                            } else {
                                LogUtilityProvider.getInstance().logOffline("Paywall has no html doc, cannot attach listeners...");
                            }
                        });
                    }, 0, 800, TimeUnit.MILLISECONDS);
                }
                // A FAILED state only records the failure and its time; it does not stop a polling
                // task started by an earlier SUCCEEDED.
                if (newValue == Worker.State.FAILED) {
                    LogUtilityProvider.getInstance().logOffline("Paywall FAILED TO LOAD!");
                    failedToLoadWebView = true;
                    loadingErrorTime = new Date().getTime();
                }
                // Logged for every state change, including SCHEDULED and RUNNING, with whether a
                // document was already present.
                LogUtilityProvider.getInstance().logOffline("Paywall loading value -> " + newValue + " doc was there?"
                        + (webView.getEngine().getDocument() != null));
            }
        };

        // Constructing a JFXPanel starts the JavaFX runtime, which Platform.runLater below needs.
        jfxPanel = new JFXPanel();

        // Keeps the JavaFX runtime alive when its last window closes, so the paywall can be hidden
        // and shown again with new FX tasks.
        Platform.setImplicitExit(false);
        // The WebView is created on the FX thread; the webView field stays null until this task
        // runs, and every handler that reads it runs later on that thread.
        Platform.runLater(() -> {
            webView = new WebView();
            jfxPanel.setScene(new Scene(webView));
            // A failure while building the URL or starting the load is printed, and the state
            // listener is still added.
            try {
                webView.getEngine().load(ProUtility.getInstance().getPaywallParameters());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtilityProvider.getInstance().logOffline("loading url with params -> " + ProUtility.getInstance().getPaywallParameters());
            webView.getEngine().getLoadWorker().stateProperty().addListener(listenerWebView);
        });

        GraphicsEnvironment
                .getLocalGraphicsEnvironment().getMaximumWindowBounds().grow(6, 2);
        int y = 0;

        // The X button is added only when testing or when preferences can be reset; otherwise the
        // paywall closes through store callbacks, login or deeplinks.
        JButton button = new JButton("X");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closePaywall();
            }
        });

        this.setBackground(java.awt.Color.white);
        this.setLayout(new BorderLayout());
        // The panel is placed at the origin with the requested size; y is used for both
        // coordinates.
        this.setBounds(y, y, width, height);
        if (TestContants.TESTING_APP || UserPrefUtility.canResetPrefs()) {
            this.add(button, BorderLayout.NORTH);
        }
        this.add(jfxPanel, BorderLayout.CENTER);

        this.setVisible(true);
    }

    private void loadLoginView() {
        Platform.runLater(() -> {
        });
    }

    /**
     * forced makes the store hit its API; the trigger is attached only to non-forced restores.
     * Called as (true, null) after a Windows purchase and as (false, trigger) from the
     * already_purchased link.
     */
    private void restoreLicense(boolean forced, PaywallTriggerEvent triggerEvent) {
        // The loader is shown first; the store request is then sent on the calling thread.
        Platform.runLater(() -> {
            webView.getEngine()
                    .executeScript("document.getElementById('loader').style.display = 'flex';");
        });
        // On success, the loader update is queued on the FX thread, while closePaywall runs at
        // once on the callback's thread.
        final StoreOperationData storeOperationData = StoreOperationData.restoreLicense(new CompleterCallback() {
            @Override
            public void onComplete(String result) {
                Platform.runLater(() -> {
                    webView.getEngine()
                            .executeScript("document.getElementById('loader').style.display = 'none';");
                    closedByTappingInsideDialog = true;
                });
                closePaywall();
            }
        }, new CompleterCallback() {
            @Override
            public void onComplete(String result) {
                Platform.runLater(() -> {
                    // When the failure result is PaywallView.NOTHING_TO_RESTORE (compared by
                    // reference), the page's no-purchase alert is shown before the loader is
                    // hidden.
                    if (result == PaywallView.NOTHING_TO_RESTORE) {
                        webView.getEngine()
                                .executeScript("document.getElementById('alert-no-purchase-to-restore').style='block'");
                    }
                    webView.getEngine()
                            .executeScript("document.getElementById('loader').style.display = 'none';");
                });
            }
        });
        storeOperationData.forceApiCall(forced);
        if (!forced && triggerEvent != null)
            storeOperationData.setPaywallTrigger(triggerEvent);
        ProUtility.getInstance().manageStore(storeOperationData);
    }

    /**
     * Has two modes chosen by redeemCode. Null means verifying a Stripe checkout after the
     * thank-you deeplink: no page updates, a forced API call carrying selectedStripeProductId,
     * sent at once, with success closing the paywall. A code means a user redeem: the form is
     * reset, the loader and error are updated, and the request is sent 500 ms later.
     */
    private void restoreLicenseFromCode(String redeemCode, PaywallTriggerEvent triggerEvent) {
        final boolean checkingSubAfterPurchase = redeemCode == null;
        if (!checkingSubAfterPurchase) {
            Platform.runLater(() -> {
                webView.getEngine().executeScript("window.resetRedeemForm()");
            });
        }
        final
        CompleterCallback completerCallbackSuccess = new CompleterCallback() {
            @Override
            public void onComplete(String result) {
                // In verification mode success only closes the paywall; the page is left as it is.
                if (!checkingSubAfterPurchase) {
                    Platform.runLater(() -> {
                        webView.getEngine()
                                .executeScript("document.getElementById('loader').style.display = 'none';");
                        closedByTappingInsideDialog = true;
                    });
                }
                closePaywall();
            }
        };
        final
        CompleterCallback completerCallbackFailure = new CompleterCallback() {
            @Override
            public void onComplete(String result) {
                // In verification mode a failure changes nothing on the page; in redeem mode
                // NOTHING_TO_RESTORE (by reference) shows the page's redeem error before the
                // loader is hidden.
                if (!checkingSubAfterPurchase) {
                    Platform.runLater(() -> {
                        if (result == PaywallView.NOTHING_TO_RESTORE) {
                            webView.getEngine()
                                    .executeScript("window.showRedeemError()");
                        }
                        webView.getEngine()
                                .executeScript("document.getElementById('loader').style.display = 'none';");
                    });
                }
            }
        };
        final StoreOperationData storeOperationData = StoreOperationData.restoreLicense(completerCallbackSuccess,
                completerCallbackFailure);
        // The trigger is stored as given, so the deeplink verification carries a null trigger.
        storeOperationData.setPaywallTrigger(triggerEvent);
        if (redeemCode == null) {
            //coming from successful purchase and should ALWAYS hit api
            storeOperationData.forceApiCall(true);
            storeOperationData.setProduct(selectedStripeProductId);
            storeOperationData.setRestoreCode(null);
        } else {
            storeOperationData.setRestoreCode(redeemCode);
        }

        // Redeem requests go through a 500 ms Timer thread; verification runs on the thread that
        // delivered the deeplink.
        if (!checkingSubAfterPurchase) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    ProUtility.getInstance().manageStore(storeOperationData);
                }
            }, 500);
        } else {
            ProUtility.getInstance().manageStore(storeOperationData);
        }
    }


    /**
     * THANK_YOU brings the paywall window to the front and verifies the purchase; CHECKOUT_CLOSE
     * only brings it to the front; UNKNOWN is only logged.
     */
    @Override
    public void deeplinkReceived(DeepLinkEvent deepLinkEvent) {
        switch (deepLinkEvent.getType()) {
            case THANK_YOU:
                LogUtilityProvider.getInstance().logOffline("Received deeplink thank you");
                UiUtility.bringToFront(SwingUtilities.getWindowAncestor(jfxPanel));
                // verify the purchase with the store
                restoreLicenseFromCode(null, null);
                break;
            case CHECKOUT_CLOSE:
                UiUtility.bringToFront(SwingUtilities.getWindowAncestor(jfxPanel));
                LogUtilityProvider.getInstance().logOffline("Received deeplink user exit from checkout");
                break;
            case UNKNOWN:
                LogUtilityProvider.getInstance().logOffline("Received deeplink UNK. Nothing to do.");
                break;
        }
    }

    /**
     * Does not hide this panel itself; the store utility's hidePaywall is asked to do it, and this
     * is the single exit path used by the callbacks, the X button and statusChanged.
     */
    public void closePaywall() {
        ((ProUtilityDesktop) ProUtility.getInstance()).hidePaywall();
    }

    /**
     * Removes the deeplink and login listeners and the child components. displayView adds new
     * ones on the next show.
     */
    public void hideView() {
        ((ProUtilityDesktop) ProUtility.getInstance()).removeDeeplinkListener(this);
        InstitutionalProvider.getInstance().removeLoggingStatusListener(this);
        this.setVisible(false);
        // Removing the children drops the JFXPanel, so the next displayView builds a new JFXPanel,
        // WebView and state listener rather than reusing these.
        this.removeAll();
    }

    /**
     * Only the LOGGED status closes the paywall; any other status leaves it open, so a failed
     * login keeps the page visible.
     */
    @Override
    public void statusChanged(LogStatus status) {
        if (status == LogStatus.LOGGED) {
            closePaywall();
        }
    }
}
