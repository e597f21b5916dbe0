/*
 * Gson target holding one "token" key. getToken returns it as parsed, null included, so callers
 * test hasToken first.
 */
package com.sm.sweethome3d.paywall.product.stripe;

import com.google.gson.annotations.SerializedName;

public class StripeManageSubTokenResponse {

    @SerializedName("token")
    String token;

    /**
     * A null or empty token counts as missing.
     */
    public boolean hasToken() {
        return token != null && !token.isEmpty();
    }

    public String getToken() {
        return token;
    }
}
