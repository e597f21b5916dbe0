/*
 * Handles licensing, purchases and product listing for the Windows desktop build. It uses either a
 * native store library loaded through JNA or a Stripe web flow, depending on the monetization
 * info. manageStore is the entry point: it loads the native library on demand and dispatches
 * restore, purchase or product-query operations. Native requests are asynchronous: each one is
 * fired, then a matching status getter is polled every 500 ms on its own single-thread scheduler
 * until the result arrives. Outcomes are written to the inherited storeLicense, storeProducts and
 * canShowTrial fields and to windowsUserProExtraCheck, and callers are notified through the
 * callbacks carried by StoreOperationData.
 */
package com.sm.sweethome3d.pro.manager;

import com.google.gson.Gson;
import com.sm.sweethome3d.analytics.base.AnalyticsCons;
import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.analytics.desktop.AnalyticsManagerDesktop;
import com.sm.sweethome3d.dialogs.DialogManager;
import com.sm.sweethome3d.dialogs.EmptySecondaryView;
import com.sm.sweethome3d.furnituremanager.base.ApiManagerConfig;
import com.sm.sweethome3d.paywall.PaywallView;
import com.sm.sweethome3d.paywall.product.stripe.UserSubResponse;
import com.sm.sweethome3d.paywall.product.windows.StoreWindowsCollectionSuccess;
import com.sm.sweethome3d.paywall.product.windows.StoreWindowsLicense;
import com.sm.sweethome3d.paywall.product.windows.StoreWindowsProduct;
import com.sm.sweethome3d.paywall.product.windows.StoreWindowsPurchaseError;
import com.sm.sweethome3d.paywall.product.windows.StoreWindowsPurchaseSuccess;
import com.sm.sweethome3d.pro.base.ProSource;
import com.sm.sweethome3d.pro.base.ProUtility;
import com.sm.sweethome3d.pro.base.StoreOperationData;
import com.sm.sweethome3d.pro.base.StoreProduct;
import com.sm.sweethome3d.pro.base.UserSubscription;
import com.sm.sweethome3d.pro.desktop.StoreLicense;
import com.sm.sweethome3d.remoteconfig.models.RemoteConfig;
import com.sm.sweethome3d.remoteconfig.monetization.MonetizationPaywallProduct;
import com.sm.sweethome3d.review.desktop.MyCallbackInterface;
import com.sm.sweethome3d.review.desktop.RequestReviewLibrary;
import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.base.TestContants;
import com.sm.sweethome3d.utils.desktop.DesktopHttpEvent;
import com.sm.sweethome3d.utils.desktop.DesktopHttpUtility;
import com.sm.sweethome3d.utils.desktop.HttpUtility;
import com.sm.sweethome3d.utils.desktop.StripeUtils;
import com.sm.sweethome3d.utils.desktop.models.RestoreUserResponse;
import com.sun.jna.Library;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Every native call in this class goes through nativeLibrary cast to RequestReviewLibrary, and
 * every result is read by polling rather than from the native callback.
 */
public class ProManagerWindows extends ProManager {
    /**
     * Stays null until manageStore loads it; the other methods cast and use it without a null
     * check, so they rely on manageStore having run first.
     */
    Library nativeLibrary;
    /**
     * Displayed by initLibForFirstTime while the first product query runs, and hidden again by
     * each path that finishes a product query.
     */
    EmptySecondaryView secondaryView = new EmptySecondaryView();
    /**
     * Cached value of "restored as pro from remote OR app is free for this user". It is passed to
     * windowsLicenseIsPro and short-circuits getProSource, and it is recomputed after every step
     * that can change either preference.
     */
    boolean windowsUserProExtraCheck = false;


    /**
     * Called from poller threads when a query ends, and from initLibForFirstTime once the first
     * init completes.
     */
    public void hideSecondaryView() {
        secondaryView.hideView();
    }

