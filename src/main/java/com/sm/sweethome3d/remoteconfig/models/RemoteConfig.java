/*
 * Gson maps the server's config JSON onto these public fields through their SerializedName keys,
 * using the no-argument constructor, while empty() builds the fallback instance with placeholder
 * values. The getters smooth over missing data: zero widths become 900, a null date becomes an
 * empty string and a null challenge config becomes an empty one. The reset and institutional-login
 * flags are chosen by whether the platform is Windows. isEmpty tells the fallback apart from a
 * fetched config.
 */
package com.sm.sweethome3d.remoteconfig.models;

import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.furnituremanager.base.ApiManagerConfig;
import com.sm.sweethome3d.remoteconfig.institutional.InstitutionalConfig;
import com.sm.sweethome3d.remoteconfig.monetization.HardLimitsModel;
import com.sm.sweethome3d.remoteconfig.monetization.MonetizationModel;
import com.sm.sweethome3d.remoteconfig.monetization.ProfessionalConfig;
import com.sm.sweethome3d.utils.base.SystemUtility;

public class RemoteConfig {
    /**
     * The review-popup multiples are windows_review_multiple (windowsCount) and
     * macos_review_multiple (macosCount); macos_rating_multiple fills macosRatingMultiple. Fields
     * can be renamed freely, but the keys must stay in step with the server.
     */
    @SerializedName(value = "windows_review_multiple")
    public int windowsCount;

    @SerializedName(value = "macos_rating_multiple")
    public int macosRatingMultiple;

    @SerializedName(value = "macos_review_multiple")
    public int macosCount;

    @SerializedName(value = "version")
    public String version;

    @SerializedName(value = "shouldShowReviewForTest")
    public boolean shouldShowReviewForTest;

    @SerializedName(value = "shouldShowReviewForTestMacos")
    public boolean shouldShowReviewForTestMacos;

    @SerializedName(value = "popupWidth")
    public int popupWidth;

    @SerializedName(value = "paywallWidth")
    public int paywallWidth;

    @SerializedName(value = "onboardingWidth")
    public int onboardingWidth;

    /**
     * Default 20 in empty(); Gson leaves 0 when the key is absent.
     */
    @SerializedName(value = "isAppFreePercentage")
    public int isAppFreePercentage;

    @SerializedName(value = "windowsAcquisitionDate")
    public String windowsAcquisitionDate;

    /**
     * JSON key forceRestore; read through getForceRestorePro.
     */
    @SerializedName(value = "forceRestore")
    public boolean forceProFromRestore;

    @SerializedName(value = "resetPrefsOnStartup")
    public boolean resetPrefsOnStartup;

    /**
     * Used instead of resetPrefsOnStartup when the platform is Windows; see getResetPrefsOnStart.
     */
    @SerializedName(value = "resetPrefsOnStartupWin")
    public boolean resetPrefsOnStartupWin;

    @SerializedName(value = "force512Thumbs")
    public boolean force512Thumbs;


    @SerializedName(value = "useWindowsStoreReviewApi")
    public boolean useWindowsStoreReviewApi;

    @SerializedName(value = "logToSlack")
    public boolean logToSlack;

    /**
     * Read through getOldUsersUiPercentage; empty() sets 0.
     */
    @SerializedName(value = "oldUsersNewUIPercentage")
    public int oldUsersNewUIPercentage;

    /**
     * Read through shouldSupportOldMacs.
     */
    @SerializedName(value = "usingBridgeForIntelMacs")
    public boolean usingBridgeForIntelMacs;

    @SerializedName("challengeConfig")
    public RemoteChallengeConfig challengeConfig;

    /**
     * hardLimits and midLimits share one shape; each becomes a feature-to-flag map through
     * HardLimitsModel.initForHardLimit.
     */
    @SerializedName("hardLimits")
    public HardLimitsModel hardLimitsModel;
    @SerializedName("midLimits")
    public HardLimitsModel midLimitsModel;

    @SerializedName("proCon")
    public ProfessionalConfig professionalConfig;
    
    @SerializedName("instCon")
    public InstitutionalConfig institutionalConfig;

    @SerializedName("monetization")
    public MonetizationModel monetizationModel;

    @SerializedName("apiManager")
    public ApiManagerConfig apiManager;

    /**
     * Sentinel version that marks the fallback built by empty(); isEmpty compares against this
     * exact object.
     */
    static String EMPTY_VERSION = "EMPTY";
    static int DEFAULT_PAYWALL_WIDTH = 900;
    static int DEFAULT_ONBOARDING_WIDTH = 900;
    static int DEFAULT_IS_APP_FREE_PERCENTAGE = 20;

    /**
     * Compares references, not contents: true for instances from empty(), whose version field
     * holds EMPTY_VERSION itself.
     */
    public boolean isEmpty(){
        return version == EMPTY_VERSION;
    }

    /**
     * Sets every scalar field except force512Thumbs and usingBridgeForIntelMacs, which stay false,
     * and none of the nested objects, which stay null. resetPrefsOnStartupWin comes last in the
     * parameter list, out of field order, so callers must pass it in that final slot.
     */
    public RemoteConfig(int windowsCount, int macosRatingMultiple, int macosCount, String version, boolean shouldShowReviewForTest, boolean shouldShowReviewForTestMacos, int popupWidth, int paywallWidth, int onboardingWidth, int isAppFreePercentage, String windowsRemoteAcquistionDate, boolean forceProFromRestore, boolean resetPrefsOnStartup, boolean useWindowsStoreReviewApi, boolean logToSlack, int oldUsersUiPercentage, boolean resetPrefsOnStartupWin) {
        this.windowsCount = windowsCount;
        this.macosRatingMultiple = macosRatingMultiple;
        this.macosCount = macosCount;
        this.version = version;
        this.shouldShowReviewForTest = shouldShowReviewForTest;
        this.shouldShowReviewForTestMacos = shouldShowReviewForTestMacos;
        this.popupWidth = popupWidth;
        this.paywallWidth = paywallWidth;
        this.onboardingWidth = onboardingWidth;
        this.isAppFreePercentage = isAppFreePercentage;
        this.windowsAcquisitionDate = windowsRemoteAcquistionDate;
        this.forceProFromRestore = forceProFromRestore;
        this.resetPrefsOnStartup = resetPrefsOnStartup;
        this.resetPrefsOnStartupWin = resetPrefsOnStartupWin;
        this.useWindowsStoreReviewApi = useWindowsStoreReviewApi;
        this.logToSlack = logToSlack;
        this.oldUsersNewUIPercentage = oldUsersUiPercentage;
    }


