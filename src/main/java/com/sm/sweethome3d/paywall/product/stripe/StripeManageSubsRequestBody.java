/*
 * Wraps a user id into the JSON body, under the key userId, for a request to manage that user's
 * Stripe subscriptions.
 */
package com.sm.sweethome3d.paywall.product.stripe;

import com.google.gson.annotations.SerializedName;

public class StripeManageSubsRequestBody {

    @SerializedName("userId")
    String userId;

    public static StripeManageSubsRequestBody from(String userId) {
        StripeManageSubsRequestBody out = new StripeManageSubsRequestBody();
        out.userId = userId;
        return out;
    }


}
