/*
 * Holds monetization settings that Gson fills from remote config keys, one MonetizationItem per
 * key, and turns them into a map keyed by ProMonetizationOption. initForLimit walks every enum
 * constant and picks the matching field. For the limit and tutorial options it chooses the macOS
 * or Windows variant through SystemUtility. addToMap admits an item only when it is present and
 * reports valid monetization types. Options whose item is missing or invalid are absent from the
 * returned map, so callers must treat a missing key as not configured.
 */
package com.sm.sweethome3d.remoteconfig.monetization;

import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.remoteconfig.monetization.desktop.ProMonetizationOption;
import com.sm.sweethome3d.utils.base.SystemUtility;

import java.util.HashMap;
import java.util.Map;

public class MonetizationModel {

    /**
     * limitOption is the macOS variant and limitOptionWindows the Windows one; initForLimit
     * chooses between them by platform.
     */
    @SerializedName("limitOption")
    public MonetizationItem limitOption;
    @SerializedName("limitOptionWindows")
    public MonetizationItem limitOptionWindows;
    /**
     * Filled from the JSON key UIOption, not newUiOption, because the annotation overrides the
     * field name.
     */
    @SerializedName("UIOption")
    public MonetizationItem newUiOption;

    @SerializedName("onboardingImgs")
    public MonetizationItem onboardingImgs;

    @SerializedName("windowsPaywallMode")
    public MonetizationItem windowsPaywallMode;

    /**
     * tutorialOption serves macOS and tutorialOptionWin serves other platforms, chosen in
     * initForLimit.
     */
    @SerializedName("tutorialOption")
    public MonetizationItem tutorialOption;
    @SerializedName("tutorialOptionWin")
    public MonetizationItem tutorialOptionWin;

    @SerializedName("windowsPaywallOption")
    public MonetizationItem windowsPaywallOption;
    @SerializedName("macOSPaywallOption")
    public MonetizationItem macOSPaywallOption;

    @SerializedName("stripePaywallOption")
    public MonetizationItem stripePaywallOption;

    /**
     * Builds a fresh HashMap on each call; on a Mac, for example, LIMIT_MODE maps to limitOption
     * when it has valid types, while elsewhere limitOptionWindows is used. An enum constant
     * without a branch here would never appear in the result.
     */
    public Map<ProMonetizationOption, MonetizationItem> initForLimit() {
        HashMap<ProMonetizationOption, MonetizationItem> result = new HashMap<>();
        for (ProMonetizationOption monetizationOption : ProMonetizationOption.values()) {
            if (monetizationOption == ProMonetizationOption.LIMIT_MODE) {
                addToMap(result, monetizationOption, SystemUtility.getInstance().isMac() ? limitOption : limitOptionWindows);
            } else if (monetizationOption == ProMonetizationOption.MACOS_PAYWALL) {
                addToMap(result, monetizationOption, macOSPaywallOption);
            } else if (monetizationOption == ProMonetizationOption.WINDOWS_PAYWALL) {
                addToMap(result, monetizationOption, windowsPaywallOption);
            } else if (monetizationOption == ProMonetizationOption.NEW_UI_MODE) {
                addToMap(result, monetizationOption, newUiOption);
            } else if (monetizationOption == ProMonetizationOption.TUTORIAL_OPTION) {
                addToMap(result, monetizationOption, SystemUtility.getInstance().isMac() ? tutorialOption : tutorialOptionWin);
            } else if (monetizationOption == ProMonetizationOption.WINDOWS_PAYWALL_MODE) {
                addToMap(result, monetizationOption, windowsPaywallMode);
            } else if (monetizationOption == ProMonetizationOption.ONBOARDING_IMGS) {
                addToMap(result, monetizationOption, onboardingImgs);
            } else if (monetizationOption == ProMonetizationOption.STRIPE_PAYWALL) {
                addToMap(result, monetizationOption, stripePaywallOption);
            }
        }
        return result;
    }

    private void addToMap(Map<ProMonetizationOption, MonetizationItem> map, ProMonetizationOption monetizationOption, MonetizationItem item) {
        // Null items and items failing hasValidMonetizationTypes are skipped, so a key exists only
        // for usable configuration.
        if (item != null && item.hasValidMonetizationTypes()) {
            map.put(monetizationOption, item);
        }
    }

}
