/*
 * Decides, for the desktop app, whether the user has a paid subscription, whether a feature is
 * blocked, and how the paywall or onboarding is shown. init picks a platform store manager, and
 * almost every other method goes through it. showPaywall runs a series of checks and then sends
 * the request to the native bridge library, to a standalone paywall view, or to registered
 * listeners for the integrated paywall; those listeners are notified later on the Swing event
 * thread. Shared state includes atomic visibility flags, a synchronized queue of deferred first
 * trigger events and a synchronized cache of per-feature B2B counters. init must run before the
 * other methods, because they dereference platformProManager.
 */
package com.sm.sweethome3d.pro.desktop;

import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.UserPreferences;
import com.ralranor.sweethome3d.tools.OperatingSystem;
import com.sm.sweethome3d.SH3DBridge.SH3DBridge;
import com.sm.sweethome3d.SH3DBridge.SwiftBridgeLoader;
import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.dialogs.DialogManager;
import com.sm.sweethome3d.dialogs.SetTestDialog;
import com.sm.sweethome3d.institutional.base.InstitutionalProvider;
import com.sm.sweethome3d.paywall.PaywallMacosNative;
import com.sm.sweethome3d.paywall.PaywallParameterBuilder;
import com.sm.sweethome3d.paywall.PaywallView;
import com.sm.sweethome3d.paywall.models.PaywallTriggerEvent;
import com.sm.sweethome3d.pro.base.DeepLinkEvent;
import com.sm.sweethome3d.pro.base.DeeplinksListener;
import com.sm.sweethome3d.pro.base.HomeToFrontListener;
import com.sm.sweethome3d.pro.base.ProFeaturesCheckerResponse;
import com.sm.sweethome3d.pro.base.ProUtility;
import com.sm.sweethome3d.pro.base.ProUtilityInterface;
import com.sm.sweethome3d.pro.base.ProductDurationEnum;
import com.sm.sweethome3d.pro.base.ShowingOnBoardingListener;
import com.sm.sweethome3d.pro.base.ShowingPaywallListener;
import com.sm.sweethome3d.pro.base.StoreOperationData;
import com.sm.sweethome3d.pro.base.StoreProduct;
import com.sm.sweethome3d.pro.base.UserSubscription;
import com.sm.sweethome3d.pro.features.ProFeaturesChecker;
import com.sm.sweethome3d.pro.features.models.ProFeatureBlockingData;
import com.sm.sweethome3d.pro.manager.ProManager;
import com.sm.sweethome3d.pro.manager.ProManagerMac;
import com.sm.sweethome3d.pro.manager.ProManagerStandIn;
import com.sm.sweethome3d.pro.manager.ProManagerWindows;
import com.sm.sweethome3d.remoteconfig.monetization.B2BFeature;
import com.sm.sweethome3d.remoteconfig.monetization.desktop.StoreMonetizationInfo;
import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sm.sweethome3d.utils.UserTestPaywallWebview;
import com.sm.sweethome3d.utils.UserTestStatus;
import com.sm.sweethome3d.utils.UserTestingStatus;
import com.sm.sweethome3d.utils.base.LocalConfigurationProvider;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.base.SystemUtility;
import com.sm.sweethome3d.utils.base.TestContants;
import com.sm.sweethome3d.utils.desktop.StripeUtils;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.media.format.VideoFormat;
import javax.swing.SwingUtilities;

public class ProUtilityDesktop implements ProUtilityInterface {

    /**
     * Null until init assigns it, and assigned only once; before that, calls such as userIsPro,
     * showPaywall or usingStripe throw NullPointerException.
     */
    ProManager platformProManager;

