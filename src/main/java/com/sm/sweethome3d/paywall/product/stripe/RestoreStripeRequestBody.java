/*
 * Builds the JSON body pairing a user id with a redeem code for a Stripe restore; the factory
 * takes the code first and the user id second.
 */
package com.sm.sweethome3d.paywall.product.stripe;

import com.google.gson.annotations.SerializedName;

public class RestoreStripeRequestBody {

    @SerializedName("user_id")
    public String userId;

    @SerializedName("redeem_code")
    public String restoreCode;

    public static RestoreStripeRequestBody from(String restoreCode, String userId) {
        RestoreStripeRequestBody out = new RestoreStripeRequestBody();
        out.userId = userId;
        out.restoreCode = restoreCode;
        return out;
    }
}
