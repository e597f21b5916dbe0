/*
 * Shows a paywall web page inside a modal Swing dialog by hosting a JavaFX WebView in a JFXPanel,
 * and turns clicks in that page into store purchases, license restores and redeem-code checks.
 * displayView builds an owner frame and dialog, loads the page on the JavaFX thread, and once
 * loading succeeds polls until it can attach DOM listeners to the page's buttons, links and
 * inputs. Those listeners build StoreOperationData requests whose callbacks toggle the page's
 * loader element and call closeDialog. The view is a deeplink listener from displayView until
 * closeDialog, so checkout deeplinks can re-check the subscription or raise the frame. The flag
 * and timestamp fields are shared by the JavaFX thread, the Swing event thread and timer tasks.
 */
package com.sm.sweethome3d.paywall;

import com.ralranor.sweethome3d.swing.SwingTools;
import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.dialogs.DialogManager;
import com.sm.sweethome3d.paywall.models.PaywallTriggerEvent;
import com.sm.sweethome3d.pro.base.DeepLinkEvent;
import com.sm.sweethome3d.pro.base.DeeplinksListener;
import com.sm.sweethome3d.pro.base.ProUtility;
import com.sm.sweethome3d.pro.base.StoreOperationData;
import com.sm.sweethome3d.pro.base.StoreProduct;
import com.sm.sweethome3d.pro.desktop.ProUtilityDesktop;
import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sm.sweethome3d.utils.base.CompleterCallback;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.base.SystemUtility;
import com.sm.sweethome3d.utils.desktop.SystemUtilityDesktop;
import com.sm.sweethome3d.utils.desktop.UiUtility;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Date;
import java.util.Locale;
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

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/**
 * Serves as the root pane of the frame that displayView creates, so the view itself is what the
 * frame and the dialog it owns are built around.
 */
public class PaywallView extends JRootPane implements DeeplinksListener {

    private JFXPanel jfxPanel;
    private JFrame frame;
    private JDialog dialog;
    private ChangeListener<Worker.State> listenerWebView;
    private WebView webView;
    /**
     * Set when an in-page action (back link, a purchase or restore success) ends the paywall;
     * while false, the focus listener treats a hidden dialog as closed by the user and reports
     * that.
     */
    private boolean closedByTappingInsideDialog = false;
    /**
     * Guards the polling task so the DOM listeners are attached only once per displayView call,
     * even if queued ticks still run after the executor is shut down.
     */
    private boolean listenerAttached = false;
    /**
     * Ensures only one polling executor starts, even if the load worker reports SUCCEEDED more
     * than once.
     */
    private boolean timerAttached = false;
    /**
     * Set when the load worker reports FAILED and cleared only when a later document has a base
     * URI not starting with "file"; read when the dialog is hidden to report a load error.
     */
    private boolean failedToLoadWebView = false;
    /**
     * Millisecond timestamp taken when displayView starts; the setup duration and the load-error
     * delay are both measured from it.
     */
    private long displayingTime = 0;
    private long loadingErrorTime = 0;
    /**
     * Failure callbacks compare messages to this with ==, so only this same String instance
     * matches; an equal string built elsewhere would not.
     */
    public static String NOTHING_TO_RESTORE = "NOTHING_TO_RESTORE";
    /**
     * Holds the product chosen on the last Stripe purchase click, so the post-checkout check in
     * restoreLicenseFromCode knows which product to verify.
     */
    private StoreProduct selectedStripeProductId = null;

