/*
 * Decides which monetization experiment options and feature blocks apply to this user, and stores
 * every choice in the java.util.prefs node for this package so it survives restarts.
 * initMonetizationFromConfig runs first: it caches the remote config in a static field, assigns
 * each experimental option once, repairs saved paywall values that are no longer valid, writes the
 * hard- or mid-limit feature blocks and builds the store paywall info. check then answers
 * per-feature questions, either from B2B usage counters kept in the same node or from the stored
 * block flags. Most option readers go through checkLimitBlockedInPrefs, which syncs the node
 * before each read.
 */
package com.sm.sweethome3d.pro.features;

import com.ralranor.sweethome3d.tools.OperatingSystem;
import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.pro.base.ProFeaturesCheckerResponse;
import com.sm.sweethome3d.pro.base.UserSubscription;
import com.sm.sweethome3d.pro.features.models.ProFeatureBlocking;
import com.sm.sweethome3d.pro.features.models.ProFeatureBlockingData;
import com.sm.sweethome3d.remoteconfig.models.RemoteConfig;
import com.sm.sweethome3d.remoteconfig.monetization.B2BFeature;
import com.sm.sweethome3d.remoteconfig.monetization.B2BLimits;
import com.sm.sweethome3d.remoteconfig.monetization.HardLimitsModel;
import com.sm.sweethome3d.remoteconfig.monetization.MonetizationItem;
import com.sm.sweethome3d.remoteconfig.monetization.MonetizationModel;
import com.sm.sweethome3d.remoteconfig.monetization.ProfessionalConfig;
import com.sm.sweethome3d.remoteconfig.monetization.desktop.ProMonetizationOption;
import com.sm.sweethome3d.remoteconfig.monetization.desktop.ProMonetizationOptionPair;
import com.sm.sweethome3d.remoteconfig.monetization.desktop.StoreMonetizationInfo;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.base.TestContants;
import com.sm.sweethome3d.utils.desktop.StripeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class ProFeaturesChecker {

    /**
     * Returned by checkLimitBlockedInPrefs for an option that was never stored, so callers can
     * tell an unassigned option from a real value.
     */
    public static String NOT_FOUND_OPTION_VALUE = "NOT_FOUND_OPTION_VALUE";

    /**
     * Preference flag marking that the one-time experiment assignment has finished.
     */
    static String ALREADY_ASSIGN_TEST = "ALREADY_ASSIGN_TEST";
    /**
     * Stored values of STRIPE_PAYWALL that shouldUseStripeOption treats as Stripe being off.
     */
    static String STRIPE_DISABLED = "skipping_stripe_paywall";
    static String STRIPE_DISABLED_NOT_ELIGIBLE_USER = "not_eligible_user";


    /**
     * Shared by all static methods and null until initMonetizationFromConfig or
     * updateRemoteConfigForTests sets it. While it is null, check in B2B mode returns an unblocked
     * response and isB2BActiveOption returns false.
     */
    static RemoteConfig remoteConfig = null;

    public static StoreMonetizationInfo initMonetizationFromConfig(RemoteConfig config) {
        remoteConfig = config;

        System.out.println("Initing Monetization");

        MonetizationModel monetizationModel = config.monetizationModel;
        HardLimitsModel hardLimitsModel = config.hardLimitsModel;
        HardLimitsModel midLimitsModel = config.midLimitsModel;


        //SET ALL EXPERIMENTAL OPTIONS
        try {
            Preferences prefs = Preferences.userNodeForPackage(ProFeaturesChecker.class);

            // optionsMap drives both the one-time assignment and the validation pass below, so an
            // option missing from it is neither assigned nor repaired.
            Map<ProMonetizationOption,MonetizationItem> optionsMap = monetizationModel.initForLimit();

            //IF NOT SET YET, GET AND ASSIGN
            if(!prefs.getBoolean(ALREADY_ASSIGN_TEST, false)){

                System.out.println("Assigning tests");

                try {
                    // Items marked as using their default get that default; the rest get a
                    // weighted random pick. STRIPE_PAYWALL is the exception: it is pinned to the
                    // not-eligible value when StripeUtils refuses the user.
                    for (ProMonetizationOption option: optionsMap.keySet()) {
                        MonetizationItem item = optionsMap.get(option);

                        if(item.usingDefaultValue()) {

                            prefs.put(option.name(), item.getDefaultType());

                        } else {

                            if(option == ProMonetizationOption.STRIPE_PAYWALL && !StripeUtils.canAssignUserToStripe()){

                                prefs.put(option.name(), STRIPE_DISABLED_NOT_ELIGIBLE_USER);

                            } else {

                                prefs.put(option.name(), item.getRandomWeighted(item.getDefaultType()));

                            }
                        }
                    }

                    // Flushes the fresh assignments to the backing store before the override
                    // below.
                    prefs.sync();

                    // One specific Stripe option value forces WINDOWS_PAYWALL_MODE to the soft
                    // in-app paywall, replacing whatever was drawn above. With the not-eligible
                    // default, an unset Stripe option never matches.
                    if(prefs.get(ProMonetizationOption.STRIPE_PAYWALL.name(), STRIPE_DISABLED_NOT_ELIGIBLE_USER).equals("stripe_enable_trial_notification_yearly6999trial_weekly499trial")){
                        prefs.put(ProMonetizationOption.WINDOWS_PAYWALL_MODE.name(), "inapp_paywall_soft");
                    }

                    AnalyticsManager.getInstance().manageData(AnalyticsData.experimentalSegmentation(true, ProFeaturesChecker.getValuesForOptions(optionsMap.keySet(), prefs)));
                    // Set last, so an exception anywhere above leaves the flag false and the whole
                    // assignment runs again on the next start; the catch only logs it.
                    prefs.putBoolean(ALREADY_ASSIGN_TEST, true);

                } catch (Exception e){
                    LogUtilityProvider.getInstance().logOffline(e.getMessage());
                    AnalyticsManager.getInstance().manageData(AnalyticsData.errorWhileAssignResult());
                }

            } else {
                System.out.println("Getting saved options");
                AnalyticsManager.getInstance().manageData(AnalyticsData.errorWhileGettingSavedOptions());
            }

            // Runs on every start, whether or not assignment just happened. Options now using
            // their default are rewritten to it. An invalid saved value is redrawn only for
            // MACOS_PAYWALL and WINDOWS_PAYWALL; invalid values of other options are kept.
            for (ProMonetizationOption option: optionsMap.keySet()) {
                MonetizationItem item = optionsMap.get(option);
                if(item.usingDefaultValue()) {
                    prefs.put(option.name(), item.getDefaultType());
                    System.out.println("Feature: " + option.name() + " now using default -> " + checkLimitBlockedInPrefs(option));
                }

                if (!item.savedValueIsValid(checkLimitBlockedInPrefs(option))) {

                    if(option == ProMonetizationOption.MACOS_PAYWALL || option == ProMonetizationOption.WINDOWS_PAYWALL) {
                        prefs.put(option.name(), item.getRandomWeighted(item.getDefaultType()));
                        System.out.println("Feature: " + option.name() + " was not valid, now -> " + checkLimitBlockedInPrefs(option));
                    }
                }
                System.out.println("Feature blocked: " + option.name() + " -> " + checkLimitBlockedInPrefs(option));
            }


            //HARD LIMIT OPTIONS
            Map<ProFeatureBlocking, Boolean> optionsForHardLimitBlocked;
            // The stored LIMIT_MODE picks the block table: "hard" uses the hard limits model, and
            // any other value, including the not-found sentinel, uses the mid limits model. Every
            // feature flag in the chosen table is overwritten on each start, so those entries
            // follow the current config.
            if(isHardMonetizationOption()){
                optionsForHardLimitBlocked = hardLimitsModel.initForHardLimit();
            } else {
                optionsForHardLimitBlocked = midLimitsModel.initForHardLimit();
            }


            for (ProFeatureBlocking feature: optionsForHardLimitBlocked.keySet()) {
                prefs.putBoolean(feature.name(), optionsForHardLimitBlocked.get(feature));
            }

            // Sent on every start with the final stored values, flagged false, unlike the
            // first-run event flagged true.
            AnalyticsManager.getInstance().manageData(AnalyticsData.experimentalSegmentation(false, ProFeaturesChecker.getValuesForOptions(optionsMap.keySet(), prefs)));

        } catch (Exception e){
           // A failure during setup is logged and swallowed; the store info below is still built
           // from whatever is already in prefs.
           e.printStackTrace();
            LogUtilityProvider.getInstance().log("Error while setting up monetization!!");
        }

        return getStoreInfoFromMonetizationOption(monetizationModel, config.professionalConfig);
    }

    /**
     * Pairs each option with its stored value, using "--" where nothing is stored, for the
     * segmentation analytics events.
     */
    private static Collection<ProMonetizationOptionPair> getValuesForOptions(Set<ProMonetizationOption> options, Preferences prefs) {
        ArrayList<ProMonetizationOptionPair> pairs = new ArrayList<>();
        for (ProMonetizationOption option: options) {
            String value = prefs.get(option.name(), "--");
            ProMonetizationOptionPair pair = new ProMonetizationOptionPair(option, value);
            pairs.add(pair);
        }
        return pairs;
    }

    /**
     * Starts from an unblocked response and only sets fields on paths that apply. In B2B mode, a
     * null config, blocking data without a B2B feature, or a feature absent from the professional
     * config all return it unchanged.
     */
    public static ProFeaturesCheckerResponse check(ProFeatureBlockingData blockingData, UserSubscription subscription, boolean b2bMode) {

        LogUtilityProvider.getInstance().logOffline("Start feature check------ ");

        ProFeaturesCheckerResponse response = new ProFeaturesCheckerResponse(false, subscription);



        if(b2bMode){
            if(remoteConfig != null && blockingData.hasB2BFeature()) {

                if (remoteConfig.professionalConfig.hasFeature(blockingData.b2bFeature)) {

                    Date dateNow = new Date();
                    B2BLimits forFeature = remoteConfig.professionalConfig.getForFeature(blockingData.b2bFeature);
                    // Both start from the caller's counter. counterToUse is what the blocking
                    // decision uses, and newCounter is what gets stored and reported, so an
                    // increment never changes this call's own blocked result.
                    Integer counterToUse = blockingData.getB2BCounter();
                    Integer newCounter = blockingData.getB2BCounter();

                    LogUtilityProvider.getInstance().logOffline("Should update counter?" + blockingData.shouldUpdateCounter());

                    // Persisted state is read and written only when the caller asks for a counter
                    // update; otherwise the caller's counter is reported as is.
                    if (blockingData.shouldUpdateCounter()) {
                        Preferences prefs = Preferences.userNodeForPackage(ProFeaturesChecker.class);
                        try {
                            prefs.sync();
                        } catch (BackingStoreException e) {
                            e.printStackTrace();
                        }

                        // Epoch millis of the last counted use, or 0 when none is stored.
                        long lastTime = prefs.getLong(blockingData.b2bFeature.name() + "_time", 0);

                        if (forFeature.shouldCounterRefresh()) {

                            LogUtilityProvider.getInstance().logOffline("Should refresh counter?");

                            // The window start is now minus the refresh days in millis; the 24L
                            // keeps the product in long arithmetic. With 7 days the window is
                            // 604,800,000 ms: a last use 10 days ago falls before its start and
                            // both counters restart at 0, while a use 3 days ago keeps the
                            // caller's counter.
                            Date test1 = new Date(dateNow.getTime() - (forFeature.counterRefreshingDays() * 24L * 60 * 60 * 1000));
                            Date test2 = new Date(lastTime);
                            // The counter resets to 0 only when the last recorded use is earlier
                            // than the window start.
                            if (test2.before(test1)) {
                                counterToUse = 0;
                                newCounter = 0;
                                LogUtilityProvider.getInstance().logOffline("Counter refreshed to 0");
                            }
                        }

                        //no actualizar si el user existe en esa lista o si esta bloqueado
                        if (!forFeature.isBlockedForLevel(subscription, counterToUse) && !forFeature.canBeUseWithNoLimitsFrom(subscription)) {
                            // Counter and time are stored together, only for a use that is allowed
                            // but still limited. For example, a counter of 2 becomes 3 in prefs
                            // and in the response, while the blocked result still uses 2.
                            newCounter++;

                            LogUtilityProvider.getInstance().logOffline("Feature not blocked and user cannot access to feature, counter ++");

                            prefs.putInt(blockingData.b2bFeature.name() + "_counter", newCounter);
                            prefs.putLong(blockingData.b2bFeature.name() + "_time", dateNow.getTime());

                        }
                    }

                    //PRIMERO CHEQUEAR SI ESTA BLOQUEADO -> LUEGO CHEQUEAR EL NIVEL REQUERIDO

                    response.setBlocked(forFeature.isBlockedForLevel(subscription, counterToUse));
                    // Blocked state and required level both use counterToUse, the refreshed or
                    // pre-increment count.
                    response.setRequiredLevel(forFeature.requiredUserSubLevel(subscription, counterToUse));
                    response.setCounter(newCounter);

                    LogUtilityProvider.getInstance().logOffline("Checking b2b: " + blockingData + " --- userSub: " + subscription.getLevelAsInt() + "newCounter: " + newCounter + " --- blocked:" + response.isBlocked());
                }
            }
        } else {

            // Returned before the log line below, which reads the feature's name.
            if(blockingData.feature==null){
                return response;
            }
            boolean userIsPaid = subscription.isPaid();

            switch (blockingData.feature){
                case ADD_FURNITURE:

                    // Furniture is blocked per item: a pro item blocks unpaid users, and the
                    // testing flag also blocks every item whose id has an even length. Without an
                    // extra id the response stays unblocked.
                    if (blockingData.hasExtraId()) {
                        boolean isProItem = ProFeatureBlockingData.isProItem(blockingData.extraId, false);
                        response.setBlocked((isProItem && !userIsPaid) || (TestContants.TESTING_FURNITURE_LIST_VIEW && blockingData.extraId.length() % 2 == 0));
                    }
                    break;

                case CHOOSE_TEXTURE:

                    // Same rule as furniture, but isProItem gets true as its second argument for
                    // the texture lookup.
                    if (blockingData.hasExtraId()) {
                        boolean isPremiumTexture = ProFeatureBlockingData.isProItem(blockingData.extraId, true);
                        response.setBlocked((isPremiumTexture && !userIsPaid) || (TestContants.TESTING_FURNITURE_LIST_VIEW && blockingData.extraId.length() % 2 == 0));
                    }
                    break;

                default:
                    Preferences prefs = Preferences.userNodeForPackage(ProFeaturesChecker.class);

                    // Blocked only when all three hold: the user is unpaid or the testing flag is
                    // on, the feature's stored flag is true, and LIMIT_MODE is "hard" or "mid". A
                    // missing flag reads as false, so a feature never written stays open.
                    boolean isBlocked = !userIsPaid || TestContants.TESTING_FEATURES_BLOCKER;
                    //Entonces, si no pagó y en las prefs la feature está bloqueada
                    isBlocked = isBlocked && prefs.getBoolean(blockingData.feature.name(), false);
                    isBlocked = isBlocked && isHardOrMidMonetizationOption();
                    response.setBlocked(isBlocked);
                    break;
            }

            LogUtilityProvider.getInstance().logOffline("Checking feature: " +blockingData.feature.name() + " pro? "  + response.isBlocked() + " hardOption:" + isHardMonetizationOption());
        }

        return response;
    }


    /**
     * Syncs before reading; a sync failure is only printed, and the read still proceeds with false
     * as the default.
     */
    public static boolean checkFeatureBlockedInPrefs(ProFeatureBlocking feature){

        Preferences prefs = Preferences.userNodeForPackage(ProFeaturesChecker.class);
        try {
            prefs.sync();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }

        boolean blocked = prefs.getBoolean(feature.name(), false);

        System.out.println("Reading feature -> " + feature.name() + " blocked: " + blocked);
        return blocked;
    }

    /**
     * Writes without the explicit sync that the readers in this class perform.
     */
    public static void saveFeatureBlockedInPrefs(ProFeatureBlocking feature, boolean blocked){

        System.out.println("Saving feature -> " + feature.name() + " blocked: " + blocked);
        Preferences prefs = Preferences.userNodeForPackage(ProFeaturesChecker.class);
        prefs.putBoolean(feature.name(), blocked);
    }

    /**
     * On platforms other than macOS and Windows the empty option is passed on. Only a non-null
     * config can classify the option as a professional paywall.
     */
    public static boolean isB2BActiveOption(){

        String option = "";
        if(OperatingSystem.isMacOSX()){
            option = checkLimitBlockedInPrefs(ProMonetizationOption.MACOS_PAYWALL);
        } else if(OperatingSystem.isWindows()){
            option = checkLimitBlockedInPrefs(ProMonetizationOption.WINDOWS_PAYWALL);
        }
        if(remoteConfig == null)
            return false;
        else
            return remoteConfig.professionalConfig.isProfessionalPaywall(option);
    }

    /**
     * Both "hard" and "mid" count; the not-found sentinel or any other value gives false.
     */
    public static boolean isHardOrMidMonetizationOption(){
        String monetizationLimitOption = checkLimitBlockedInPrefs(ProMonetizationOption.LIMIT_MODE);
        return (monetizationLimitOption.equals("hard") || monetizationLimitOption.equals("mid"));
    }

    public static boolean isHardMonetizationOption(){
        String monetizationLimitOption = checkLimitBlockedInPrefs(ProMonetizationOption.LIMIT_MODE);
        return (monetizationLimitOption.equals("hard"));
    }

    public static boolean isUsingNewOnboardingImgsOption() {
        String tutorialVideo = checkLimitBlockedInPrefs(ProMonetizationOption.ONBOARDING_IMGS);
        return (tutorialVideo.equals("new_imgs"));
    }

    public static boolean isWindowsPaywallModeHardOption() {
        String monetizationLimitOption = checkLimitBlockedInPrefs(ProMonetizationOption.WINDOWS_PAYWALL_MODE);
        return (monetizationLimitOption.equals("inapp_paywall_hard"));
    }

    /**
     * Stripe is on for any stored value except the two disabled values and the not-found sentinel,
     * so a never-assigned option never enables Stripe.
     */
    public static boolean shouldUseStripeOption() {
        String monetizationLimitOption = checkLimitBlockedInPrefs(ProMonetizationOption.STRIPE_PAYWALL);
        return  !(monetizationLimitOption.equals(STRIPE_DISABLED) || monetizationLimitOption.equals(STRIPE_DISABLED_NOT_ELIGIBLE_USER) || monetizationLimitOption.equals(NOT_FOUND_OPTION_VALUE));
    }

    public static boolean isWindowsPaywallInappOption() {
        return (checkLimitBlockedInPrefs(ProMonetizationOption.WINDOWS_PAYWALL_MODE).equals("inapp_paywall_hard") || checkLimitBlockedInPrefs(ProMonetizationOption.WINDOWS_PAYWALL_MODE).equals("inapp_paywall_soft"));
    }

    /**
     * Builds the store info for the current OS from its stored paywall option. A null model, an OS
     * other than macOS or Windows, or an unassigned option gives the empty info.
     */
    public static StoreMonetizationInfo getStoreInfoFromMonetizationOption(MonetizationModel m, ProfessionalConfig professionalConfig){
        if ( m != null){

            String monetizationOption = "";
            if(OperatingSystem.isMacOSX()){
                monetizationOption = checkLimitBlockedInPrefs(ProMonetizationOption.MACOS_PAYWALL);
            } else if(OperatingSystem.isWindows()) {
                monetizationOption = checkLimitBlockedInPrefs(ProMonetizationOption.WINDOWS_PAYWALL);
            }

            // An empty option here means neither OS branch above matched.
            if( monetizationOption.isEmpty() || monetizationOption.equals(NOT_FOUND_OPTION_VALUE) ){
                return StoreMonetizationInfo.empty();
            }

            if(OperatingSystem.isMacOSX()) {
                return new StoreMonetizationInfo(monetizationOption, "", m.macOSPaywallOption.getIdsFromTypeName(monetizationOption), isHardOrMidMonetizationOption(), checkLimitBlockedInPrefs(ProMonetizationOption.TUTORIAL_OPTION), isWindowsPaywallModeHardOption(), isWindowsPaywallInappOption(), isUsingNewOnboardingImgsOption(), professionalConfig);
            } else if(OperatingSystem.isWindows()) {
                // While Stripe is active, the Stripe option supplies both the second type name and
                // the product ids, which are then looked up in the Stripe paywall option.
                // Otherwise the type name is empty and the ids come from the Windows paywall
                // option.
                String optionStringTypeUsedForStripe = checkLimitBlockedInPrefs(ProMonetizationOption.STRIPE_PAYWALL);
                return new StoreMonetizationInfo(monetizationOption, shouldUseStripeOption() ? optionStringTypeUsedForStripe : "", shouldUseStripeOption() ? m.stripePaywallOption.getIdsFromTypeName(optionStringTypeUsedForStripe) : m.windowsPaywallOption.getIdsFromTypeName(monetizationOption), isHardOrMidMonetizationOption(), checkLimitBlockedInPrefs(ProMonetizationOption.TUTORIAL_OPTION), isWindowsPaywallModeHardOption(), isWindowsPaywallInappOption(), isUsingNewOnboardingImgsOption(), professionalConfig);
            }

        }
        return StoreMonetizationInfo.empty();
    }

    /**
     * Syncs the node before reading and returns NOT_FOUND_OPTION_VALUE for a key never stored.
     * Helpers that read the same option twice, such as isWindowsPaywallInappOption, sync twice.
     */
    public static String checkLimitBlockedInPrefs(ProMonetizationOption option){

        Preferences prefs = Preferences.userNodeForPackage(ProFeaturesChecker.class);
        try {
            prefs.sync();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }

        String value = prefs.get(option.name(), NOT_FOUND_OPTION_VALUE);

        System.out.println("Reading option -> " + option.name() + " saved option: " + value);
        return value;
    }

    /**
     * Overwrites one option's stored value without validation. The next initMonetizationFromConfig
     * redraws a rejected value only for the two paywall options.
     */
    public static void saveMonetizationOptionInPrefs(ProMonetizationOption proFeature, String option){

        System.out.println("Saving optioin -> " + proFeature.name() + " type: " + option);
        Preferences prefs = Preferences.userNodeForPackage(ProFeaturesChecker.class);
        prefs.put(proFeature.name(), option);
    }

    /**
     * "new" selects the new UI; any other value, including an unassigned option, gives false.
     */
    public static boolean shouldUseNewUi(){
        return checkLimitBlockedInPrefs(ProMonetizationOption.NEW_UI_MODE).equals("new");
    }


    /**
     * True once NEW_UI_MODE holds any stored value, whatever it is.
     */
    public static boolean checkUiIsSavedInTests() {
        String option =  checkLimitBlockedInPrefs(ProMonetizationOption.NEW_UI_MODE);
        return !option.equals(NOT_FOUND_OPTION_VALUE);

    }

    /**
     * Clears every key in the node: option assignments, the assignment flag, feature blocks, and
     * B2B counters and times. The next initMonetizationFromConfig therefore assigns everything
     * again.
     */
    public static void resetPrefs(){
        try {
            LogUtilityProvider.getInstance().log("Resetting segmentation prefs");
            Preferences prefs = Preferences.userNodeForPackage(ProFeaturesChecker.class);
            prefs.clear();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces the cached config without touching prefs, unlike initMonetizationFromConfig.
     */
    public static void updateRemoteConfigForTests(RemoteConfig remoteConfig) {
        ProFeaturesChecker.remoteConfig = remoteConfig;
    }

    public static RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    /**
     * Reads the counter that check stores under the feature name plus "_counter", or 0 if never
     * counted. The refresh window is not applied here; only check resets the count.
     */
    public static Integer getB2BCounter(B2BFeature feature) {
        Preferences prefs = Preferences.userNodeForPackage(ProFeaturesChecker.class);
        try {
            prefs.sync();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
        return prefs.getInt(feature.name() + "_counter", 0);
    }
}
