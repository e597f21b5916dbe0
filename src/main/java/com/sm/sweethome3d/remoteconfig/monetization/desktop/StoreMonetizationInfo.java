/*
 * Gathers store and paywall settings and answers which paywall to show, whether Stripe replaces
 * the regular paywall, whether the tutorial and web screens appear, and whether the user falls in
 * the professional segment. A non-empty stripePaywallName takes precedence in getPaywallName. The
 * web screen checks and b2bSegmented read paywallName directly. empty() supplies defaults with no
 * paywall at all.
 */
package com.sm.sweethome3d.remoteconfig.monetization.desktop;

import com.sm.sweethome3d.remoteconfig.monetization.MonetizationPaywallProduct;
import com.sm.sweethome3d.remoteconfig.monetization.ProfessionalConfig;
import com.sm.sweethome3d.utils.base.SystemUtility;

import java.util.ArrayList;
import java.util.List;

public class StoreMonetizationInfo {
    /**
     * The constructor fills this list from the caller's list, so later changes to the argument do
     * not reach it.
     */
    ArrayList<MonetizationPaywallProduct> storeProductIds = new ArrayList<>();
    String paywallName = "";
    String stripePaywallName = "";
    boolean hardModeEnabled = false;
    String tutorialOption;
    boolean paywallModeHard = false;
    boolean paywallWindowsInapp = true;
    boolean usingNewonboardingImgs = false;
    ProfessionalConfig professionalConfig = null;

    /**
     * storeProductIds must be non-null because its entries are copied with addAll. paywallName and
     * stripePaywallName must be non-null because the query methods call isEmpty and equals on
     * them.
     */
    public StoreMonetizationInfo(String paywallName, String stripePaywallName, List<MonetizationPaywallProduct> storeProductIds, boolean hardModeEnabled, String tutorialOption, boolean paywallModeHard, boolean paywallWindowsInapp, boolean usingNewonboardingImgs, ProfessionalConfig professionalConfig) {
        this.paywallName = paywallName;
        this.stripePaywallName = stripePaywallName;
        this.storeProductIds.addAll(storeProductIds);
        this.hardModeEnabled = hardModeEnabled;
        this.tutorialOption = tutorialOption;
        this.paywallModeHard = paywallModeHard;
        this.paywallWindowsInapp = paywallWindowsInapp;
        this.usingNewonboardingImgs = usingNewonboardingImgs;
        this.professionalConfig = professionalConfig;
    }

    /**
     * Returns the internal list itself, so changes a caller makes alter this object's product
     * list.
     */
    public List<MonetizationPaywallProduct> getStoreProductIds() {
        return storeProductIds;
    }

    /**
     * Any non-empty Stripe paywall name selects Stripe, whatever paywallName holds.
     */
    public boolean shouldUseStripe(){
        return !stripePaywallName.isEmpty();
    }

    /**
     * An empty paywallName with a Stripe name set still gives true.
     */
    public boolean hasPaywallName() {
        return !paywallName.isEmpty() || shouldUseStripe();
    }

    public String getPaywallName() {
        return shouldUseStripe() ? stripePaywallName : paywallName;
    }

    /**
     * The empty strings make shouldUseStripe and hasPaywallName false. The null tutorialOption
     * makes showingTutorial false, and the null professionalConfig makes b2bSegmented false.
     * In-app purchase stays enabled.
     */
    public static StoreMonetizationInfo empty() {
        return new StoreMonetizationInfo("", "", new ArrayList<>(), false, null, false, true, false, null);
    }

    public boolean hardModeEnabled() {
        return hardModeEnabled;
    }
    public boolean paywallHardModeEnabled() {
        return paywallModeHard;
    }

    public boolean useNewOnboardingImages() {
        return usingNewonboardingImgs;
    }


    public boolean paywallInappEnabled() {
        return paywallWindowsInapp;
    }

    private boolean hasTutorialOption() {
        return tutorialOption != null;
    }

    /**
     * True for every paywall name except three fixed names, so an empty name also gives true.
     */
    public boolean showingWebOnboarding() {
        return !paywallName.equals("inapp_yearly6999trial_weekly499trial")  &&
                !paywallName.equals("timeline_yearly6999trial_weekly499trial") &&
                !paywallName.equals("timeline_continue_yearly6999trial_weekly499trial");
    }

    /**
     * Checks the same three names as showingWebOnboarding, so the two methods always agree.
     */
    public boolean showingWebPaywall() {
        return !paywallName.equals("inapp_yearly6999trial_weekly499trial") &&
                !paywallName.equals("timeline_yearly6999trial_weekly499trial") &&
                !paywallName.equals("timeline_continue_yearly6999trial_weekly499trial") ;
    }

    public boolean showingTutorial() {
        // Gives false when the CPU is not ARM and the Swift bridge does not support this Mac;
        // otherwise the tutorial shows only when tutorialOption is exactly showing_tutorial.
        if (!SystemUtility.getInstance().macOsCpuIsArm() && !SystemUtility.getInstance().macSupportedBySwiftBridge()) return false;
        return hasTutorialOption() && tutorialOption.equals("showing_tutorial");
    }

    /**
     * Needs a non-null professionalConfig, unlike b2bSegmented, which checks for null first.
     */
    public List<String> getPersonalSubIds(boolean isMac) {
        return isMac ? professionalConfig.personalMacSub : professionalConfig.personalWindowsSub;
    }

    /**
     * True only when the regular paywall name is listed as professional and no Stripe paywall is
     * set; a professional name plus a Stripe name gives false.
     */
    public boolean b2bSegmented() {
        if (professionalConfig == null) return false;
        return professionalConfig.isProfessionalPaywall(paywallName) && !shouldUseStripe();
    }

}
