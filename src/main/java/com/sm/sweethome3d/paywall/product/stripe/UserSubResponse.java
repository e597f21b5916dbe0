/*
 * Reads the Stripe subscription-status reply: a pro flag, status text, and whether the free trial
 * is still available.
 */
package com.sm.sweethome3d.paywall.product.stripe;

import com.google.gson.annotations.SerializedName;

public class UserSubResponse {

    @SerializedName("isPro")
    boolean pro;

    @SerializedName("status")
    String status;

    @SerializedName("canUseFt")
    boolean canUseFt;


    /**
     * Failure placeholder: not pro but still offered the free trial; status stays null, so
     * wasSuccess is false.
     */
    public static UserSubResponse error() {
        UserSubResponse out = new UserSubResponse();
        out.pro = false;
        out.canUseFt = true;
        return out;
    }

    public boolean wasSuccess() {
        // Matches by case-sensitive substring, so "success" anywhere in the status passes while
        // null fails.
        if (this.status != null && this.status.contains("success")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isPremium() {
        return pro;
    }

    public boolean isFree() {
        return !pro;
    }

    public boolean showFreeTrial() {
        return canUseFt;
    }


}