    /**
     * Guards showPaywall against re-entry: only the caller whose compareAndSet(false, true)
     * succeeds goes on. It is reset to false as soon as the display call returns, so it covers
     * only the synchronous part of showing the paywall.
     */
    private AtomicBoolean showingPaywall = new AtomicBoolean(false);
    /**
     * Epoch milliseconds of the last display attempt, compared by canLaunchHome against a 2000 ms
     * window; while it is 0, that window has long passed.
     */
    private long showPaywallTimestamp = 0;
    /**
     * Set on every showPaywall call that the prevent flag does not stop, even when no paywall ends
     * up displayed; paywallWasShown reports it.
     */
    private boolean triedToShowPaywall = false;
    /**
     * Write-once: setPhotoRenderingDimens keeps the first non-null value and ignores later ones.
     */
    private Dimension photoRenderingDimension = null;
    private VideoFormat defaultVideoFormat = null;
    /**
     * Together with the next field, limits the pro-assets dialog to at most one appearance, after
     * a successful paywall display.
     */
    private boolean shouldShowProAssetsInHomeDialog = false;
    private boolean proAssetsFoundInHomeShown = false;
    /**
     * Random value per instance, used only in a log line to tell instances apart.
     */
    private int instanceID = new Random().nextInt();
    private UserTestingStatus testingStatus = new UserTestingStatus();
    private boolean preventPaywallToShow = false;
    private Runnable closeAppRunnable;
    /**
     * Flips to true once, on the first integrated-paywall display; analytics for the integrated
     * paywall are skipped until then.
     */
    private AtomicBoolean firstPaywallShown = new AtomicBoolean(false);
    /**
     * Queue of deferred triggers that tryShowFirstPaywallIfNeeded replays; only the element at
     * index 0 is ever replayed.
     */
    private List<PaywallTriggerEvent> firstTriggerEvent = Collections.synchronizedList(new ArrayList<>());
    /**
     * Visibility of the integrated paywall, updated by fireShowingPaywallChanged and read by
     * isShowingPaywall when the integrated paywall is in use.
     */
    private AtomicBoolean showingInAppPaywall = new AtomicBoolean(false);
    private List<ShowingPaywallListener> listeners = Collections.synchronizedList(new ArrayList<>());
    private List<DeeplinksListener> deeplinksListeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Filled lazily, one entry per B2BFeature, on the first B2B check; refreshTestingProStatus
     * clears it so the next check reloads every counter.
     */
    private Map<B2BFeature, Integer> countersMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * The most recent blocking data that was allowed to update its counter;
     * shouldHandleCounterUpdate compares new requests against it.
     */
    private ProFeatureBlockingData lastBlockingData = null;
    /**
     * One-shot flag set by restorePurchase and consumed by shouldShowRedeemCodePopup.
     */
    private boolean showRedeemCodePopUp = false;
    private List<ShowingOnBoardingListener> onboardingListeners = Collections.synchronizedList(new ArrayList<>());
    private AtomicBoolean showingInAppOnboarding = new AtomicBoolean(false);
    private List<HomeToFrontListener> listenersHomeToFront = Collections.synchronizedList(new ArrayList<>());
    /**
     * One-shot flag set by showInstitutionalLogin and consumed by
     * shouldShowLoginInstitutionalPopup.
     */
    private boolean showLoginInstitutionalPopUp = false;

    /**
     * Set only by displayPaywall; the bridge paths never update it, so showingLoginView reflects
     * only the last displayPaywall call.
     */
    private PaywallTriggerEvent currentTriggerEvent = null;

    public void init() {
        // Testing overrides are read from user preferences on every call; userIsPro consults them
        // before the store's own answer.
        testingStatus.setTestingProStatus(UserPrefUtility.getUserTestingProStatusEnum());
        testingStatus.setTestingWebview(UserPrefUtility.getUserTestingPaywallWebView());

        // Creates the manager at most once, so calling init again only refreshes the testing
        // status. On systems that are neither Windows nor macOS, the store stand-in is used.
        if (platformProManager == null) {
            if (OperatingSystem.isWindows()){
                platformProManager = new ProManagerWindows();
            } else if (OperatingSystem.isMacOSX()){
                platformProManager = new ProManagerMac();
            } else {
                platformProManager = new ProManagerStandIn();
            }
        }
    }

    public void refreshTestingProStatus() {
        testingStatus.setTestingProStatus(UserPrefUtility.getUserTestingProStatusEnum());
        testingStatus.setTestingWebview(UserPrefUtility.getUserTestingPaywallWebView());
        // Clearing the map makes the next B2B check reload every counter from ProFeaturesChecker.
        countersMap.clear();
    }

    public void addDeeplinkListener(DeeplinksListener listener) {
        // Null and duplicate listeners are ignored, so each listener is registered at most once.
        if(listener != null && !deeplinksListeners.contains(listener)) {
            deeplinksListeners.add(listener);
            LogUtilityProvider.getInstance().logOffline("Registered deeplink listener " + listener);
        }
    }

    @Override
    public void removeDeeplinkListener(DeeplinksListener listener) {
        if(listener != null) {
            deeplinksListeners.remove(listener);
        }
    }

    public void fireReceivedDeeplink(String deepLink) {
        // Runs on the caller's thread, unlike the paywall listeners; each listener gets its own
        // DeepLinkEvent built from the same string.
        for(int i = 0; i < deeplinksListeners.size(); i++) {
            deeplinksListeners.get(i).deeplinkReceived(DeepLinkEvent.fromDeepLink(deepLink));
        }
    }