    /**
     * Review multiples -1, version EMPTY, popup width 600, paywall and onboarding widths 900, free
     * percentage 20, empty acquisition date, old-users percentage 0 and every passed flag false.
     */
    public static RemoteConfig empty(){
        return new RemoteConfig(-1, -1,
                -1, EMPTY_VERSION,
                false, false,
                600, DEFAULT_PAYWALL_WIDTH,
                DEFAULT_ONBOARDING_WIDTH, DEFAULT_IS_APP_FREE_PERCENTAGE,
                "", false, false, false, false, 0, false);
    }


    /**
     * Gson instantiates through this constructor, so keys missing from the JSON leave Java
     * defaults (0, false, null) rather than the empty() values.
     */
    public RemoteConfig() {

    }

    public int getWindowsCount() {
        return windowsCount;
    }

    public void setWindowsCount(int windowsCount) {
        this.windowsCount = windowsCount;
    }

    public int getMacosRatingMultiple() {
        return macosRatingMultiple;
    }

    public void setMacosRatingMultiple(int macosRatingMultiple) {
        this.macosRatingMultiple = macosRatingMultiple;
    }

    public int getMacosCount() {
        return macosCount;
    }

    public void setMacosCount(int macosCount) {
        this.macosCount = macosCount;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean getShouldShowReviewForTest() {
        return shouldShowReviewForTest;
    }

    public void setShouldShowReviewForTest(boolean shouldShowReviewForTest) {
        this.shouldShowReviewForTest = shouldShowReviewForTest;
    }

    public boolean getShouldShowReviewForTestMacos() {
        return shouldShowReviewForTestMacos;
    }

    public void setShouldShowReviewForTestMacos(boolean shouldShowReviewForTestMacos) {
        this.shouldShowReviewForTestMacos = shouldShowReviewForTestMacos;
    }

    public int getPopupWidth() {
        return popupWidth;
    }

    public void setPopupWidth(int popupWidth) {
        this.popupWidth = popupWidth;
    }

    /**
     * A width of 0, which Gson leaves when paywallWidth is missing, is replaced by the 900
     * default; any other value, negative included, passes through.
     */
    public int getPaywallWidth() {
        if (paywallWidth == 0){
            return DEFAULT_ONBOARDING_WIDTH;
        }
        return paywallWidth;
    }

    public void setPaywallWidth(int paywallWidth) {
        this.paywallWidth = paywallWidth;
    }

    /**
     * Same zero-to-900 fallback as getPaywallWidth.
     */
    public int getOnboardingWidth() {
        if (onboardingWidth == 0){
            return DEFAULT_ONBOARDING_WIDTH;
        }
        return onboardingWidth;
    }

    public void setOnBoardingWidth(int onboardingWidth) {
        this.onboardingWidth = onboardingWidth;
    }

    public int getIsAppFreePercentage() {
        return isAppFreePercentage;
    }

    public void setIsAppFreePercentage(int isAppFreePercentage) {
        this.isAppFreePercentage = isAppFreePercentage;
    }

    /**
     * Turns a missing date into an empty string, matching what empty() stores.
     */
    public String getWindowsRemoteAcquistionDate() {
        if (windowsAcquisitionDate == null) {
            return "";
        }
        return windowsAcquisitionDate;
    }

    public boolean getForceRestorePro() {
        return forceProFromRestore;
    }

    /**
     * Windows reads resetPrefsOnStartupWin; every other platform reads resetPrefsOnStartup.
     */
    public boolean getResetPrefsOnStart() {
        if (SystemUtility.getInstance().isWindows())
            return resetPrefsOnStartupWin;
        return resetPrefsOnStartup;
    }

    public boolean shouldUse512Thumbnails() {
        return force512Thumbs;
    }

    public boolean getUseWindowsStoreReviewApi() {
        return useWindowsStoreReviewApi;
    }

    public int getOldUsersUiPercentage() {
        return oldUsersNewUIPercentage;
    }

    /**
     * Null for empty() instances and whenever the JSON has no apiManager object.
     */
    public ApiManagerConfig getApiManagerConfig() {
        return apiManager;
    }

    public boolean shouldSupportOldMacs() {
        return usingBridgeForIntelMacs;
    }

    /**
     * A fresh empty challenge config replaces a missing one, so callers never receive null here.
     */
    public RemoteChallengeConfig getRemoteChallengeConfig() {
        if (challengeConfig == null){
            return RemoteChallengeConfig.empty();
        }
        return challengeConfig;
    }

    /**
     * Expects institutionalConfig to be set from the instCon key; empty() leaves it null. Windows
     * reads showWinInst, other platforms showMacInst.
     */
    public boolean showingInstitutionalLogin() {
        if (SystemUtility.getInstance().isWindows()){
            return institutionalConfig.showWinInst;
        }
        return institutionalConfig.showMacInst;
    }
}
