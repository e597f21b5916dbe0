/*
 * Builds the JSON body asking Stripe for product data: the ids of the configured products and the
 * currency to price them in.
 */
package com.sm.sweethome3d.paywall.product.stripe;

import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.remoteconfig.monetization.MonetizationPaywallProduct;

import java.util.ArrayList;
import java.util.List;

public class StripeFetchProductsRequestBody {

    @SerializedName("productIds")
    List<String> ids;

    @SerializedName("currency")
    String curString;

    public static StripeFetchProductsRequestBody from(List<MonetizationPaywallProduct> ids, String currencyStr) {
        StripeFetchProductsRequestBody out = new StripeFetchProductsRequestBody();

        List<String> finalIds = new ArrayList<>();
        for (MonetizationPaywallProduct id : ids) {
            // Trial entries are left out, so for configured [yearly, yearly with trial, monthly]
            // only the yearly and monthly ids are sent; an empty input sends an empty list.
            if (!id.hasTrial()) {
                finalIds.add(id.getId());
            }
        }


        out.ids = finalIds;
        out.curString = currencyStr;
        return out;
    }

}
