/*
 * Describes one store product from remote config as an identifier plus a trial flag, and derives
 * the identifier to request by appending the trial suffix when the flag is set.
 */
package com.sm.sweethome3d.remoteconfig.monetization;

import com.google.gson.annotations.SerializedName;

public class MonetizationPaywallProduct {

    public static String TRIAL_SUFFIX = "_trial";

    @SerializedName("id")
    String id;

    @SerializedName("trial")
    boolean trial;

    public String getId() {
        return id;
    }

    public boolean hasTrial() {
        return trial;
    }

    /**
     * For id abc with trial true this yields abc_trial; with trial false it returns abc unchanged.
     */
    public String getIdWithTrial() {
        return id + (hasTrial() ? TRIAL_SUFFIX : "");
    }
}
