/*
 * Maps a product record, deserialized by Gson from the macOS store's JSON, onto the
 * NativeStoreProduct interface. Both price getters return the price text URL-encoded. The period
 * text and the subscription flag together select a duration. A nonzero introductory offer length
 * marks the product as a trial.
 */
package com.sm.sweethome3d.paywall.product.macos;

import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.pro.base.NativeStoreProduct;
import com.sm.sweethome3d.pro.base.ProductDurationEnum;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class StoreMacosProduct implements NativeStoreProduct {

    @SerializedName("productId")
    public String productId;
    @SerializedName("period")
    public String period;
    @SerializedName("isSubscription")
    public boolean isSubscription;
    @SerializedName("introductoryOfferDays")
    public int introductoryOfferDays;
    @SerializedName("hasIntroductionaryOffer")
    public boolean hasIntroductionaryOffer;
    @SerializedName("priceDouble")
    public double priceDouble;
    @SerializedName("price")
    public String price;


    @Override
    public String toString() {
        return "id: "+productId+" "+price;
    }

    @Override
    public String getPriceWithCurrency() {
        // URL-encodes the price text as UTF-8, so spaces become + and symbols become percent
        // escapes; the checked exception must be caught even though UTF-8 is always supported, and
        // on it an empty string is returned.
        try {
            return URLEncoder.encode(price, StandardCharsets.UTF_8.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String getFormattedOriginalPrice() {
        // Same encoding as getPriceWithCurrency; no separate original price is stored, so both
        // getters return the same text.
        try {
            return URLEncoder.encode(price, StandardCharsets.UTF_8.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }


    @Override
    public ProductDurationEnum getDuration() {
        // A missing period on a non-subscription is read as a one-time purchase.
        if (period == null && !isSubscription) {
            return ProductDurationEnum.LIFETIME;
        }
        // Periods are matched exactly and case-sensitively, e.g. "month" gives MONTH but "Month"
        // falls through to null.
        if (period.equals("week")) {
            return ProductDurationEnum.WEEKLY;
        } else if (period.equals("month")) {
            return ProductDurationEnum.MONTH;
        } else if (period.equals("year")) {
            return ProductDurationEnum.YEAR;
        } else if (period.equals("UNK") && !isSubscription) {
            return ProductDurationEnum.LIFETIME;
        }
        return null;
    }

    @Override
    public boolean isTrial() {
        // Any nonzero offer length, e.g. 3 days, marks a trial; hasIntroductionaryOffer is not
        // consulted.
        return introductoryOfferDays != 0;
    }

    @Override
    public String getId() {
        return productId;
    }

    @Override
    public boolean hasDuration(ProductDurationEnum pde) {
        // Compares enum identity, so a product whose duration resolves to null matches only a null
        // argument.
        return getDuration() == pde;
    }

    @Override
    public boolean hasDisplayablePrice() {
        return !price.isEmpty();
    }

    @Override
    public String getPriceId() {
        // No separate price identifier exists for these products, so the empty string is returned.
        return "";
    }
}
