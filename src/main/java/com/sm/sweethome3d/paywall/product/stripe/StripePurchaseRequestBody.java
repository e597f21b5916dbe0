/*
 * Builds the JSON body for a Stripe purchase from the user, product and price ids, plus a count of
 * trial days.
 */
package com.sm.sweethome3d.paywall.product.stripe;

import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.remoteconfig.monetization.MonetizationPaywallProduct;

public class StripePurchaseRequestBody {

    @SerializedName("userId")
    String userId;

    @SerializedName("productId")
    String productId;

    @SerializedName("priceId")
    String priceId;

    @SerializedName("trial")
    int trial;

    public static StripePurchaseRequestBody from(String userId, String productId, String priceId) {
        StripePurchaseRequestBody out = new StripePurchaseRequestBody();
        out.userId = userId;
        out.productId = productId;
        out.priceId = priceId;

        // The trial length comes from the product id alone: an id containing the monetization
        // trial suffix gets 7 days, any other id 0; productId must not be null.
        out.trial = productId.contains(MonetizationPaywallProduct.TRIAL_SUFFIX) ? 7 : 0;
        return out;
    }


}
