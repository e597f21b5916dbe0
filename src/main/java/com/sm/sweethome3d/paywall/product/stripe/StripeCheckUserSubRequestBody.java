/*
 * Wraps a user id into the JSON body, under the key userId, for a request checking that user's
 * Stripe subscription.
 */
package com.sm.sweethome3d.paywall.product.stripe;

import com.google.gson.annotations.SerializedName;

public class StripeCheckUserSubRequestBody {

    @SerializedName("userId")
    String userId;

    public static StripeCheckUserSubRequestBody from(String uid) {
        StripeCheckUserSubRequestBody out = new StripeCheckUserSubRequestBody();
        out.userId = uid;
        return out;
    }

}