    @Override
    public void addShowingPaywallListener(ShowingPaywallListener listener) {
        if(listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeShowingPaywallListener(ShowingPaywallListener listener) {
        listeners.remove(listener);
    }

    private void fireShowingPaywallChanged(boolean show, PaywallTriggerEvent trigger) {
        // Sets the flag to show; if it already holds that value nothing changes, but the listeners
        // are still notified.
        showingInAppPaywall.compareAndSet(!show, show);

        // The listeners run later on the Swing event thread, so this method returns before any of
        // them has reacted.
        SwingUtilities.invokeLater(() -> {
            for(int i = 0; i < listeners.size(); i++) {
                listeners.get(i).showingPaywallChanged(show, trigger);
            }
        });
    }

    public void addShowingOnBoardingListener(ShowingOnBoardingListener listener) {
        if(listener != null && !onboardingListeners.contains(listener)) {
            onboardingListeners.add(listener);
        }
    }

    public void removeShowingOnBoardingListener(ShowingOnBoardingListener listener) {
        onboardingListeners.remove(listener);
    }

    public void hideOnboarding() {
        fireShowingOnBoardingChanged(false);
    }

    private void fireShowingOnBoardingChanged(boolean show) {
        showingInAppOnboarding.compareAndSet(!show, show);

        SwingUtilities.invokeLater(() -> {
            for(int i = 0; i < onboardingListeners.size(); i++) {
                // Each listener receives this instance's hashCode as a string, which identifies
                // the sender.
                onboardingListeners.get(i).showingOnBoardingChanged(show, String.valueOf(this.hashCode()));
            }
        });
    }

    public void addHomeToFrontListener(HomeToFrontListener listener) {
        if(listener != null && !listenersHomeToFront.contains(listener)) {
            listenersHomeToFront.add(listener);
            LogUtilityProvider.getInstance().logOffline("Registered home to front listener ");
        }
    }

    public void removeHomeToFrontListener(HomeToFrontListener listener) {
        if(listener != null) {
            listenersHomeToFront.remove(listener);
        }
    }

    public void fireHomeToFrontListeners() {
        // Runs synchronously on the caller's thread and skips null entries.
        for(int i = 0; i < listenersHomeToFront.size(); i++) {
            if(listenersHomeToFront.get(i) != null) {
                listenersHomeToFront.get(i).bringToFront(String.valueOf(this.hashCode()));
            }
        }
    }



    private void displayPaywall(PaywallTriggerEvent trigger) {
        currentTriggerEvent = trigger;

        // Intel Macs, and any machine whose testing webview is SWIFT, get the native macOS view.
        // Otherwise the integrated path is used only when usingIntegratedPaywall holds. Example:
        // an Apple Silicon Mac not in SWIFT testing fails the first test, and
        // usingIntegratedPaywall is false because the OS is not Windows, so PaywallView is used.
        if ((SystemUtility.getInstance().isMac() && !SystemUtility.getInstance().macOsCpuIsArm()) || testingStatus.getTestingWebview() == UserTestPaywallWebview.SWIFT) {
            new PaywallMacosNative().displayView(trigger);
        } else if (!usingIntegratedPaywall()) {
            new PaywallView().displayView(trigger);
        } else {
            // The first integrated display is also queued so tryShowFirstPaywallIfNeeded can
            // replay it later; later displays only notify the listeners.
            if (!firstPaywallShown.get()) {
                firstPaywallShown.set(true);
                firstTriggerEvent.add(trigger);
            }
            fireShowingPaywallChanged(true, trigger);
        }
    }

    public void clearFirstTriggerEvent() {
        this.firstTriggerEvent.clear();
    }

    @Override
    public boolean usingIntegratedPaywall() {
        // The integrated paywall needs both the remote monetization switch and Windows; on any
        // other OS this returns false even when the switch is on.
        if (!getStoreManager().getStoreMonetizationInfo().paywallInappEnabled()) {
            return false;
        }
        return SystemUtility.getInstance().isWindows();
    }

    public boolean closeAppIfUserClosePaywall() {
        // Hard mode follows the same rule: it needs the remote flag and Windows.
        if (!getStoreManager().getStoreMonetizationInfo().paywallHardModeEnabled()) {
            return false;
        }
        return SystemUtility.getInstance().isWindows();
    }

    public void hidePaywall() {
        fireShowingPaywallChanged(false, null);
    }

    @Override
    public void manageStore(StoreOperationData data) {
        platformProManager.manageStore(data);
    }

    public StoreProduct getStoreProductForDuration(ProductDurationEnum duration) {
        return platformProManager.getStoreProductForDuration(duration);
    }

    @Override
    public void showPaywall(PaywallTriggerEvent trigger) {

        // Checked before triedToShowPaywall is set, so a prevented call leaves paywallWasShown
        // unchanged.
        if (this.preventPaywallToShow) {
            LogUtilityProvider.getInstance().logOffline("Not showing paywall: prevented from flag.");
            return;
        }

        this.triedToShowPaywall = true;
        // Test mode skips the paid-user and product checks and always clears showingPaywall at the
        // end.
        if (TestContants.TESTING_APP_PAYWALL) {
            LogUtilityProvider.getInstance().logOffline("Showing test paywall...");
            // With the integrated paywall, the analytics event is skipped until firstPaywallShown
            // is true, so the very first integrated display is not counted; any other paywall is
            // always counted.
            if (!usingIntegratedPaywall() || firstPaywallShown.get()) {
                AnalyticsManager.getInstance().manageData(AnalyticsData.paywallAppear(trigger, "TEST"));
            }
            showingPaywall.set(true);
            showPaywallTimestamp = new Date().getTime();

            // The store manager is told about the presentation before the bridge call, so it can
            // load the data the bridge paywall needs.
            platformProManager.manageStore(StoreOperationData.presentPaywall(trigger));

            if (useInAppDialog(true)) {
                SwiftBridgeLoader.getInstance().libraryBridge.setBundleURL(SH3DBridge.getDylibPath());
                String name = platformProManager.getPaywallNameForInappPaywall();
                SwiftBridgeLoader.getInstance().libraryBridge.presentPaywall(
                        UserPrefUtility.shouldShowOnboarding(),
                        name,
                        trigger != null ? trigger.name() : "UNK",
                        userIsPro().canUpgrade() && !userIsPro().isFree(),
                        true
                );
            } else {
                displayPaywall(trigger);
            }

            // Cleared right after the display call, even though the bridge or view may still be on
            // screen.
            showingPaywall.set(false);
            return;
        }

        LogUtilityProvider.getInstance().log("Path for swiftbridge-> " + SH3DBridge.getDylibPath());

        // The institutional login trigger skips the paid and product checks. On Windows it goes
        // through displayPaywall, which makes showingLoginView true; on other systems it opens the
        // bridge's login view with onboarding disabled.
        if (trigger == PaywallTriggerEvent.LOGIN_INSTITUTIONAL) {
            if (SystemUtility.getInstance().isWindows()) {
                displayPaywall(trigger);
                LogUtilityProvider.getInstance().logOffline("Showing login institutional...");
            } else {
                platformProManager.manageStore(StoreOperationData.presentPaywall(trigger));
                SwiftBridgeLoader.getInstance().libraryBridge.setBundleURL(SH3DBridge.getDylibPath());
                SwiftBridgeLoader.getInstance().libraryBridge.presentPaywall(
                        false,
                        "login",
                        trigger != null ? trigger.name() : "UNK",
                        userIsPro().canUpgrade() && !userIsPro().isFree(),
                        LocalConfigurationProvider.getInstance().readSavedRemoteConfig().showingInstitutionalLogin()
                );
            }
            return;
        }


        // A paid user may get the onboarding instead, or, with the integrated paywall, an
        // AFTER_ONBOARDING trigger is queued for later replay.
        if (userIsPro().isPaid()) {
            LogUtilityProvider.getInstance().log("Not showing paywall, user is pro -> " + platformProManager.getLicense());
            if (useInAppDialog(false) && UserPrefUtility.shouldShowOnboarding()) {
                LogUtilityProvider.getInstance().log("Showing onboarding through swiftbridge...");
                SwiftBridgeLoader.getInstance().libraryBridge.setBundleURL(SH3DBridge.getDylibPath());
                SwiftBridgeLoader.getInstance().libraryBridge.presentOnboarding();
            } else if (trigger == PaywallTriggerEvent.AFTER_ONBOARDING && usingIntegratedPaywall()) {
                firstTriggerEvent.add(trigger);
            }
            // Paid users only see the paywall when the business paywall is on and they can still upgrade
            if (!platformProManager.usingBusinessPaywall() || userIsPro().cannotUpgrade()) {
                LogUtilityProvider.getInstance().log("Not showing paywall, user not business");
                return;
            }
        } else {
            LogUtilityProvider.getInstance().log("Showing paywall, user is free. License: " + platformProManager.getLicense() + " ;; Pro? " + (platformProManager.getLicense() != null ? platformProManager.isProFromLicense() : "<license not there>"));
        }

        LogUtilityProvider.getInstance().log("Showing paywall from ProUtility ID -> " + instanceID);
        // && binds tighter than ||, so the request is refused when products are missing while the
        // testing status is STORE, or when a paywall is already showing. Because ||
        // short-circuits, compareAndSet runs only when the first part is false, and it sets the
        // flag on success.
        if (!platformProManager.hasProductsToDisplayInPaywall() && testingStatus.getTestingProStatus() == UserTestStatus.STORE
                || !showingPaywall.compareAndSet(false, true)) {
            LogUtilityProvider.getInstance().log("Not showing paywall, missing products or prices not formatted, or paywall already visible. Trigger: "+trigger.name());
            // The missing-products message and the onboarding fallback appear only when products
            // are missing; a refusal caused only by an already visible paywall does nothing more.
            if (!platformProManager.hasProductsToDisplayInPaywall()) {
                DialogManager.getInstance().cannotShowPaywallDueToMissingProducts();
                LogUtilityProvider.getInstance().log("Not showing paywall because no products. Showing message");

                if (useInAppDialog(false)) {
                    if (UserPrefUtility.shouldShowOnboarding()) {
                        LogUtilityProvider.getInstance().log("Showing onboarding through swiftbridge...");
                        SwiftBridgeLoader.getInstance().libraryBridge.presentOnboarding();
                    }
                }
            }
        } else {
            LogUtilityProvider.getInstance().log("Showing paywall with trigger -> " + trigger.name());
            // Same analytics rule as in test mode, but the store's paywall name is reported
            // instead of the test label.
            if (!usingIntegratedPaywall() || firstPaywallShown.get()) {
                AnalyticsManager.getInstance().manageData(AnalyticsData.paywallAppear(trigger, platformProManager.getPaywallName()));
            }
            showPaywallTimestamp = new Date().getTime();

            if (useInAppDialog(true)){

                //execute operation to load data
                platformProManager.manageStore(StoreOperationData.presentPaywall(trigger));

                SwiftBridgeLoader.getInstance().libraryBridge.setBundleURL(SH3DBridge.getDylibPath());
                String name = platformProManager.getPaywallNameForInappPaywall();
                SwiftBridgeLoader.getInstance().libraryBridge.presentPaywall(
                        UserPrefUtility.shouldShowOnboarding(),
                        name,
                        trigger != null ? trigger.name() : "UNK",
                        userIsPro().canUpgrade() && !userIsPro().isFree(),
                        LocalConfigurationProvider.getInstance().readSavedRemoteConfig().showingInstitutionalLogin()
                );
            } else {
                displayPaywall(trigger);
            }

            showingPaywall.set(false);

            // Runs after a successful display; the dialog itself appears only for free users, yet
            // the shown flag is set regardless.
            if (shouldShowProAssetsInHomeDialog && !proAssetsFoundInHomeShown) {
                proAssetsFoundInHomeShown = true;
                if (userIsPro().isFree()) {
                    DialogManager.getInstance().usingProStuffAsFreeUserIntoOpenedHouse();
                }

            }
        }
    }

    @Override
    public UserSubscription userIsPro() {
        // When the Mac is unsupported by the bridge or there is no license, the testing status
        // alone decides: FREE and PRO_PERSONAL map directly, and every other status, including
        // STORE, yields professional.
        if ((OperatingSystem.isMacOSX() && !SystemUtility.getInstance().macSupportedBySwiftBridge()) || (platformProManager.getLicense() == null)) {
            if (testingStatus.getTestingProStatus() == UserTestStatus.FREE) {
                return UserSubscription.free();
            } else if (testingStatus.getTestingProStatus() == UserTestStatus.PRO_PERSONAL) {
                return UserSubscription.personal();
            } else {
                return UserSubscription.professional();
            }
        } else {
            // With a license, a testing override wins first, then an institutional login grants
            // professional, and only then the store's level applies. Example: status STORE with no
            // institutional login returns getProLevel().
            if (testingStatus.getTestingProStatus() == UserTestStatus.FREE) {
                return UserSubscription.free();
            } else if (testingStatus.getTestingProStatus() == UserTestStatus.PRO_PERSONAL) {
                return UserSubscription.personal();
            } else if (testingStatus.getTestingProStatus() == UserTestStatus.PRO_PROFESSIONAL) {
                return UserSubscription.professional();
            }
            if (InstitutionalProvider.getInstance().isLogged()) {
                return UserSubscription.professional();
            }
            return platformProManager.getProLevel();
        }
    }

    @Override
    public void initLibForFirstTime(String product, StoreMonetizationInfo info) {
        // The store info must be set before the library is initialized, since the manager reads
        // it.
        platformProManager.setStoreInfo(info);
        platformProManager.initLibForFirstTime(product);
    }

    @Override
    public String getPaywallParameters() {
        // Test mode returns a fixed parameter string appended to the store's paywall name; the
        // paywallUrl system property, if set, replaces the base.
        if (TestContants.TESTING_APP_PAYWALL) {
            String paywallUrl = System.getProperty("paywallUrl", "https://paywall.example/paywall-monetization/");
            String paywallName = ((ProUtilityDesktop) ProUtility.getInstance()).getStoreManager().getPaywallName();
            return paywallUrl + paywallName + "/?os=win&id1=PRODUCT_ID_1&PRODUCT_ID_1-price=19.99EUR&PRODUCT_ID_1-time=monthly&PRODUCT_ID_1-trial=0&PRODUCT_ID_1-wasTrial=0&id2=PRODUCT_ID_2&PRODUCT_ID_2-price=69.99EUR&PRODUCT_ID_2-time=yearly&PRODUCT_ID_2-trial=1&PRODUCT_ID_2-wasTrial=1&id3=PRODUCT_ID_3&PRODUCT_ID_3-price=19.99EUR&PRODUCT_ID_3-time=monthly&PRODUCT_ID_3-trial=1&PRODUCT_ID_3-wasTrial=1&id4=PRODUCT_ID_4&PRODUCT_ID_4-price=69.99EUR&PRODUCT_ID_4-time=yearly&PRODUCT_ID_4-trial=0&PRODUCT_ID_4-wasTrial=0&showTrial=1&";
        }

        // The real parameters come from the manager's products, the JVM's user.language and the
        // manager's hard-mode setting.
        PaywallParameterBuilder builder = new PaywallParameterBuilder(System.getProperty("paywallUrl", "https://paywall.example/paywall-monetization/"), platformProManager.getPaywallName());

        return builder.setOsAndProducts(platformProManager)
                .setLanguage(System.getProperty("user.language"))
                .setHardMode(
                        platformProManager.isHardMode()
                ).build();
    }

    public StoreProduct getStoreProductFromId(String id) {
        // A null id returns null without asking the manager.
        if (id != null) {
            return platformProManager.getProductWithId(id);
        }

        return null;
    }

    @Override
    public boolean wasInitForFirstTime() {
        return platformProManager.wasInitForFirstTime();
    }

    @Override
    public ProFeaturesCheckerResponse checkFeatureIsPremium(ProFeatureBlockingData data) {
        // Whether the counter may update is decided by comparing with the last blocking data,
        // before the shared check runs.
        data.setUpdateCounter(data.shouldHandleCounterUpdate(lastBlockingData));
        return checkFeatureIsPremium(data, true, true);
    }

    @Override
    public ProFeaturesCheckerResponse checkFeatureIsPremiumWithExtraCheck(ProFeatureBlockingData data, boolean extraCheck) {
        data.setUpdateCounter(data.shouldHandleCounterUpdate(lastBlockingData));
        return checkFeatureIsPremium(data, true, extraCheck);
    }

    @Override
    public ProFeaturesCheckerResponse checkFeatureIsPremiumForUI(ProFeatureBlockingData data) {
        // The UI variant leaves the counter flag as the caller set it and sends no analytics.
        return checkFeatureIsPremium(data, false, true);
    }

    public ProFeaturesCheckerResponse checkFeatureIsPremium(ProFeatureBlockingData data, boolean showPaywallIfBlocked, boolean extraCheck) {
        // With extraCheck false the counter never updates, whatever the earlier decision was.
        if (!extraCheck) data.setUpdateCounter(false);
        // Only data that will update a counter becomes the new reference for later comparisons.
        lastBlockingData = data.shouldUpdateCounter() ? data : lastBlockingData;
        // B2B counting applies only when the business paywall is on and the data names a B2B
        // feature.
        boolean isB2b = platformProManager.usingBusinessPaywall() && data.hasB2BFeature();

        if (isB2b && countersMap.keySet().isEmpty()) {
            for (B2BFeature feature : B2BFeature.values()) {
                countersMap.put(feature, ProFeaturesChecker.getB2BCounter(feature));
            }
        }

        if (isB2b) {
            // A feature with no entry in the map starts at 0.
            data.setB2BCounter(countersMap.containsKey(data.b2bFeature) ? countersMap.get(data.b2bFeature) : 0);
        }

        ProFeaturesCheckerResponse response = ProFeaturesChecker.check(
                data,
                userIsPro(),
                platformProManager.usingBusinessPaywall()
        );

        // The cache is written only when the checker returns a different counter, keeping the map
        // in step with the checker.
        if (isB2b && data.getB2BCounter() != response.getCounter()) {
            countersMap.put(data.b2bFeature, response.getCounter());
        }

        AnalyticsData analyticsData = AnalyticsData.proFeatureBlocking(data, platformProManager.usingBusinessPaywall());
        // Despite its name, showPaywallIfBlocked only gates the analytics event here; no paywall
        // is shown by this method.
        if (analyticsData != null && showPaywallIfBlocked) {
            AnalyticsManager.getInstance().manageData(analyticsData);
        }

        response.setExtraCheck(extraCheck);
        return response;
    }

    @Override
    public void launchSetTestDialog() {
        new SetTestDialog().displayView();
    }

    @Override
    public boolean isShowingPaywall() {
        // Integrated mode reads the flag set by listener notifications; other modes read the
        // re-entry guard.
        return usingIntegratedPaywall() ? showingInAppPaywall.get() : showingPaywall.get();
    }

    public boolean isShowingOnboarding() {
        if (!usingIntegratedPaywall()) {
            return false;
        }

        return this.showingInAppOnboarding.get();
    }

    @Override
    public boolean canLaunchHome() {
        // True when no paywall is showing, or when at least 2000 ms have passed since the last
        // display. Example: a paywall shown at t gives false at t+1500 and true at t+2000.
        long now = new Date().getTime();
        return !isShowingPaywall() || (now - showPaywallTimestamp >= 2000);
    }

    public Dimension getPhotoRenderingDimension() {
        return this.photoRenderingDimension;
    }

    public void setPhotoRenderingDimens(Dimension dimen) {
        // Write-once: later calls never replace the first non-null dimension.
        if (this.photoRenderingDimension == null) this.photoRenderingDimension = dimen;
    }

    public VideoFormat getVideoRenderingFormat() {
        return this.defaultVideoFormat;
    }

    public void setVideoRenderingFormat(VideoFormat format) {
        // Write-once, like the photo dimension.
        if (this.defaultVideoFormat == null) this.defaultVideoFormat = format;
    }

    public boolean checkPhotoRenderingWidth(int w) {
        // True means the width differs from the recorded one; with nothing recorded the answer is
        // false.
        if (this.photoRenderingDimension != null) {
            return this.photoRenderingDimension.width != w;
        } else {
            return false;
        }
    }

    public boolean checkPhotoRenderingHeight(int h) {
        // Same rule as the width check, applied to the height.
        if (this.photoRenderingDimension != null) {
            return this.photoRenderingDimension.height != h;
        } else {
            return false;
        }
    }

    public ProManager getStoreManager() {
        return platformProManager;
    }

    @Override
    public void showWebOnboardingDialog(UserPreferences userPreferences, boolean showContinue) {
        DialogManager.getInstance().showWebOnboarding(userPreferences, showContinue);
    }

    @Override
    public boolean paywallWasShown() {
        return this.triedToShowPaywall;
    }

    @Override
    public boolean canShowTutorial() {
        return this.platformProManager.showingTutorial();
    }

    @Override
    public boolean useInAppDialog(boolean paywall) {
        // The paywall depends only on the manager; the onboarding also requires a Mac supported by
        // the bridge.
        if (paywall) {
            return this.platformProManager.showingAppPaywall();
        } else {
            return SystemUtility.getInstance().macSupportedBySwiftBridge() && this.platformProManager.showingAppOnboarding();
        }
    }

    @Override
    public boolean userTappedOnFurniture(List<CatalogPieceOfFurniture> furniture, boolean homeIsSaved) {
        boolean blocked = false;

        // Every piece is checked with no early exit, so each check still runs its counter and
        // analytics side effects; the calls go through ProUtility.getInstance() rather than this
        // instance.
        for (CatalogPieceOfFurniture pieceOfFurniture : furniture) {
            ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremium(
                    ProFeatureBlockingData.checkPieceOfFurnitureIsPro(pieceOfFurniture)
            );
            if (response.isBlocked()) {
                blocked = true;
            }
        }

        // Returns true whenever any piece is blocked, but the paywall opens only for a saved home.
        if (blocked) {
            if (homeIsSaved)
                ProUtility.getInstance().showPaywall(PaywallTriggerEvent.FORNITURE_TAPPED);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void preventPaywallToShow(boolean prevent) {
        this.preventPaywallToShow = prevent;
    }

    @Override
    public void presentPaywall(String productIdentifier, String paywallName, Runnable willCompleteTransaction, Runnable afterRestore) {
        // Only willCompleteTransaction is run, synchronously, on the caller's thread.
        willCompleteTransaction.run();
    }

    @Override
    public void manageSubscription() {
        // Does nothing unless usingStripe is true; the management page is opened with the remote
        // API setting and the support user id.
        if (usingStripe()) {
            AnalyticsManager.getInstance().manageData(AnalyticsData.manageSubs());
            StripeUtils.openManageSubs(
                    LocalConfigurationProvider.getInstance().readSavedRemoteConfig().apiManager, AnalyticsManager.getInstance().getUserIdForSupport()
            );
        }
    }

    @Override
    public void restorePurchase() {
        if (usingStripe()) {
            // The flag is set before showPaywall so that code shown by the paywall can consume it
            // through shouldShowRedeemCodePopup.
            showRedeemCodePopUp = true;
            showPaywall(PaywallTriggerEvent.STRIPE_RESTORE_PURCHASE);
        }
    }

    public boolean shouldShowRedeemCodePopup() {
        // Read-and-reset: the first call after restorePurchase returns true, and later calls
        // return false.
        boolean shouldShow = showRedeemCodePopUp;
        showRedeemCodePopUp = false;
        return shouldShow;
    }

    @Override
    public void closeAppFromPaywall(Runnable closeApp) {
        this.closeAppRunnable = closeApp;
    }

    @Override
    public void triggerCloseFromPaywallCallback() {
        // Does nothing until closeAppFromPaywall has stored a runnable.
        if (closeAppRunnable != null) {
            closeAppRunnable.run();
        }
    }

    public void tryShowFirstPaywallIfNeeded() {
        LogUtilityProvider.getInstance().logOffline("Tring to show first paywall: "+ firstTriggerEvent.size());
        // Replays the oldest queued trigger. If the user cannot upgrade, the queue is cleared and
        // the onboarding is shown instead. After a replay the queue is left intact, so
        // clearFirstTriggerEvent must be called separately.
        if (!firstTriggerEvent.isEmpty()) {
            LogUtilityProvider.getInstance().logOffline("firstTriggerEvent: "+ firstTriggerEvent.get(0));
            if (userIsPro().cannotUpgrade()) {
                clearFirstTriggerEvent();
                fireShowingOnBoardingChanged(true);
                return;
            }
            showPaywall(firstTriggerEvent.get(0));
            // An AFTER_ONBOARDING trigger also tells the onboarding listeners to show, right after
            // the paywall request.
            if (firstTriggerEvent.get(0) == PaywallTriggerEvent.AFTER_ONBOARDING) {
                fireShowingOnBoardingChanged(true);
            }
        }
    }

    public boolean showingOnboardingNewImages() {
        // Follows the remote monetization flag directly.
        if (!getStoreManager().getStoreMonetizationInfo().useNewOnboardingImages()) {
            return false;
        }

        return true;
    }

    @Override
    public boolean usingStripe() {
        return this.platformProManager.getStoreMonetizationInfo().shouldUseStripe();
    }

    public boolean hasFirstPaywallTrigger() {
        return !firstTriggerEvent.isEmpty();
    }

    public void bringHomeToFront() {
        fireHomeToFrontListeners();
    }

    @Override
    public boolean willCheckFeatureIsPremium(ProFeatureBlockingData data) {
        // Makes the same counter-update decision as checkFeatureIsPremium, without changing any
        // state.
        return data.shouldHandleCounterUpdate(lastBlockingData);
    }

    public boolean usingBusiness() {
        return this.platformProManager.usingBusinessPaywall();
    }

    @Override
    public void showInstitutionalLogin() {
        // The flag is set before showPaywall so the login view can read it through
        // shouldShowLoginInstitutionalPopup.
        this.showLoginInstitutionalPopUp = true;
        showPaywall(PaywallTriggerEvent.LOGIN_INSTITUTIONAL);
    }

    public boolean shouldShowLoginInstitutionalPopup() {
        boolean shouldShow = showLoginInstitutionalPopUp;
        // Read-and-reset, like shouldShowRedeemCodePopup.
        showLoginInstitutionalPopUp = false;
        return shouldShow;
    }

    public boolean showingLoginView() {
        return currentTriggerEvent == PaywallTriggerEvent.LOGIN_INSTITUTIONAL;
    }
}
