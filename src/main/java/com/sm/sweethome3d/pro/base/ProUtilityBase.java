/*
 * Implements ProUtilityInterface with fixed answers and empty actions: every user and feature
 * check reports professional and unblocked, the paywall queries report nothing shown, and the
 * store, paywall and listener calls do nothing. Callers therefore see no blocking, no paywall and
 * no store effects.
 */
package com.sm.sweethome3d.pro.base;

import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.UserPreferences;
import com.sm.sweethome3d.paywall.models.PaywallTriggerEvent;
import com.sm.sweethome3d.pro.features.models.ProFeatureBlockingData;
import com.sm.sweethome3d.remoteconfig.monetization.desktop.StoreMonetizationInfo;

import java.util.List;

public class ProUtilityBase implements ProUtilityInterface  {
    @Override
    public void manageStore(StoreOperationData operationData) {

    }

    @Override
    public void showPaywall(PaywallTriggerEvent triggerEvent) {

    }

    @Override
    public void presentPaywall(String identifier, String paywallType, Runnable onPresentOfferCallback,
                               Runnable onPaywallClosedCallback) {

    }

    @Override
    public UserSubscription userIsPro() {
        // A new professional object is returned on each call, so callers should compare levels
        // with sameAs rather than by reference.
        return UserSubscription.professional();
    }

    @Override
    public String getPaywallParameters() {
        // Callers get null rather than an empty string, so they must check the result before using
        // it.
        return null;
    }

    @Override
    public void initLibForFirstTime(String settledUsername, StoreMonetizationInfo monetizationInfo) {

    }

    @Override
    public boolean wasInitForFirstTime() {
        // Reporting true means the one-time setup in initLibForFirstTime counts as done, even
        // though that method does nothing here.
        return true;
    }

    @Override
    public ProFeaturesCheckerResponse checkFeatureIsPremium(ProFeatureBlockingData blockedFeatureData) {
        // Built with blocked false and extraCheck left true, so isBlocked is false and
        // requiringIconLevel returns the default required level, FREE.
        return new ProFeaturesCheckerResponse(false, UserSubscription.professional());
    }

    @Override
    public ProFeaturesCheckerResponse checkFeatureIsPremiumForUI(ProFeatureBlockingData blockedFeatureData) {
        return new ProFeaturesCheckerResponse(false, UserSubscription.professional());
    }

    @Override
    public ProFeaturesCheckerResponse checkFeatureIsPremiumWithExtraCheck(ProFeatureBlockingData blockedFeatureData, boolean checkNow) {
        // The checkNow flag has no effect; the answer is the same unblocked professional response
        // as the other two checks give.
        return new ProFeaturesCheckerResponse(false, UserSubscription.professional());
    }

    @Override
    public void launchSetTestDialog() {

    }

    @Override
    public boolean isShowingPaywall() {
        return false;
    }

    @Override
    public boolean canLaunchHome() {
        return false;
    }

    @Override
    public void showWebOnboardingDialog(UserPreferences preferences, boolean closable) {

    }

    @Override
    public boolean paywallWasShown() {
        return false;
    }

    @Override
    public boolean canShowTutorial() {
        return true;
    }

    @Override
    public boolean useInAppDialog(boolean paywall) {
        return false;
    }

    @Override
    public boolean userTappedOnFurniture(List<CatalogPieceOfFurniture> selectedFurniture, boolean forced) {
        return false;
    }

    @Override
    public void preventPaywallToShow(boolean preventPaywallToShow) {

    }

    @Override
    public void restorePurchase() {

    }

    @Override
    public void manageSubscription() {

    }

    @Override
    public void closeAppFromPaywall(Runnable eventToCall) {

    }

    @Override
    public void triggerCloseFromPaywallCallback() { }

    @Override
    public void addShowingPaywallListener(ShowingPaywallListener listener) {
    }

    @Override
    public void removeShowingPaywallListener(ShowingPaywallListener listener) {

    }

    @Override
    public boolean usingStripe() {
        return false;
    }

    @Override
    public void removeDeeplinkListener(DeeplinksListener listener) {

    }

    @Override
    public boolean usingIntegratedPaywall() {
        return false;
    }

    @Override
    public boolean willCheckFeatureIsPremium(ProFeatureBlockingData blockedFeatureData) {
        // Answers true even though checkFeatureIsPremium never blocks, so a caller that runs the
        // check always gets an unblocked response.
        return true;
    }

    @Override
    public void showInstitutionalLogin() { }
}
