/*
 * Reads a Stripe restore reply holding a customer id, its subscriptions and a success flag, and
 * counts the restore as successful only when a subscription is active.
 */
package com.sm.sweethome3d.paywall.product.stripe;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RestoreSubStripeResponse {

    @SerializedName("stripeId")
    String stripeId;

    @SerializedName("subscriptions")
    List<StripeUserSub> subs;

    @SerializedName("success")
    boolean success;

    private class StripeUserSub {

        @SerializedName("current_period_end")
        String currentPeriodEnd;

        @SerializedName("sub_status")
        String subStatus;

        @SerializedName("trial_end")
        String trialEnd;

        public boolean isActive() {
            // Only the exact lowercase status "active" counts; any other status, or null, gives
            // false.
            if (this.subStatus != null && this.subStatus.equals("active")) {
                return true;
            }
            return false;
        }
    }

    /**
     * Failure placeholder; subs stays null, so wasSuccess returns false.
     */
    public static RestoreSubStripeResponse error() {
        RestoreSubStripeResponse out = new RestoreSubStripeResponse();
        out.success = false;
        return out;
    }

    /**
     * Decides from the subscriptions rather than the success field: null or empty gives false,
     * otherwise true as soon as one is active.
     */
    public boolean wasSuccess() {
        if (this.subs == null || this.subs.isEmpty()) {
            return false;
        } else {
            for (StripeUserSub sub : subs) {
                if (sub.isActive()) {
                    return true;
                }
            }
            return false;
        }

    }


}