    /**
     * Builds the frame, dialog and WebView and blocks in dialog.setVisible until the modal dialog
     * is disposed, since an application-modal dialog's setVisible(true) does not return while it
     * is shown. The trigger is captured by every listener and attached to the analytics events and
     * store operations they create.
     */
    public void displayView(PaywallTriggerEvent eventTrigger) {

        ((ProUtilityDesktop) ProUtility.getInstance()).addDeeplinkListener(this);

        LogUtilityProvider.getInstance().logOffline("Paywall frame was null, creating new Frame");

        // Base time for the setup-duration and load-error analytics.
        displayingTime = new Date().getTime();
        // The instance initializer runs inside the JFrame constructor, so the frame uses this view
        // as its root pane from the start; the frame is not made visible here and acts as the
        // dialog's owner.
        frame = new JFrame() {
            {
                setRootPane(PaywallView.this);
            }
        };
        frame.setTitle("");
        frame.applyComponentOrientation(ComponentOrientation.getOrientation(Locale.getDefault()));

        // Reset for this display so a new page load starts a fresh polling task and attaches its
        // listeners again.
        listenerAttached = false;
        timerAttached = false;
        // Watches the WebEngine load state: SUCCEEDED starts the listener-attaching poll, FAILED
        // records the error; every state change is logged.
        listenerWebView = new ChangeListener<Worker.State>() {
            // in order to attach the listeners when page has been loaded
            public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldState, Worker.State newState)
            {
                if (newState == Worker.State.SUCCEEDED) {

                    if(timerAttached){
                        return;
                    }
                    timerAttached = true;
                    // retries every 800ms to attach the listeners to the webview,
                    // the scheduled exec is stopped once they are attached
                    ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
                    // Polls with no initial delay and an 800 ms period; each tick hops to the
                    // JavaFX thread via Platform.runLater because the engine and its DOM may only
                    // be touched there.
                    service.scheduleAtFixedRate(() -> Platform.runLater(() -> {

                        Document document = webView.getEngine().getDocument();
                        // Returns without attaching when the document is not yet available, or
                        // when an earlier tick has already attached the listeners.
                        if(document == null || listenerAttached){
                            LogUtilityProvider.getInstance().log("Paywall has no html doc, cannot attach listeners...");
                            return;
                        }

                        // Only a page whose base URI is not a file clears the failure flag, so a
                        // page loaded from a local file leaves any earlier FAILED state recorded.
                        if(document.getBaseURI() != null && !document.getBaseURI().startsWith("file")) {
                            failedToLoadWebView = false;
                        }

                        // The flag is set and the executor shut down before wiring, so later ticks
                        // do no work even if they were already queued.
                        listenerAttached = true;
                        service.shutdown();

                        // Only buttons carrying a data-i18n attribute get click handlers; the
                        // prefix of that attribute's value selects the action.
                        NodeList buttons = document.getElementsByTagName("button");
                        for(int i = 0; i < buttons.getLength(); i++){
                            Element button = (Element) buttons.item(i);
                            if(button.hasAttribute("data-i18n")) {
                                LogUtilityProvider.getInstance().logOffline("Adding listener to button -> " + button.toString());

                                EventTarget eventTarget = (EventTarget) button;
                                eventTarget.addEventListener("click", new EventListener() {
                                    @Override
                                    public void handleEvent(Event evt) {
                                        String buttonName = button.getAttribute("data-i18n");
                                        LogUtilityProvider.getInstance().logOffline("Tapped on button -> " + buttonName + " id: " + button.getAttribute("id"));

                                        // Purchase buttons: any value beginning with "continue"
                                        // (which covers "continue-purchase") or "start_trial" buys
                                        // the plan currently stored in the page's selected-plan
                                        // element.
                                        if (buttonName != null && (buttonName.startsWith("continue") || buttonName.startsWith("start_trial") || buttonName.startsWith("continue-purchase"))) {
                                            Object obj = webView.getEngine().executeScript("document.getElementById('selected-plan').value");
                                            LogUtilityProvider.getInstance().log("User chosed plan with ID -> " + obj);

                                            // A null plan value or an id unknown to the store
                                            // stops the purchase before the loader is shown or any
                                            // analytics is sent.
                                            if(obj == null){
                                                LogUtilityProvider.getInstance().log("Couldnt find product id choosed from user in html...");
                                                return;
                                            }


                                            StoreProduct prodObj = ((ProUtilityDesktop) ProUtility.getInstance()).getStoreProductFromId((String) obj);
                                            if(prodObj == null){
                                                LogUtilityProvider.getInstance().log("Couldnt find product with id -> " + obj);
                                                return;
                                            }

                                            Platform.runLater(() -> {
                                                webView.getEngine().executeScript("document.getElementById('loader').style.display = 'flex';");
                                            });

                                            AnalyticsManager.getInstance().manageData(AnalyticsData.paywallContinuePressed(prodObj, eventTrigger));

                                            StoreOperationData storeOp;
                                            // With Stripe, the product is remembered for the
                                            // post-checkout deeplink check; success hides the
                                            // loader and closes the dialog, failure only hides the
                                            // loader so the user can pick again.
                                            if (ProUtility.getInstance().usingStripe()) {
                                                selectedStripeProductId = prodObj;
                                                storeOp = StoreOperationData.purchaseProduct(prodObj, new CompleterCallback() {
                                                    @Override
                                                    public void onComplete(String message) {
                                                        Platform.runLater(() -> {
                                                            webView.getEngine().executeScript("document.getElementById('loader').style.display = 'none';");
                                                            closeDialog(false);
                                                        });
                                                    }
                                                }, new CompleterCallback() {
                                                    @Override
                                                    public void onComplete(String s) {
                                                        Platform.runLater(() -> {
                                                            webView.getEngine().executeScript("document.getElementById('loader').style.display = 'none';");
                                                        });
                                                    }
                                                });
                                            } else {
                                                // Without Stripe, success hides the loader and marks
                                                // the close as in-page; on macOS the dialog closes
                                                // at once, while on Windows a forced restoreLicense
                                                // runs and its own success callback closes it. On
                                                // any other system neither happens.
                                                storeOp = StoreOperationData.purchaseProduct(prodObj, new CompleterCallback() {
                                                    @Override
                                                    public void onComplete(String message) {
                                                        Platform.runLater(() -> {
                                                            webView.getEngine().executeScript("document.getElementById('loader').style.display = 'none';");
                                                            closedByTappingInsideDialog = true;
                                                            if (((SystemUtilityDesktop) SystemUtility.getInstance()).isMac()) {
                                                                closeDialog(false);
                                                            }
                                                        });
                                                        if (((SystemUtilityDesktop) SystemUtility.getInstance()).isWindows()) {
                                                            restoreLicense(true, null);
                                                        }
                                                    }
                                                }, new CompleterCallback() {
                                                    @Override
                                                    public void onComplete(String s) {
                                                        Platform.runLater(() -> {
                                                            webView.getEngine().executeScript("document.getElementById('loader').style.display = 'none';");
                                                        });
                                                    }
                                                });
                                            }
                                            storeOp.setPaywallTrigger(eventTrigger);
                                            // The store call runs on a java.util.Timer thread
                                            // after 500 ms for Stripe or 100 ms otherwise, not on
                                            // the JavaFX thread that dispatched the click.
                                            new Timer().schedule(
                                                    new TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            ProUtility.getInstance().manageStore(storeOp);
                                                        }
                                                    },
                                                    ProUtility.getInstance().usingStripe() ? 500 : 100);
                                        } else if(buttonName != null && buttonName.startsWith("redeem_button")) {
                                            Object code = webView.getEngine().executeScript("document.getElementById('redeem_code').value");

                                            // instanceof is false for null, so only a String code
                                            // reaches the analytics event and the redeem flow.
                                            if(code != null & code instanceof String) {
                                                AnalyticsManager.getInstance().manageData(AnalyticsData.userEnteredRedeemCode((String) code));
                                                restoreLicenseFromCode((String)code, eventTrigger);
                                            }
                                        }
                                    }
                                }, false);
                            }
                        }
                        //preventing default link click
                        NodeList links = document.getElementsByTagName("a");
                        for(int i = 0; i < links.getLength(); i++){
                            Element link = (Element) links.item(i);
                            EventTarget eventTarget = (EventTarget) link;
                            // Because && binds tighter than ||, a link qualifies if it has
                            // data-i18n, or if it has an id containing "back".
                            if(link.hasAttribute("data-i18n") || link.getAttribute("id") != null && link.getAttribute("id").contains("back")){
                                LogUtilityProvider.getInstance().log("Adding listener to link -> " + link.toString());

                                eventTarget.addEventListener("click", new EventListener() {
                                    @Override
                                    public void handleEvent(final Event event) {
                                        LogUtilityProvider.getInstance().logOffline("Tapped on link -> " + event.toString());
                                        // Stops the WebView from following the link, so each
                                        // qualifying link only runs the Java action chosen below.
                                        event.preventDefault();
                                        String linkName = link.getAttribute("data-i18n");
                                        String linkClass = link.getAttribute("class");
                                        String linkId = link.getAttribute("id");
                                        LogUtilityProvider.getInstance().log("Link -> " + linkName + " Class: " + linkClass + " Id: " + linkId);

                                        // In Stripe mode this handler does nothing for
                                        // already_purchased; the scripted click at the end of the
                                        // setup relies on the page itself handling it then.
                                        if (linkName != null && linkName.startsWith("already_purchased")) {
                                            if (!((ProUtilityDesktop) ProUtility.getInstance()).usingStripe()) {
                                                restoreLicense(false, eventTrigger);
                                            }
                                        } else if(linkId != null && linkId.contains("back")){
                                            AnalyticsManager.getInstance().manageData(AnalyticsData.userClosedPaywall(eventTrigger));
                                            Platform.runLater(() -> {
                                                webView.getEngine().executeScript("document.getElementById('loader').style.display = 'none';");
                                                closedByTappingInsideDialog = true;
                                            });
                                            closeDialog(false);
                                        } else if(linkId != null && linkId.contains("contact_us")){
                                            SystemUtility.getInstance().sendMailToSupport();
                                        }
                                    }
                                }, false);
                            }
                        }
                        // Inputs with data-i18n get change handlers that only report analytics; a
                        // free_trial_click input sends the selected plan as a free-trial click and
                        // starts no store operation.
                        NodeList inputs = document.getElementsByTagName("input");
                        for(int i = 0; i < inputs.getLength(); i++){
                            Element input = (Element) inputs.item(i);
                            EventTarget eventTarget = (EventTarget) input;
                            if(input.hasAttribute("data-i18n")){
                                LogUtilityProvider.getInstance().log("Adding listener to input -> " + input.toString());

                                eventTarget.addEventListener("change", new EventListener() {
                                    @Override
                                    public void handleEvent(final Event event) {
                                        LogUtilityProvider.getInstance().logOffline("Tapped on input -> " + event.toString());
                                        event.preventDefault();
                                        String inputName = input.getAttribute("data-i18n");
                                        String inputClass = input.getAttribute("class");
                                        String inputId = input.getAttribute("id");
                                        LogUtilityProvider.getInstance().log("Input -> " + inputName + " Class: " + inputClass + " Id: " + inputId);

                                        if (inputName != null && inputName.startsWith("free_trial_click")) {
                                            Object obj = webView.getEngine().executeScript("document.getElementById('selected-plan').value");
                                            LogUtilityProvider.getInstance().log("Tapped on free trial! currentprod->" + obj);
                                            if(obj != null){
                                                StoreProduct prodObj = ((ProUtilityDesktop) ProUtility.getInstance()).getStoreProductFromId((String) obj);
                                                if(prodObj != null){
                                                    AnalyticsManager.getInstance().manageData(AnalyticsData.userClickedOnFreeTrial(prodObj, eventTrigger));

                                                }
                                            }
                                        }
                                    }
                                }, false);
                            }
                        }

                        LogUtilityProvider.getInstance().log("Paywall listener ATTACHED!");

                        // Setup duration is now minus displayingTime; for example, listeners
                        // attached 2,300 ms after displayView began are reported as 2300.
                        AnalyticsManager.getInstance().manageData(AnalyticsData.paywallSetupSuccess((new Date().getTime() - displayingTime)));
                        // After onboarding, the delay since the onboarding was dismissed is
                        // reported and the stored dismiss time is then reset through
                        // DialogManager.
                        if(
                           eventTrigger != null &&
                           eventTrigger.equals(PaywallTriggerEvent.AFTER_ONBOARDING) &&
                           DialogManager.getInstance().getOnboardingDismissTime() != 0){

                            AnalyticsManager.getInstance().manageData(AnalyticsData.paywallShowingAfterOnboardingDelay((new Date().getTime() - DialogManager.getInstance().getOnboardingDismissTime())));
                            DialogManager.getInstance().resetOnBoardingDismissedTime();
                        }

                        // When Stripe is used and a redeem popup is due, the page's
                        // already_purchased element is clicked by script to open its redeem UI;
                        // the Java link handler ignores that click in Stripe mode.
                        if(ProUtility.getInstance().usingStripe() && ((ProUtilityDesktop) ProUtility.getInstance()).shouldShowRedeemCodePopup()){
                            LogUtilityProvider.getInstance().log("Paywall should show redeem popup");
                            webView.getEngine().executeScript("document.querySelector(\"[data-i18n='already_purchased']\").click();");
                        }

                    }),  0, 800, TimeUnit.MILLISECONDS);
                }
                // A failed load only records the flag and time; nothing retries, and the error is
                // reported when the dialog is hidden.
                if (newState == Worker.State.FAILED) {
                    LogUtilityProvider.getInstance().logOffline("Paywall FAILED TO LOAD!");
                    failedToLoadWebView = true;
                    loadingErrorTime = (new Date()).getTime();
                }
                LogUtilityProvider.getInstance().log("Paywall loading value -> " + newState + " doc was there?" + (webView.getEngine().getDocument() != null));
            }
        };


        // Creating a JFXPanel starts the JavaFX runtime, and disabling implicit exit keeps that
        // runtime alive after the paywall's scene goes away, so later displays can use
        // Platform.runLater again.
        jfxPanel = new JFXPanel();
        Platform.setImplicitExit(false);
        // The WebView must be created on the JavaFX thread; if load throws, the exception is
        // printed and the state listener is still added.
        Platform.runLater(() -> {
            webView = new WebView();
            Scene scene = new Scene(webView);
            jfxPanel.setScene(scene);
            try {
                webView.getEngine().load(ProUtility.getInstance().getPaywallParameters());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtilityProvider.getInstance().logOffline("loading url with params -> " + ProUtility.getInstance().getPaywallParameters());
            webView.getEngine().getLoadWorker().stateProperty().addListener(listenerWebView);
        });

        frame.setState(JFrame.NORMAL);
        // Uses the maximum window bounds (screen minus areas such as a taskbar) grown by 6 px left
        // and right and 2 px top and bottom; for example 1920x1040 at (0,0) becomes 1932x1044 at
        // (-6,-2).
        Rectangle screenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        screenBounds.grow(6, 2);

        // Application-modal and owned by the frame, so closeDialog can detect the paywall's own
        // frame as owner and dispose both.
        dialog = new JDialog(frame);
        dialog.setModal(true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setResizable(false);
        dialog.add(jfxPanel);
        dialog.getContentPane().setBackground(Color.white);
        dialog.setBounds(screenBounds);

        // When the dialog loses focus and is no longer visible, reports a recorded load error with
        // its delay (loadingErrorTime minus displayingTime) and, unless an in-page action closed
        // it, reports a user close and runs closeDialog to dispose the frame and drop the deeplink
        // listener.
        dialog.addWindowFocusListener(new WindowFocusListener() {
            @Override
            public void windowGainedFocus(WindowEvent e) {
                LogUtilityProvider.getInstance().logOffline("Dialog Focus Gained");
            }

            @Override
            public void windowLostFocus(WindowEvent e) {
                LogUtilityProvider.getInstance().logOffline("Paywall Focus Lost");
                if(!dialog.isVisible()){
                    LogUtilityProvider.getInstance().logOffline("Paywall is no more visible");
                    if(failedToLoadWebView){
                        AnalyticsManager.getInstance().manageData(AnalyticsData.errorWhileLoadingPaywall((loadingErrorTime - displayingTime)));
                    }
                    if(!closedByTappingInsideDialog){
                        // Paywall was closed without clicking anything.
                        AnalyticsManager.getInstance().manageData(AnalyticsData.userClosedPaywall(eventTrigger));
                        closeDialog(false);
                    }
                }
            }
        });
        dialog.setVisible(true);
    }


    /**
     * Width comes from the saved preference scaled by the screen resolution, capped at three
     * quarters of the usable screen width, with height two thirds of width; for example a
     * preference of 1000 at scale 1.5 gives 1500, capped to 1440 on a 1920-wide screen, so
     * 1440x960.
     */
    private Dimension computeFrameBounds() {
        // Retrieve user preference
        int width = UserPrefUtility.getSavedConfig().getPaywallWidth();

        Dimension screenSize = getToolkit().getScreenSize();
        Insets screenInsets = getToolkit().getScreenInsets(getGraphicsConfiguration());
        screenSize.width -= screenInsets.left + screenInsets.right;
        screenSize.height -= screenInsets.top + screenInsets.bottom;

        // Compute real paywall dimensions
        width = Math.min(3 * screenSize.width / 4, Math.round(width * SwingTools.getResolutionScale()));
        int height = width * 2 / 3;
        return new Dimension(width, height);
    }

    /**
     * Removes the deeplink listener at once, then on the Swing thread disposes the dialog and
     * frame; with bringHomeToFront it also raises the first other visible JFrame and the home
     * window. Only the post-checkout check passes true.
     */
    private void closeDialog(boolean bringHomeToFront) {

        ((ProUtilityDesktop) ProUtility.getInstance()).removeDeeplinkListener(this);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                Window window = dialog.getOwner();
                // The owner is the paywall's own frame, which is about to be disposed, so the
                // first other visible JFrame is taken as the window to raise instead; if none
                // exists the frame stays as the target.
                if(window == frame) {
                    for (Window win : Window.getWindows()) {
                        if(win instanceof JFrame && win != frame && win.isVisible())  {
                            window = win;
                            break;
                        }
                    }
                }
                dialog.dispose();
                frame.dispose();

                if (bringHomeToFront && window != null) {
                    UiUtility.bringToFront(window);
                    ((ProUtilityDesktop) ProUtility.getInstance()).bringHomeToFront();
                }
            }
        });
    }

    /**
     * Restores an existing purchase through the store: success hides the loader, marks the close
     * as in-page and closes the dialog; failure hides the loader and shows the no-purchase alert
     * when the message is the NOTHING_TO_RESTORE instance. force is passed to forceApiCall; it is
     * true after a Windows purchase and false from the already_purchased link.
     */
    private void restoreLicense(boolean force, PaywallTriggerEvent eventTrigger){
        Platform.runLater(() -> {
            webView.getEngine().executeScript("document.getElementById('loader').style.display = 'flex';");
        });
        StoreOperationData operationRestore = StoreOperationData.restoreLicense(new CompleterCallback() {
            @Override
            public void onComplete(String message) {
                Platform.runLater(() -> {
                    webView.getEngine().executeScript("document.getElementById('loader').style.display = 'none';");
                    closedByTappingInsideDialog = true;
                });
                closeDialog(false);
            }
        }, new CompleterCallback() {
            @Override
            public void onComplete(String message) {
                Platform.runLater(() -> {
                    if(message == NOTHING_TO_RESTORE){
                        webView.getEngine().executeScript("document.getElementById('alert-no-purchase-to-restore').style='block'");
                    }
                    webView.getEngine().executeScript("document.getElementById('loader').style.display = 'none';");
                });
            }
        });
        operationRestore.forceApiCall(force);
        if(!force && eventTrigger != null) { //NB LA FORCE SE E TRUE NON POSSIAMO CONOSCERE IL TRIGGER
            operationRestore.setPaywallTrigger(eventTrigger);
        }

        // manageStore runs on the calling thread here, unlike the purchase and redeem paths, which
        // delay it on a Timer.
        ProUtility.getInstance().manageStore(operationRestore);
    }

    /**
     * A null code means the check after a Stripe checkout: no page changes, a forced API call for
     * selectedStripeProductId, immediate execution, and on success closing with the home window
     * raised. A non-null code resets the page's redeem form, sends the code after 500 ms on a
     * Timer thread, and on failure shows the redeem error when the message is the
     * NOTHING_TO_RESTORE instance.
     */
    private void restoreLicenseFromCode(String code, PaywallTriggerEvent eventTrigger){
        boolean checkingSubAfterPurchase = code == null;
        if(!checkingSubAfterPurchase) {
            Platform.runLater(() -> {
                webView.getEngine().executeScript("window.resetRedeemForm()");
            });
        }
        StoreOperationData operationRestore = StoreOperationData.restoreLicense(new CompleterCallback() {
            @Override
            public void onComplete(String message) {
                if(!checkingSubAfterPurchase) {
                    Platform.runLater(() -> {
                        webView.getEngine().executeScript("document.getElementById('loader').style.display = 'none';");
                        closedByTappingInsideDialog = true;
                    });
                }
                closeDialog(checkingSubAfterPurchase);
            }
        }, new CompleterCallback() {
            @Override
            public void onComplete(String message) {
                if(!checkingSubAfterPurchase) {
                    Platform.runLater(() -> {
                        if (message == NOTHING_TO_RESTORE) {
                            webView.getEngine().executeScript("window.showRedeemError()");
                        }
                        webView.getEngine().executeScript("document.getElementById('loader').style.display = 'none';");
                    });
                }
            }
        });
        // The trigger is set even when null, which is what the THANK_YOU deeplink path passes.
        operationRestore.setPaywallTrigger(eventTrigger);
        if(checkingSubAfterPurchase){
            operationRestore.forceApiCall(true);
            operationRestore.setProduct(selectedStripeProductId);
            operationRestore.setRestoreCode(null);
        } else {
            operationRestore.setRestoreCode(code);
        }

        if(!checkingSubAfterPurchase) {
            new Timer().schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            ProUtility.getInstance().manageStore(operationRestore);
                        }
                    },
                    500);
        } else {
            ProUtility.getInstance().manageStore(operationRestore);
        }
    }

    /**
     * THANK_YOU runs the post-checkout subscription check, CHECKOUT_CLOSE raises the paywall's
     * frame again, and UNKNOWN is only logged.
     */
    @Override
    public void deeplinkReceived(DeepLinkEvent event) {
        switch (event.getType()){
            case THANK_YOU:
                LogUtilityProvider.getInstance().logOffline("Received deeplink thank you");
                restoreLicenseFromCode(null, null);
                break;
            case CHECKOUT_CLOSE:
                LogUtilityProvider.getInstance().logOffline("Received deeplink user exit from checkout");
                UiUtility.bringToFront(frame);
                break;
            case UNKNOWN:
                LogUtilityProvider.getInstance().logOffline("Received deeplink UNK. Nothing to do.");
                break;
        }
    }
}
