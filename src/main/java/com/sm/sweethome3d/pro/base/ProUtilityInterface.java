/*
 * Declares the pro and store operations reached through ProUtility.getInstance: store requests,
 * paywall display and its listeners, subscription and feature checks, and onboarding and tutorial
 * gates. ProUtilityBase is one implementation; it grants professional access and does nothing
 * else.
 */
package com.sm.sweethome3d.pro.base;

import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.UserPreferences;
import com.sm.sweethome3d.paywall.models.PaywallTriggerEvent;
import com.sm.sweethome3d.pro.features.models.ProFeatureBlockingData;
import com.sm.sweethome3d.remoteconfig.monetization.desktop.StoreMonetizationInfo;

import java.util.List;

public interface ProUtilityInterface {

    /**
     * Takes a StoreOperationData whose operation field selects querying products, purchasing,
     * restoring a license or presenting a paywall.
     */
    public void manageStore(StoreOperationData operationData);
    public void manageSubscription();
    public void restorePurchase();
    public void showPaywall(PaywallTriggerEvent triggerEvent);
    //region new paywal
    public void presentPaywall(String identifier, String paywallType, Runnable onPresentOfferCallback, Runnable onPaywallClosedCallback);
    //endregion new paywall
    public UserSubscription userIsPro();
    String getPaywallParameters();
    public void initLibForFirstTime(String username, StoreMonetizationInfo monetizationInfo);
    boolean wasInitForFirstTime();
    /**
     * The three feature checks share the ProFeaturesCheckerResponse result type; the third adds a
     * boolean that ProUtilityBase names checkNow and ignores.
     */
    ProFeaturesCheckerResponse checkFeatureIsPremium(ProFeatureBlockingData blockedFeatureData);
    ProFeaturesCheckerResponse checkFeatureIsPremiumForUI(ProFeatureBlockingData blockedFeatureData);
    ProFeaturesCheckerResponse checkFeatureIsPremiumWithExtraCheck(ProFeatureBlockingData blockedFeatureData, boolean lastRun);
    void launchSetTestDialog();

    boolean isShowingPaywall();

    boolean canLaunchHome();

    void showWebOnboardingDialog(UserPreferences userPreferences, boolean closable);

    boolean paywallWasShown();

    boolean canShowTutorial();

    boolean useInAppDialog(boolean paywall);

    boolean userTappedOnFurniture(List<CatalogPieceOfFurniture> selectedFurniture, boolean canContinue);

    void preventPaywallToShow(boolean preventPaywallToShow);

    void closeAppFromPaywall(Runnable appCloserCallback);

    void triggerCloseFromPaywallCallback();
    /**
     * Add and remove take the same listener type; a ShowingPaywallListener is told the new showing
     * state and the trigger event.
     */
    void addShowingPaywallListener(ShowingPaywallListener listener);

    void removeShowingPaywallListener(ShowingPaywallListener listener);

    void removeDeeplinkListener(DeeplinksListener listener);

    boolean usingStripe();
    boolean usingIntegratedPaywall();

    boolean willCheckFeatureIsPremium(ProFeatureBlockingData blockedFeatureData);

    void showInstitutionalLogin();
}
