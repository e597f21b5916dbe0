/*
 * Gson target for the product list answer, filled from the "products" key. When that key is
 * absent, getProducts returns a new empty list on every call, so items added to that list are not
 * kept.
 */
package com.sm.sweethome3d.paywall.product.stripe;

import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.paywall.product.stripe.base.StripeProduct;

import java.util.ArrayList;
import java.util.List;

public class StripeFetchProductsResponse {

    @SerializedName("products")
    List<StripeProduct> products;

    /**
     * A missing "products" field gives an empty list, never null.
     */
    public List<StripeProduct> getProducts() {
        if (products == null) return new ArrayList<>();
        return products;
    }
}
