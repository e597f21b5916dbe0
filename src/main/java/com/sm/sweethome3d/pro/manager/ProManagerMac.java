/*
 * Connects the store logic to a native Swift library through SwiftBridgeLoader.
 * initLibForFirstTime turns the bridge's JSON reply into the license, product list and trial flag.
 * manageStore starts a purchase, a restore or a paywall, then polls the bridge's paywall status
 * every 500 ms on a new single-thread scheduler until a final result arrives. Each completed poll
 * updates storeLicense and invokes the callbacks carried by the StoreOperationData. getProLevel
 * and productIsProfessional classify subscriptions by whether their id appears in the config's
 * personal subscription ids.
 */
package com.sm.sweethome3d.pro.manager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sm.sweethome3d.SH3DBridge.SwiftBridgeLoader;
import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.dialogs.DialogManager;
import com.sm.sweethome3d.institutional.base.InstitutionalProvider;
import com.sm.sweethome3d.paywall.PaywallView;
import com.sm.sweethome3d.paywall.product.macos.StoreMacosResult;
import com.sm.sweethome3d.pro.base.StoreOperationData;
import com.sm.sweethome3d.pro.base.StoreProduct;
import com.sm.sweethome3d.pro.base.UserSubscription;
import com.sm.sweethome3d.pro.desktop.StoreLicense;
import com.sm.sweethome3d.utils.base.LocalConfigurationProvider;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.base.SystemUtility;
import com.sm.sweethome3d.utils.base.TestContants;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ProManagerMac extends ProManager {

    /**
     * Reset on each PRESENT_PAYWALL so the continue-pressed analytics event is sent at most once
     * per presentation.
     */
    private boolean inAppPaywallContinueEventSent = false;
    /**
     * Set while a login runs inside a paywall polling tick; any tick that sees it set returns
     * without reading the status.
     */
    private boolean tryingToLogin = false;

    @Override
    public void initLibForFirstTime(String message) {
        // A null or empty reply, or one containing the bridge's generic error marker, only marks
        // the status as aborted and leaves previously loaded products and license untouched.
        if (message == null || message.contains(SwiftBridgeLoader.GENERIC_ERROR) || message.isEmpty()) {
            this.currentStatus.abortOnError();
            LogUtilityProvider.getInstance().log("Received ERROR from bridge -> " + message);
        } else {
            LogUtilityProvider.getInstance().logOffline("Received message from bridge -> " + message);
            // Reads the monetization config, so setStoreInfo must have been called first.
            LogUtilityProvider.getInstance().logOffline("Searching for product ids -> " + this.storeMonetizationInfo.getStoreProductIds());

            try {
                // Any parsing or extraction exception is caught and also aborts the status. Steps
                // run in order, so a failure after the clear leaves the license already replaced
                // and the product list empty.
                StoreMacosResult businessProduct = new Gson().fromJson(message, StoreMacosResult.class);
                this.storeLicense = StoreLicense.fromMacos(businessProduct);
                this.storeProducts.clear();
                // Passes the configured product ids to the parsed result and replaces the whole
                // list with whatever it returns.
                this.storeProducts.addAll(businessProduct.getFetchedProducts(this.storeMonetizationInfo.getStoreProductIds()));
                this.canShowTrial = businessProduct.canShowTrial();
            } catch (Exception e) {
                LogUtilityProvider.getInstance().logOffline("Error with parsing swift message -> " + e.getMessage());
                e.printStackTrace();
                this.currentStatus.abortOnError();
            }
        }
    }

    @Override
    public void manageStore(StoreOperationData data) {
        // Does nothing when the Swift bridge is unsupported; no callback is invoked in that case.
        if (!SystemUtility.getInstance().macSupportedBySwiftBridge()) {
            return;
        }

        switch(data.operation) {
            case PURCHASE_PRODUCT:
                // Hands the product's linked id, the configured paywall name and the trigger event
                // name to the bridge.
                SwiftBridgeLoader.getInstance().libraryBridge.purchase(
                        data.purchasingProduct.getLinkedId(),
                        storeMonetizationInfo.getPaywallName(),
                        data.getPaywallTriggerEventName());

                // The task starts immediately and repeats every 500 ms until it shuts its own
                // scheduler down. Both result codes 1 and -1 end polling; whether the purchase
                // counts is then decided by isPro() == 1, not by the code. For example, a code of
                // -1 with isPro() == 1 still sets the license and calls the callback.
                ScheduledExecutorService service  = Executors.newScheduledThreadPool(1);
                service.scheduleAtFixedRate(() -> {
                    String result = SwiftBridgeLoader.getInstance().libraryBridge.getPaywallStatus();
                    // A null or empty status means the bridge has no result yet, so the tick does
                    // nothing.
                    if (result == null || result.isEmpty()) {
                        // waiting
                    } else {
                        JsonObject obj = JsonParser.parseString(result).getAsJsonObject();
                        int purchaseResult = obj.get("purchaseResult").getAsInt();

                        if (purchaseResult == 1 || purchaseResult == -1) {
                            System.out.println("Purchase completed!");
                            // Purchase completed!
                            service.shutdown();
                            // Stop-loading runs before the pro check, so the loading state ends on
                            // success and on failure alike.
                            data.callStopLoadingCallback();
                            if (SwiftBridgeLoader.getInstance().libraryBridge.isPro() == 1) {
                                this.storeLicense = StoreLicense.fromMacosPurchase();
                                data.callCallback();
                            } else {
                                // purchase error
                                AnalyticsManager.getInstance().manageData(AnalyticsData.errorWhilePurchasing());
                            }
                        } else {
                            System.out.println("LOOPING ON PURCHASE PRODUCT");
                            // purchasing is going on
                        }
                    }

                }, 0, 500, TimeUnit.MILLISECONDS);

                // Returns at once; the outcome arrives later on the scheduler thread.
                return;
            case RESTORE_LICENSE:
                SwiftBridgeLoader.getInstance().libraryBridge.restore();

                ScheduledExecutorService service2  = Executors.newScheduledThreadPool(1);
                service2.scheduleAtFixedRate(() -> {
                    String result = SwiftBridgeLoader.getInstance().libraryBridge.getPaywallStatus();
                    if (result == null || result.isEmpty()) {
                        // waiting
                    } else {
                        JsonObject obj = JsonParser.parseString(result).getAsJsonObject();
                        int restoreResult = obj.get("restoreResult").getAsInt();
                        if (restoreResult == 1 || restoreResult == -1) {
                            System.out.println("Restore completed!");
                            // Restore completed!
                            service2.shutdown();
                            // The busy dialog is shown and hidden only for requests without a
                            // callback; callers with a callback get their stop-loading calls
                            // instead.
                            if (!data.hasCallback()) {
                                DialogManager.getInstance().showDialog(false);
                            }
                            data.callStopLoadingCallback();
                            // A restore counts only when isPro() is 1 and the test flag for the
                            // app paywall is off; the license is built from that isPro value.
                            if (SwiftBridgeLoader.getInstance().libraryBridge.isPro() == 1 && !TestContants.TESTING_APP_PAYWALL) {
                                this.storeLicense = StoreLicense.fromMacosRestore(SwiftBridgeLoader.getInstance().libraryBridge.isPro());
                                data.callCallback();
                            } else {
                                // no subscription to restore
                                if (!data.hasCallback()) {
                                    DialogManager.getInstance().displayErrorOnRestore();
                                } else {
                                    // Callers with a callback receive a second stop-loading call
                                    // carrying the nothing-to-restore code.
                                    data.callStopLoadingCallback(PaywallView.NOTHING_TO_RESTORE);
                                }
                            }
                        }  else {
                            System.out.println("LOOPING ON RESTORE PRODUCT");
                            // restoring is going on
                        }
                    }

                }, 0, 500, TimeUnit.MILLISECONDS);

                // Runs on the calling thread right after polling is scheduled.
                if (!data.hasCallback()) {
                    DialogManager.getInstance().showDialog(true);
                }
                break;
            case PRESENT_PAYWALL:
                // Lets this presentation send its own continue-pressed event.
                this.inAppPaywallContinueEventSent = false;

                SwiftBridgeLoader.getInstance().libraryBridge.initPaywall();

                ScheduledExecutorService service3  = Executors.newScheduledThreadPool(1);
                service3.scheduleAtFixedRate(() -> {
                    String result = SwiftBridgeLoader.getInstance().libraryBridge.getPaywallStatus();
                    if (result == null || result.isEmpty()) {
                        // waiting
                    } else {
                        // Skips the tick entirely while a login is in progress.
                        if (tryingToLogin)
                            return;

                        // All seven keys are read on every non-empty tick, so the status JSON must
                        // carry each of them.
                        JsonObject obj = JsonParser.parseString(result).getAsJsonObject();
                        int restoreResult = obj.get("restoreResult").getAsInt();
                        int purchaseResult = obj.get("purchaseResult").getAsInt();
                        int closePaywall = obj.get("didClosePaywall").getAsInt();
                        String productId = obj.get("productId").getAsString();
                        String loginMail = obj.get("login_mail").getAsString();
                        String loginPass = obj.get("login_password").getAsString();
                        String linkTapped = obj.get("link_tapped").getAsString();

                        // Closing takes precedence over every other field: polling stops and only
                        // the close analytics event is sent, with no license change.
                        if (closePaywall == 1) {
                            service3.shutdown();
                            AnalyticsManager.getInstance().manageData(AnalyticsData.userClosedPaywall(data.paywallTriggerEvent));
                        } else {
                            // A non-empty product id means the user chose a product;
                            // getProductWithId returns null if that id was never loaded.
                            if (!productId.equals("") && !inAppPaywallContinueEventSent) {
                                this.inAppPaywallContinueEventSent = true;
                                AnalyticsManager.getInstance().manageData(AnalyticsData.paywallContinuePressed(getProductWithId(productId), data.paywallTriggerEvent));
                            }

                            // Re-initializes the paywall, then opens each institutional URL from
                            // the saved remote config whose keyword appears in the tapped link,
                            // ignoring case. A link containing both "student" and "teacher" opens
                            // two pages.
                            if (!linkTapped.isEmpty()) {
                                System.out.println("LINK TAPPED IN LOGIN -> "+linkTapped);
                                SwiftBridgeLoader.getInstance().libraryBridge.initPaywall();

                                if (linkTapped.toLowerCase().contains("student")) {
                                    SystemUtility.getInstance().openUrlInBrowser(LocalConfigurationProvider.getInstance().readSavedRemoteConfig().institutionalConfig.studUrl);
                                }

                                if (linkTapped.toLowerCase().contains("teacher")) {
                                    SystemUtility.getInstance().openUrlInBrowser(LocalConfigurationProvider.getInstance().readSavedRemoteConfig().institutionalConfig.teachUrl);
                                }

                                if (linkTapped.toLowerCase().contains("business")) {
                                    SystemUtility.getInstance().openUrlInBrowser(LocalConfigurationProvider.getInstance().readSavedRemoteConfig().institutionalConfig.busiUrl);
                                }
                            }

                            // Credentials take precedence over purchase and restore codes in the
                            // same tick. The login runs synchronously on the polling thread. On
                            // success the license is forced to pro, the paywall closes and polling
                            // stops. On failure the error text is shown in the paywall and polling
                            // continues.
                            if (!loginMail.isEmpty() && !loginPass.isEmpty()) {
                                tryingToLogin = true;

                                System.out.println("TRYING TO LOGIN -> "+loginMail);
                                SwiftBridgeLoader.getInstance().libraryBridge.initPaywall();
                                String error = InstitutionalProvider.getInstance().login(loginMail, loginPass, false);

                                if (InstitutionalProvider.getInstance().isLogged()) {
                                    // new sub
                                    this.storeLicense = StoreLicense.fromMacosRestore(1);
                                    SwiftBridgeLoader.getInstance().libraryBridge.closePaywall();
                                    service3.shutdown();
                                } else {
                                    System.out.println("ERROR ON LOGIN -> "+error);
                                    SwiftBridgeLoader.getInstance().libraryBridge.showError(error);
                                }

                                tryingToLogin = false;
                            } else if (restoreResult == 1 || purchaseResult == 1) {
                                // new sub
                                this.storeLicense = StoreLicense.fromMacosRestore(SwiftBridgeLoader.getInstance().libraryBridge.isPro());
                                // After a successful restore or purchase, the license is rebuilt
                                // from the bridge's isPro value, then the paywall closes and
                                // polling ends.
                                SwiftBridgeLoader.getInstance().libraryBridge.closePaywall();
                                service3.shutdown();
                            } else if (restoreResult == -1 || purchaseResult == -1)  {
                                // A -1 code marks a failure; only purchase failures are reported
                                // to analytics, and the paywall is re-initialized so polling can
                                // continue.
                                if (purchaseResult == -1) {
                                    AnalyticsManager.getInstance().manageData(AnalyticsData.errorWhilePurchasing());
                                }
                                SwiftBridgeLoader.getInstance().libraryBridge.initPaywall();
                            }  else {
                                System.out.println("LOOPING ON RESTORE/PURCHASE PRODUCT");
                                // purchasing is going on
                            }
                        }
                    }

                }, 0, 500, TimeUnit.MILLISECONDS);

                // Returns immediately; the paywall's outcome is handled on the scheduler thread.
                return;
            default:
                break;
        }
    }

    @Override
    public boolean isProFromLicense() {
        // Reads the stored license directly, so a license must have been set first.
        return getLicense().macosLicenseIsPro();
    }

    @Override
    public void getProSource() {
    }

    @Override
    public UserSubscription getProLevel() {
        // On the business paywall, an active subscription whose id is in the personal list returns
        // personal even if the license is pro. Otherwise, a pro license gives professional and
        // anything else gives free.
        String subIdPurchaseByUser = SwiftBridgeLoader.getInstance().libraryBridge.getActiveSubscription();

        if (usingBusinessPaywall()) {
            for (String personalSubId : storeMonetizationInfo.getPersonalSubIds(true)) {
                if (personalSubId.equals(subIdPurchaseByUser)) {
                    return UserSubscription.personal();
                }
            }
        }

        if (isProFromLicense()) {
            return UserSubscription.professional();
        }

        return UserSubscription.free();
    }

    @Override
    public String getPaywallNameForInappPaywall() {
        // Maps the configured paywall name to an in-app paywall identifier by substring checks in
        // a fixed order; the first match wins. A missing name or no match falls back to "control".
        // For example, a name containing "timeline_yearly" but none of the earlier substrings
        // yields "timeline".
        if (!this.storeMonetizationInfo.hasPaywallName()) {
            return "control";
        }

        if (this.storeMonetizationInfo.getPaywallName().contains("homeplanner")) {
            return "homeplanner";
        } else if (this.storeMonetizationInfo.getPaywallName().contains("planner5d")) {
            return "planner5d";
        } else if (this.storeMonetizationInfo.getPaywallName().contains("timeline_continue")) {
            return "timelineContinue";
        } else if (this.storeMonetizationInfo.getPaywallName().contains("timeline_yearly")) {
            return "timeline";
        }

        return "control";
    }

    @Override
    public boolean productIsProfessional(StoreProduct product) {
        // A product is professional unless its linked id is in the personal subscription list; for
        // example, an id found in that list returns false.
        for (String personalSubId : storeMonetizationInfo.getPersonalSubIds(true)) {
            if (personalSubId.equals(product.getLinkedId())) {
                return false;
            }
        }

        return true;
    }
}