    @Override
    public void manageStore(final StoreOperationData toPerformOp) {
        // The load is retried on every call for as long as the field is still null.
        if (nativeLibrary == null){
            LogUtilityProvider.getInstance().logOffline("ProLib - Error while checking nativeLibrary == null...");
            try {
                nativeLibrary = RequestReviewLibrary.loadLibrary();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (nativeLibrary == null){
                return;
            }
        }

        try {
            // Operations not listed here fall to default and are ignored.
            switch (toPerformOp.operation) {
                case RESTORE_LICENSE:
                    restorePurchase(toPerformOp);
                    break;
                case PURCHASE_PRODUCT:
                    purchaseProduct(toPerformOp);
                    break;
                case GET_PRODUCTS:
                    queryProducts(toPerformOp);
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * This flag picks the Stripe branch in restorePurchase, purchaseProduct and queryProducts.
     */
    public boolean monetizedWithStripe() {
        return getStoreMonetizationInfo().shouldUseStripe();
    }

    /**
     * Tries, in order: the saved "restored from remote" flag, the remote-config force flag, the
     * restore endpoint keyed by the support user id, and then either Stripe or the native store.
     * Each shortcut that grants pro calls the callback and returns, so later sources are never
     * consulted.
     */
    private void restorePurchase(final StoreOperationData toPerformOp) {

        // Check here if user already restored
        if(!toPerformOp.forceApi) {
            AnalyticsManager.getInstance().manageData(AnalyticsData.restoreRequired());
            // TESTING_CALL_LIB_RESTORE disables both local shortcuts so the library path is
            // exercised.
            if (UserPrefUtility.hadUserBeenRestoredAsProFromRemote() && !TestContants.TESTING_CALL_LIB_RESTORE) {
                // Without a callback the request is dialog driven: showDialog(false) here matches
                // the showDialog(true) issued at the end of the native flow.
                if (!toPerformOp.hasCallback()) {
                    DialogManager.getInstance().showDialog(false);
                }
                toPerformOp.callCallback();
                return;
            }

            // Check here if the remote config forces pro
            if (UserPrefUtility.getSavedConfig().getForceRestorePro() && !TestContants.TESTING_CALL_LIB_RESTORE) {
                // The flag is persisted, so the next non-forced restore returns early through the
                // first shortcut.
                UserPrefUtility.flagUserAsRestoredAsProFromRemote();
                windowsUserProExtraCheck = UserPrefUtility.hadUserBeenRestoredAsProFromRemote() || UserPrefUtility.getAppIsFreeForUser();
                AnalyticsManager.getInstance().manageData(AnalyticsData.event(AnalyticsCons.MS_RESTORE_FORCED_PRO, null));
                if (!toPerformOp.hasCallback()) {
                    DialogManager.getInstance().showDialog(false);
                }
                toPerformOp.callCallback();
                return;
            }
        }

        // When this config is null, the endpoint step is skipped, and in Stripe mode the restore
        // returns below without calling any callback.
        ApiManagerConfig apiManagerConfig = UserPrefUtility.getSavedConfig().getApiManagerConfig();
        // Ask the restore endpoint whether this user id should be forced to pro
        if(apiManagerConfig != null && !StripeUtils.TESTING_STRIPE) {
            LogUtilityProvider.getInstance().log("Checking Userrestore from endpoint");

            // The endpoint receives only the support user id, under the key "id".
            HashMap<String, String> params = new HashMap<>();
            params.put("id", AnalyticsManager.getInstance().getUserIdForSupport());

            String response = HttpUtility.callEndpoint(apiManagerConfig, apiManagerConfig.getRestoreUrl(), params, null, 10, null);
            LogUtilityProvider.getInstance().log("Result from userIdRestore api -> " + response);
            // A null or empty response, or one that fails to parse, falls through to the Stripe or
            // native restore.
            if (response != null && !response.isEmpty()) {
                try {
                    // A Gson parse failure is caught by the catch below and printed, so the flow
                    // continues as if no forced restore existed.
                    RestoreUserResponse restoreUserResponse = new Gson().fromJson(response, RestoreUserResponse.class);
                    if (restoreUserResponse.shouldForceRestore()) {
                        // This information should be saved and always checked in future
                        UserPrefUtility.flagUserAsRestoredAsProFromRemote();
                        windowsUserProExtraCheck = UserPrefUtility.hadUserBeenRestoredAsProFromRemote() || UserPrefUtility.getAppIsFreeForUser();
                        AnalyticsManager.getInstance().manageData(AnalyticsData.event(AnalyticsCons.MS_RESTORE_FORCED_PRO_BY_ID, null));
                        if (!toPerformOp.hasCallback()) {
                            DialogManager.getInstance().showDialog(false);
                        }
                        toPerformOp.callCallback();
                        return;
                    } else {
                        LogUtilityProvider.getInstance().log("Result from userIdRestore -> " + restoreUserResponse.shouldForceRestore());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The Stripe branch never reaches the native library; every path inside it returns.
        if(monetizedWithStripe()){

            if(apiManagerConfig== null){
                return;
            }

            String userAddress = AnalyticsManager.getInstance().getUserIdForSupport();

            // Without a restore code, only the current subscription is checked. If the user is not
            // premium, nothing is called back and the method simply returns.
            if (toPerformOp.getRestoreCode() == null) {
                // check for active subscription
                LogUtilityProvider.getInstance().log("Checking stripe restore after purchase");
                UserSubResponse userSubResponse = StripeUtils.checkUserSub(apiManagerConfig, userAddress);
                // When the operation carries a product, this restore is treated as the completion
                // of a purchase, so purchase-success analytics are sent with the paywall name.
                if(userSubResponse.isPremium()){
                    if (toPerformOp.hasProduct()) {
                        AnalyticsData data = AnalyticsData.purchasedWithSuccess(toPerformOp, storeMonetizationInfo.getPaywallName());
                        AnalyticsManager.getInstance().manageData(data);
                    }
                    toPerformOp.callStopLoadingCallback();
                    toPerformOp.callCallback();
                    LogUtilityProvider.getInstance().log("Premium from stripe license!");
                    // Replaces storeLicense with a synthetic premium license built from the Stripe
                    // result, not from the store.
                    initLicenseWithStripe(true);
                }

            } else {
                // With a restore code, the code is redeemed against the backend together with the
                // support user id, and wasSuccess decides the outcome.
                if (StripeUtils.restorePurchase(apiManagerConfig,
                        AnalyticsManager.getInstance().getUserIdForSupport(), toPerformOp.getRestoreCode()).wasSuccess()) {
                    // user has pro
                    // save user as being premium
                    LogUtilityProvider.getInstance().log("User pro based on restore code");


                    AnalyticsManager.getInstance().manageData(AnalyticsData.redeemCodeCompleted());
                    initLicenseWithStripe(true);

                    // Recomputed so isProFromLicense uses current preferences, although this path
                    // itself does not change them.
                    windowsUserProExtraCheck = UserPrefUtility.hadUserBeenRestoredAsProFromRemote() || UserPrefUtility.getAppIsFreeForUser();
                    toPerformOp.callCallback();
                    return;
                } else {
                    // user doesn't have pro
                    // Show dialog User is not pro!
                    LogUtilityProvider.getInstance().log("User NOT pro from stripe");

                    AnalyticsManager.getInstance().manageData(AnalyticsData.redeemCodeWrong());
                    if (!toPerformOp.hasCallback()) {
                        DialogManager.getInstance().showDialog(false);
                        DialogManager.getInstance().displayErrorOnRestore();
                    } else {
                        // Callback-driven callers get NOTHING_TO_RESTORE so the paywall can show
                        // why loading stopped.
                        toPerformOp.callStopLoadingCallback(PaywallView.NOTHING_TO_RESTORE);

                    }
                    return;
                }
            }
            return;
        }

        ((RequestReviewLibrary) nativeLibrary).restoreLicense(new MyCallbackInterface() {
            public void invoke(String result, boolean flag) {
                LogUtilityProvider.getInstance().log("Result from RESTORE_LICENSE license here -> "+result);
            }
        });

        Runnable runnable = null;

        // A new single-thread scheduler is created for each restore; it is shut down from inside
        // the runnable once data arrives.
        ScheduledExecutorService service = Executors
                .newScheduledThreadPool(1);


        runnable = () -> {
            // licenseStatus(false) reads the pending result. After the data arrives, the same
            // getter is called once with true and its return value is ignored, as in every poller
            // here.
            String data = ((RequestReviewLibrary) nativeLibrary).licenseStatus(false);
            // Results are matched by substring: "HAS_DATA" marks completion, then "error" is
            // tested before "license_active", so a payload containing both is handled as an error.
            if (data.contains("HAS_DATA")){
                System.out.println("License query completed!");
                // shutdown lets the current run finish but prevents further ticks, so this block
                // runs at most once.
                service.shutdown();
                ((RequestReviewLibrary) nativeLibrary).licenseStatus(true);
                if (data.contains("error")){
                    if (!toPerformOp.hasCallback()) {
                        DialogManager.getInstance().showDialog(false);
                    }
                    toPerformOp.callStopLoadingCallback();
                    LogUtilityProvider.getInstance().log("ERROR in c# -> "+data);
                }  else {

                    if (data.contains("license_active")){
                        // The whole status string is parsed as StoreWindowsLicense JSON and stored
                        // in storeLicense.
                        initLicense(data);

                        windowsUserProExtraCheck = UserPrefUtility.hadUserBeenRestoredAsProFromRemote() || UserPrefUtility.getAppIsFreeForUser();
                        // A pro license continues into launchPurchaseIdStatus, which ends in
                        // launchCollectionIdStatus; that is where the callback is finally invoked.
                        if (storeLicense != null && storeLicense.windowsLicenseIsPro(windowsUserProExtraCheck)) {
                            // Check purchase ids status from here.
                            launchPurchaseIdStatus(toPerformOp);
                        } else {
                            // No purchase found show dialog
                            if (!toPerformOp.hasCallback()) {
                                DialogManager.getInstance().showDialog(false);
                                DialogManager.getInstance().displayErrorOnRestore();
                            }else {
                                toPerformOp.callStopLoadingCallback(PaywallView.NOTHING_TO_RESTORE);
                            }
                        }

                    } else {
                        if (!toPerformOp.hasCallback()) {
                            DialogManager.getInstance().showDialog(false);
                            DialogManager.getInstance().displayErrorOnRestore();
                        } else {
                            toPerformOp.callStopLoadingCallback(PaywallView.NOTHING_TO_RESTORE);
                        }
                    }
                }
            } else {
                // Printed on every 500 ms tick until the native side reports HAS_DATA; this poller
                // has no timeout.
                System.out.println("LOOPING ON PURCHASE PRODUCT");
            }
        };
        // Initial delay 0, so the first status read happens immediately.
        service.scheduleAtFixedRate(runnable, 0, 500, TimeUnit.MILLISECONDS);


        // In dialog mode the loading dialog is opened here, after polling has started; each
        // terminal branch above closes it with showDialog(false).
        if (!toPerformOp.hasCallback()) {
            DialogManager.getInstance().showDialog(true);
        }
    }

    /**
     * In Stripe mode no purchase result is awaited: checkout is opened and loading stops. The
     * callback fires only if the user is already premium. In native mode the result is polled
     * through purchaseStatus.
     */
    public void purchaseProduct(StoreOperationData toPerformOp) {
        if(monetizedWithStripe()){
            // The checkout needs the linked product id and the price id from the native product
            // that StripeUtils fetched.
            String productId = toPerformOp.purchasingProduct.getLinkedId();
            String priceId = toPerformOp.purchasingProduct.getNativeProduct().getPriceId();
            ApiManagerConfig apiManagerConfig = UserPrefUtility.getSavedConfig().getApiManagerConfig();
            String userAddress = AnalyticsManager.getInstance().getUserIdForSupport();

            if(apiManagerConfig==null){
                AnalyticsManager.getInstance().manageData(AnalyticsData.noStripeConfigFound());
                LogUtilityProvider.getInstance().log("No config found for stripe flow");
               toPerformOp.callStopLoadingCallback();
                return;
            }

            // Skip checkout if the user already has an active subscription
            UserSubResponse userSubResponse = StripeUtils.checkUserSub(apiManagerConfig, userAddress);
            // TESTING_STRIPE forces checkout even for users who are already premium.
            if(userSubResponse.isPremium() && !StripeUtils.TESTING_STRIPE) {
                AnalyticsManager.getInstance().manageData(AnalyticsData.userAlreadyProSkippingPurchase());
                initLicenseWithStripe(true);
                toPerformOp.callStopLoadingCallback();
                toPerformOp.callCallback();
                return;
            }

            // Open checkout page

            StripeUtils.openPurchaseUrl(apiManagerConfig, userAddress, productId, priceId);
            // Only stop-loading is called after opening checkout; the success callback is not
            // invoked on this path.
            toPerformOp.callStopLoadingCallback();


            return;
        }


        ((RequestReviewLibrary) nativeLibrary).purchaseProduct(toPerformOp.purchasingProduct.getLinkedId(),new MyCallbackInterface() {
            @Override
            public void invoke(String s, boolean b) {
                LogUtilityProvider.getInstance().log("Result from PURCHASE_PRODUCT here -> "+s);
            }
        });

        Runnable runnable = null;

        ScheduledExecutorService service = Executors
                .newScheduledThreadPool(1);

        runnable = () -> {
            String data = ((RequestReviewLibrary) nativeLibrary).purchaseStatus(false);
            if (data.contains("HAS_DATA")){
                LogUtilityProvider.getInstance().log("PURCHASE TERMINATED -> "+data);
                service.shutdown();
                ((RequestReviewLibrary) nativeLibrary).purchaseStatus(true);
                // Stop-loading is called for every completed outcome before the payload is
                // inspected.
                toPerformOp.callStopLoadingCallback();
                // An error payload is parsed as StoreWindowsPurchaseError. isCancelError separates
                // user cancellation from failures for analytics, and neither case calls the
                // callback.
                if (data.contains("error")) {
                    LogUtilityProvider.getInstance().log("ERROR in c# -> " + data);

                    StoreWindowsPurchaseError errorReason = new Gson().fromJson(data, StoreWindowsPurchaseError.class);
                    if (errorReason.isCancelError()) {
                        AnalyticsManager.getInstance().manageData(AnalyticsData.purchaseCancelled(toPerformOp, errorReason.getPurchaseCancelReason()));
                    } else {
                        AnalyticsManager.getInstance().manageData(AnalyticsData.purchaseErrorDll(toPerformOp, errorReason.getPurchaseErrorReason()));
                    }
                    return;
                } else if (data.contains("success")) {
                    AnalyticsData analyticsData = AnalyticsData.purchasedWithSuccess(toPerformOp, storeMonetizationInfo.getPaywallName());
                    AnalyticsManager.getInstance().manageData(analyticsData);
                    DesktopHttpUtility.sendCustomDataToBackend(DesktopHttpEvent.forPurchaseSuccess(analyticsData, AnalyticsManager.getInstance().getUserIdForSupport(), ((AnalyticsManagerDesktop)AnalyticsManager.getInstance()).getUserAddress()), false);
                }
                // "alreadypurchased" also triggers the callback, but without the success
                // analytics. A payload with neither word only stops loading.
                if (data.contains("success") || data.contains("alreadypurchased")) {
                    toPerformOp.callCallback();
                }
            } else {
                System.out.println("LOOPING ON PURCHASE PRODUCT");
            }
        };

        service.scheduleAtFixedRate(runnable, 0, 500, TimeUnit.MILLISECONDS);
    }

    /**
     * Only one query runs at a time: the queringProducts flag is set when a query starts and must
     * be cleared on every exit path, otherwise later queries are refused here.
     */
    public void queryProducts(final StoreOperationData toPerformOp){

        if (currentStatus.isQueringProducts()){
            LogUtilityProvider.getInstance().logOffline("Already quering store products. Not lanching again...");
            return;
        }

        // Query the license status from the native library first.

        if(monetizedWithStripe()==true){
            currentStatus.queringProducts(true);
            ((RequestReviewLibrary) nativeLibrary).restoreLicense(new MyCallbackInterface() {
                public void invoke(String result, boolean flag) {
                    LogUtilityProvider.getInstance().log("Result from RESTORE_LICENSE license here -> "+result);
                }
            });

            Runnable runnable = null;

            ScheduledExecutorService service = Executors
                    .newScheduledThreadPool(1);


            runnable = () -> {
                String data = ((RequestReviewLibrary) nativeLibrary).licenseStatus(false);
                if (data.contains("HAS_DATA")){
                    System.out.println("License query completed!");
                    service.shutdown();
                    ((RequestReviewLibrary) nativeLibrary).licenseStatus(true);
                    if (data.contains("error")){
                        // A native error is not surfaced; the Stripe flow is used instead.
                        startStripeApi(toPerformOp);
                    }  else {

                        if (data.contains("license_active")){
                            initLicense(data);

                            windowsUserProExtraCheck = UserPrefUtility.hadUserBeenRestoredAsProFromRemote() || UserPrefUtility.getAppIsFreeForUser();
                            if (storeLicense != null && storeLicense.windowsLicenseIsPro(windowsUserProExtraCheck)) {
                                LogUtilityProvider.getInstance().log("User pro from microsoft license, stripe to true");

                                // TESTING_STRIPE still runs the Stripe API for store-pro users, so
                                // the test path covers product fetching.
                                if(StripeUtils.TESTING_STRIPE){
                                    startStripeApi(toPerformOp);
                                }else{
                                    // Overwrites the license just parsed from the store with a
                                    // synthetic premium license.
                                    initLicenseWithStripe(true);
                                }

                                hideSecondaryView();

                                toPerformOp.callStopLoadingCallback();
                                // This branch ends the query itself; every other branch relies on
                                // startStripeApi to clear the flag and stop loading.
                                currentStatus.queringProducts(false);
                            } else {
                                LogUtilityProvider.getInstance().log("Windows license found, not pro, starting stripe");
                                startStripeApi(toPerformOp);
                            }

                        } else {
                            startStripeApi(toPerformOp);
                        }
                    }
                } else {
                    System.out.println("LOOPING ON STRIPE LICENSE");
                }
            };

            service.scheduleAtFixedRate(runnable, 0, 500, TimeUnit.MILLISECONDS);





            return;
        }
        // Native mode sends all configured ids as one joined string. For example, ids "a", "b" and
        // "c" become "a_:,:_b_:,:_c". An empty id list sends an empty string.
        String identifiers = "";
        String separator = "_:,:_";

        List<MonetizationPaywallProduct> monetizationPaywallProducts = storeMonetizationInfo.getStoreProductIds();
        for (int i = 0; i < monetizationPaywallProducts.size(); i++) {
            if (i != 0) {
                identifiers = identifiers + separator;
            }
            MonetizationPaywallProduct storeProductId = monetizationPaywallProducts.get(i);
            identifiers = identifiers + storeProductId.getId();
        }

        // Passed product identifiers here
        LogUtilityProvider.getInstance().log("Quering windows products -> " + identifiers);

        // The flag is set before the poller starts, so a second queryProducts call during polling
        // returns at the guard above.
        currentStatus.queringProducts(true);

        Runnable runnable = null;

        ScheduledExecutorService service = Executors
                .newScheduledThreadPool(1);


        runnable = () -> {
            // Unlike the other pollers, completion here is any non-empty string rather than
            // "HAS_DATA".
            String data = ((RequestReviewLibrary) nativeLibrary).productsStatus(false);
            if (!data.isEmpty()){
                service.shutdown();
                hideSecondaryView();
                ((RequestReviewLibrary) nativeLibrary).productsStatus(true);
                toPerformOp.callStopLoadingCallback();
                // This poller checks uppercase "ERROR", while the other pollers look for lowercase
                // "error".
                if (data.contains("ERROR")){
                    LogUtilityProvider.getInstance().log("ERROR in c# -> "+data);
                    currentStatus.queringProducts(false);
                }  else {

                    try{

                        // The list is cleared before parsing, so a parse failure leaves it empty
                        // or partly filled.
                        storeProducts.clear();

                        // Result holds the license json and the products json

                        String[] split = data.split(ProManager.JSON_SEPARATOR);

                        String rawLicenseJson = split[0];
                        String rawProductsJson = split[1];

                        LogUtilityProvider.getInstance().log("License data -> " + rawLicenseJson);
                        initLicense(rawLicenseJson);


                        // The products part is split again on JSON_ITEM_SEPARATOR into one JSON
                        // object per product.
                        String[] splitFirst = rawProductsJson.split(ProManager.JSON_ITEM_SEPARATOR);

                        for (int i = 0; i < splitFirst.length; i++) {

                            LogUtilityProvider.getInstance().log("Product rawJson -> " + splitFirst[i]);

                            StoreWindowsProduct windowsParsedProduct = new Gson().fromJson(splitFirst[i], StoreWindowsProduct.class);

                            // Only store products whose id equals a configured paywall id are
                            // kept, each paired with its config entry. Unconfigured products are
                            // dropped, and a duplicated config id adds the product twice.
                            for (int idIndex = 0; idIndex < monetizationPaywallProducts.size(); idIndex++) {
                                MonetizationPaywallProduct productId = monetizationPaywallProducts.get(idIndex);


                                if (productId.getId().equals(windowsParsedProduct.getId())) {
                                    storeProducts.add(StoreProduct.fromWindowsProduct(windowsParsedProduct,productId));
                                }
                            }
                        }

                        // If any product that originally had a free trial no longer has one, don't show free trial switch
                        canShowTrial = true;
                        for (StoreProduct storeProduct : storeProducts) {
                            if (!storeProduct.hasFreeTrial()) {
                                if (storeProduct.getOriginalFreeTrial()) {
                                    canShowTrial = false;
                                }
                            }
                        }

                        LogUtilityProvider.getInstance().log("Product parsed -> " + storeProducts.toString());
                        // Runs only after storeLicense has been set from this payload, because it
                        // reads the active subscriptions of that license.
                        checkActiveUserSubsOrCancelPersonal();



                    }catch (Exception e){
                        LogUtilityProvider.getInstance().log("Error with parsing -> " + e.getMessage());
                        LogUtilityProvider.getInstance().log("Error with parsing cause -> " + e.getCause());
                    }


                    // The flag is cleared even after a parse error, so a retry is possible.
                    currentStatus.queringProducts(false);

                }
            } else {
                // Empty results keep polling until currentStatus reports the first-init timeout;
                // then the view is hidden and the query flag cleared, and no callback is invoked.
                if (currentStatus.firstInitTimeout()){
                    service.shutdown();
                    hideSecondaryView();
                    currentStatus.queringProducts(false);
                    LogUtilityProvider.getInstance().log("No products found for store. Timeout reached!");
                }
            }
        };

        // The poller is started before the native request is sent, so its first ticks read an
        // empty status and keep waiting.
        service.scheduleAtFixedRate(runnable, 0, 500, TimeUnit.MILLISECONDS);


        ((RequestReviewLibrary) nativeLibrary).getStoreProducts(identifiers,separator,new MyCallbackInterface() {
            @Override
            public void invoke(String s, boolean b) {
                LogUtilityProvider.getInstance().log("C# GET_PRODUCTS -> "+s);
            }
        });
    }


    /**
     * Runs on a new thread: it gets a Windows token, asks the native library for the purchase id
     * and polls purchaseIdStatus. An empty token or an error result continues with UNK_WINDOWS_ID,
     * so restore still reaches launchCollectionIdStatus and its callback.
     */
    public void launchPurchaseIdStatus(StoreOperationData toPerformOp) {

        Thread th = new Thread(new Runnable() {
            public void run() {
                String fileSignature = DesktopHttpUtility.getWindowsToken(true);
                if (fileSignature.isEmpty()) {
                    // Continue with an unknown purchase id
                    launchCollectionIdStatus(toPerformOp, AnalyticsCons.UNK_WINDOWS_ID);
                    return;
                }

                ((RequestReviewLibrary) nativeLibrary).getPurchaseId(fileSignature, new MyCallbackInterface() {
                    public void invoke(String result, boolean flag) {
                        LogUtilityProvider.getInstance().log("Callback from c# received -> " + result);
                    }
                });

                Runnable runnable = null;
                ScheduledExecutorService service = Executors.newScheduledThreadPool(1);


                runnable = () -> {
                    String data = ((RequestReviewLibrary) nativeLibrary).purchaseIdStatus(false);
                    if (data.contains("HAS_DATA")) {
                        LogUtilityProvider.getInstance().log("PURCHASE ID TERMINATED -> " + data);
                        service.shutdown();
                        ((RequestReviewLibrary) nativeLibrary).purchaseIdStatus(true);

                        if (data.contains("error")) {
                            launchCollectionIdStatus(toPerformOp, AnalyticsCons.UNK_WINDOWS_ID);
                        }
                        
                            if (data.contains("success")){
                                // Only the purchaseId field of the success payload is used; it is
                                // forwarded to the collection-id lookup.
                                StoreWindowsPurchaseSuccess store = new Gson().fromJson(data, StoreWindowsPurchaseSuccess.class);
                                launchCollectionIdStatus(toPerformOp, store.purchaseId);
                            }
                        }
                    };

        service.scheduleAtFixedRate(runnable,0,500,TimeUnit.MILLISECONDS);                    
            }
        });
        th.start();
        }

    /**
     * When the license has several active subscriptions, the business paywall is in use and one of
     * them is personal, the personal one is sent to the backend for cancellation. The purchase id
     * needed for that is fetched from the native library on a separate thread.
     */
    public void checkActiveUserSubsOrCancelPersonal() {

        // Without a license there is nothing to inspect; the method returns before touching
        // storeLicense.
        if (!licenseFound()){
            LogUtilityProvider.getInstance().log("No license found for cancel license b2b!");
            return;
        }

        // Builds a log line listing every active subscription key, separated by spaces.
        String logData = "User has multiple subs? ";
        for (String key : storeLicense.getActiveWindowsSubs()) {
            logData += " "+key;
        }
        LogUtilityProvider.getInstance().log(logData);

        // All three conditions must hold. A single active subscription, a non-business paywall, or
        // no personal match leaves the subscriptions untouched.
        boolean needToCancelPersonal = getLicense().hasMultipleActiveSubs() && usingBusinessPaywall() && !getUserPersonalSubIdIfAny().isEmpty();
        if(needToCancelPersonal){
            LogUtilityProvider.getInstance().log("Should cancel: "+getUserPersonalSubIdIfAny());
            //Finally cancel personal sub

            Thread th = new Thread(new Runnable() {
                public void run() {

                    // Without a token no purchase id can be fetched, so cancellation is abandoned
                    // silently.
                    String fileSignature = DesktopHttpUtility.getWindowsToken(true);
                    if (fileSignature.isEmpty()) {
                        return;
                    }

                    ((RequestReviewLibrary) nativeLibrary).getPurchaseId(fileSignature, new MyCallbackInterface() {
                        public void invoke(String result, boolean flag) {
                            LogUtilityProvider.getInstance().log("Callback from c# received -> " + result);
                        }
                    });

                    Runnable runnable = null;
                    ScheduledExecutorService service = Executors.newScheduledThreadPool(1);


                    runnable = () -> {
                        String data = ((RequestReviewLibrary) nativeLibrary).purchaseIdStatus(false);
                        if (data.contains("HAS_DATA")) {
                            LogUtilityProvider.getInstance().log("PURCHASE ID TERMINATED -> " + data);
                            service.shutdown();
                            ((RequestReviewLibrary) nativeLibrary).purchaseIdStatus(true);

                            // An error payload is only logged; no cancellation request is sent.
                            if (data.contains("error")) {
                                LogUtilityProvider.getInstance().log("Error while getting purchaseid from dll");
                            }

                            if (data.contains("success")) {
                                StoreWindowsPurchaseSuccess store = new Gson().fromJson(data, StoreWindowsPurchaseSuccess.class);
                                // Sends the purchase id, the personal subscription id, the support
                                // user id and the store app id to the backend.
                                DesktopHttpUtility.sendWindowsSubCancellingRequestToBackend(store.purchaseId, getUserPersonalSubIdIfAny(), AnalyticsManager.getInstance().getUserIdForSupport(), "YOUR_STORE_APP_ID");
                            }
                        }
                    };

                    service.scheduleAtFixedRate(runnable, 0, 500, TimeUnit.MILLISECONDS);
                }
            });
            th.start();

        }
    }

    /**
     * Returns the configured personal id, not the subscription key, of the first active
     * subscription whose key contains that id. For example, key "abc-p1" with personal id "p1"
     * returns "p1". It returns "" when nothing matches.
     */
    private String getUserPersonalSubIdIfAny() {
        for (String key : getLicense().getActiveWindowsSubs()) {
            // The personal id list is fetched again for each active key.
            List<String> personalIds = storeMonetizationInfo.getPersonalSubIds(false);
            for (String personalId : personalIds) {
                if(key.contains(personalId)){
                    return personalId;
                }
            }
        }
        return "";
    }

    /**
     * Returns the first active subscription key that contains none of the personal ids, and
     * returns the key itself. For example, keys "abc-p1" and "abc-x" with personal id "p1" give
     * "abc-x". It returns "" when every key is personal.
     */
    private String getUserProfessionalSubIfAny() {
        for (String key : getLicense().getActiveWindowsSubs()) {
            List<String> personalIds = storeMonetizationInfo.getPersonalSubIds(false);
            boolean isPro = false;
            for (String personalId : personalIds) {
                if(key.contains(personalId)){
                    isPro = true;
                }
            }

            if(!isPro){
                return key;
            }
        }
        return "";
    }

/**
 * Re-runs the personal-cancel check, then on a new thread fetches the collection id and records
 * restore-success analytics. The analytics note which of the two ids was fetched and which is
 * unknown. The ids are sent to the backend and the operation's callback is invoked.
 */
public void launchCollectionIdStatus(StoreOperationData toPerformOp, String purchaseId) {

    checkActiveUserSubsOrCancelPersonal();
    Thread th = new Thread(new Runnable() {
        public void run() {
            String fileSignature = DesktopHttpUtility.getWindowsToken(false);
            // With no token, the callback fires at once. The ids are sent to the backend only when
            // a real purchase id is known, paired with an unknown collection id.
            if (fileSignature.isEmpty()) {
                // return toPerformOp callback in case of error
                if (purchaseId.equals(AnalyticsCons.UNK_WINDOWS_ID)) {
                    logForRestoreLicenseSuccess(toPerformOp, AnalyticsCons.UNK_WINDOWS_ID, AnalyticsCons.UNK_WINDOWS_ID);
                } else {
                    logForRestoreLicenseSuccess(toPerformOp, AnalyticsCons.FETCHED_WINDOWS_ID, AnalyticsCons.UNK_WINDOWS_ID);
                    sendIdsToServer(purchaseId, AnalyticsCons.UNK_WINDOWS_ID);
                }
                toPerformOp.callCallback();
                return;
            }

            ((RequestReviewLibrary) nativeLibrary).getCollectionId(fileSignature, new MyCallbackInterface() {
                public void invoke(String result, boolean flag) {
                    LogUtilityProvider.getInstance().log("Callback from c# received -> " + result);
                }
            });

            Runnable runnable = null;
            ScheduledExecutorService service = Executors.newScheduledThreadPool(1);


            runnable = () -> {
                String data = ((RequestReviewLibrary) nativeLibrary).collectionIdStatus(false);
                if (data.contains("HAS_DATA")){
                    LogUtilityProvider.getInstance().log("COLLECTIONS ID TERMINATED -> "+data);
                    service.shutdown();
                    ((RequestReviewLibrary) nativeLibrary).collectionIdStatus(true);
                    // Same handling as the missing-token case: the analytics tag depends on
                    // whether the purchase id is known, and the backend is contacted only if it
                    // is.
                    if (data.contains("error")){
                        if (purchaseId.equals(AnalyticsCons.UNK_WINDOWS_ID)) {
                            logForRestoreLicenseSuccess(toPerformOp, AnalyticsCons.UNK_WINDOWS_ID, AnalyticsCons.UNK_WINDOWS_ID);
                        } else {
                            logForRestoreLicenseSuccess(toPerformOp, AnalyticsCons.FETCHED_WINDOWS_ID, AnalyticsCons.UNK_WINDOWS_ID);
                            sendIdsToServer(purchaseId, AnalyticsCons.UNK_WINDOWS_ID);
                        }
                    } else if (data.contains("success")) {
                        // Only the collectionId field of the success payload is used.
                        StoreWindowsCollectionSuccess store = new Gson().fromJson(data, StoreWindowsCollectionSuccess.class);
                        String collectionId = store.collectionId;
                        if (purchaseId.equals(AnalyticsCons.UNK_WINDOWS_ID)) {
                            logForRestoreLicenseSuccess(toPerformOp, AnalyticsCons.UNK_WINDOWS_ID, AnalyticsCons.FETCHED_WINDOWS_ID);
                        } else {
                            logForRestoreLicenseSuccess(toPerformOp, AnalyticsCons.FETCHED_WINDOWS_ID, AnalyticsCons.FETCHED_WINDOWS_ID);
                        }
                        // On success the ids are sent even when the purchase id is UNK_WINDOWS_ID.
                        sendIdsToServer(purchaseId, collectionId);
                    }
                    // The callback runs after either an error or a success payload. A payload
                    // containing neither word shuts the poller down without calling back.
                    toPerformOp.callCallback();
                }
            };

            service.scheduleAtFixedRate(runnable,0,500,TimeUnit.MILLISECONDS);
        }
    });
    th.start();
    }

    private void logForRestoreLicenseSuccess(StoreOperationData toPerformOp, String purchaseId, String collectionId) {
        // Packages the operation and the two id states into one restored-license analytics event.
        AnalyticsData restoredLicenseSuccess = AnalyticsData.restoredLicenseSuccess(toPerformOp, purchaseId, collectionId);
        AnalyticsManager.getInstance().manageData(restoredLicenseSuccess);
    }

    private void sendIdsToServer(String purchaseId, String collectionId) {
        // Posts both ids with the support user id and the store app id string.
        DesktopHttpUtility.sendWindowsTokenToBackend(purchaseId, collectionId, AnalyticsManager.getInstance().getUserIdForSupport(), "YOUR_STORE_APP_ID");
    }


    private void initLicense(String data){
        // The string must be StoreWindowsLicense JSON; Gson throws on malformed input, and only
        // the queryProducts caller wraps this call in a try.
        storeLicense = StoreLicense.fromWindows(new Gson().fromJson(data, StoreWindowsLicense.class));
    }

    private void initLicenseWithStripe(boolean isPremiumLicense) {
        // Builds a store-shaped license whose only input is the premium flag, so the rest of the
        // class can check pro status the same way for both sources.
        storeLicense = StoreLicense.fromWindows(StoreWindowsLicense.fromStripe(isPremiumLicense));
    }

    /**
     * Runs synchronously on the caller's thread, usually a poller. It sets storeLicense and the
     * trial flag from the subscription check, then replaces storeProducts with the Stripe products
     * for the configured ids.
     */
    private void startStripeApi(StoreOperationData toPerformOp) {
        ApiManagerConfig apiManagerConfig = UserPrefUtility.getSavedConfig().getApiManagerConfig();
        // With no API config the query is ended the same way a normal finish ends it: view hidden,
        // loading stopped, query flag cleared.
        if (apiManagerConfig == null) {
            LogUtilityProvider.getInstance().log("No config found for stripe flow");
            hideSecondaryView();
            toPerformOp.callStopLoadingCallback();
            currentStatus.queringProducts(false);
            return;
        }

        LogUtilityProvider.getInstance().log("Stripe flow start");
        UserSubResponse userSubResponse = StripeUtils.checkUserSub(apiManagerConfig, AnalyticsManager.getInstance().getUserIdForSupport());
        initLicenseWithStripe(userSubResponse.isPremium());

        LogUtilityProvider.getInstance().log("Querying stripe products");
        // The trial switch follows the backend's answer for this user instead of the per-product
        // rule used in native mode.
        canShowTrial = userSubResponse.showFreeTrial();

        storeProducts.clear();
        storeProducts.addAll(StripeUtils.fetchProducts(apiManagerConfig, canShowTrial, storeMonetizationInfo.getStoreProductIds()));

        hideSecondaryView();
        toPerformOp.callStopLoadingCallback();
        currentStatus.queringProducts(false);
    }

    @Override
    public void initLibForFirstTime(String productKey) {
        if (UserPrefUtility.shouldAssignFreePercentage()) {
            RemoteConfig remoteConfig = UserPrefUtility.getSavedConfig();
            AnalyticsManager.getInstance().manageData(AnalyticsData.screen(AnalyticsCons.MS_WILL_ASSIGN_IS_APP_FREE));
            Random rand = new Random();
            // nextInt(101) yields 0 to 100 inclusive, and the test is <=. A percentage of 20
            // passes 21 of 101 values, about 20.8%; a percentage of 0 still passes when the draw
            // is 0. TESTING_APP always takes the not-free branch.
            int randomNumber = rand.nextInt(100 + 1);

            if (randomNumber <= remoteConfig.isAppFreePercentage && !TestContants.TESTING_APP) {
                AnalyticsManager.getInstance().manageData(AnalyticsData.screen(AnalyticsCons.MS_USER_APP_FREE_TRUE));
                UserPrefUtility.appIsFreeForUser(true);
                LogUtilityProvider.getInstance().logOffline("User is pro from appFreePercentage");
            } else {
                //This is the default for free users!
                AnalyticsManager.getInstance().manageData(AnalyticsData.screen(AnalyticsCons.MS_USER_APP_FREE_FALSE));
                UserPrefUtility.appIsFreeForUser(false);
                LogUtilityProvider.getInstance().logOffline("User is not pro from appFreePercentage");
            }
        } else {
            AnalyticsManager.getInstance().manageData(AnalyticsData.screen(AnalyticsCons.MS_IS_APP_FREE_ALREADY_ASSIGNED));
        }

        // Computed before the first query so that windowsLicenseIsPro already sees the free or
        // restored state.
        windowsUserProExtraCheck = UserPrefUtility.hadUserBeenRestoredAsProFromRemote() || UserPrefUtility.getAppIsFreeForUser();

        // Launch query products timer
        Timer timer = new Timer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Goes through ProUtility's manageStore, which on this class loads the native
                // library on demand before dispatching the query.
                ProUtility.getInstance().manageStore(StoreOperationData.queryProducts());
            }
        };

        // Start the task after a delay of 2000 milliseconds (2 seconds)
        timer.schedule(task, 2000);

        // The view is displayed before the wait loop so it covers the whole first initialization.
        secondaryView.displayView();

        // Block until the first store initialization has completed
        while (!ProUtility.getInstance().wasInitForFirstTime()) {
        }
        hideSecondaryView();
    }

    @Override
    public boolean isProFromLicense() {
        return getLicense().windowsLicenseIsPro(windowsUserProExtraCheck);
    }


    @Override
    public void getProSource() {
        if (windowsUserProExtraCheck || (licenseFound() && isProFromLicense())) {
            ProSource proSource = ProSource.UNK;
            if (UserPrefUtility.hadUserBeenRestoredAsProFromRemote()) {
                proSource = ProSource.RESTORE;
            } else if (licenseFound() && getLicense().windowsLicenseIsPro(false)) {
                proSource = ProSource.CONVERSION;
            } else if(UserPrefUtility.getAppIsFreeForUser()){
                proSource = ProSource.OLD_USER;
            }

            AnalyticsManager.getInstance().manageData(AnalyticsData.userProSource(proSource));
        }
    }

    @Override
    public UserSubscription getProLevel() {
        if (usingBusinessPaywall()) {
            String personalSubIfAny = getUserPersonalSubIdIfAny();
            String professionalSubsIfAny = getUserProfessionalSubIfAny();

            if (!professionalSubsIfAny.isEmpty()) {
                return UserSubscription.professional();
            }
            
            if (!personalSubIfAny.isEmpty()) {
                return UserSubscription.personal();
            }
        }
        
        if (isProFromLicense()) {
            return UserSubscription.professional();
        }

        return UserSubscription.free();
    }

    @Override
    public boolean productIsProfessional(StoreProduct product) {
        List<String> personalIds = storeMonetizationInfo.getPersonalSubIds(false);

                        for (String personalId : personalIds) {
                if(personalId.equals(product.getLinkedId())){
                    return false;
                }
            }
        return true;
    }
}
