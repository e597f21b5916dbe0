/*
 * Adapts a Stripe product record, deserialized by Gson, to the NativeStoreProduct interface. Price
 * text is the raw number followed by the currency code, and the duration word maps to a
 * ProductDurationEnum. createForTrial derives a trial twin of a product that shares its price id.
 */
package com.sm.sweethome3d.paywall.product.stripe.base;

import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.pro.base.NativeStoreProduct;
import com.sm.sweethome3d.pro.base.ProductDurationEnum;

public class StripeProduct implements NativeStoreProduct {

    @SerializedName("productId")
    String id;

    @SerializedName("priceId")
    String idPrice;

    @SerializedName("currency")
    String currency;

    @SerializedName("price")
    Float price;

    @SerializedName("freeTrial")
    boolean freeTrial;

    @SerializedName("duration")
    String duration;

    @Override
    public String getPriceWithCurrency() {
        return formatPrice(this.price);
    }

    @Override
    public String getFormattedOriginalPrice() {
        return formatPrice(this.price);
    }

    /**
     * Appends the currency with no space or rounding, e.g. 9.99 and EUR give 9.99EUR; price must
     * not be null, which hasDisplayablePrice lets callers check first.
     */
    private String formatPrice(Float price) {
        return price.toString() + this.currency;
    }

    @Override
    public boolean isTrial() {
        return freeTrial;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public ProductDurationEnum getDuration() {
        // Matches the exact lowercase words; any other value yields null, so hasDuration then
        // matches no real duration.
        if (duration.equals("weekly")) {
            return ProductDurationEnum.WEEKLY;
        } else if (duration.equals("monthly")) {
            return ProductDurationEnum.MONTH;
        } else if (duration.equals("yearly")) {
            return ProductDurationEnum.YEAR;
        } else if (duration.equals("lifetime")) {
            return ProductDurationEnum.LIFETIME;
        }
        return null;
    }

    @Override
    public boolean hasDuration(ProductDurationEnum pde) {
        return this.getDuration() == pde;
    }

    @Override
    public boolean hasDisplayablePrice() {
        // Both parts of the formatted price must be present for it to be shown.
        return this.price != null && this.currency != null;
    }

    @Override
    public String getPriceId() {
        return this.idPrice;
    }

    /**
     * Copies every field and sets freeTrial, so the twin keeps the same price id, price and
     * duration while its id gains the trial suffix, e.g. pro_yearly becomes pro_yearly_trial.
     */
    public static StripeProduct createForTrial(StripeProduct original) {
        StripeProduct out = new StripeProduct();
        out.id = original.id + StripeConstants.IS_TRIAL_SUFFIX;
        out.idPrice = original.idPrice;
        out.currency = original.currency;
        out.price = original.price;
        out.freeTrial = true;
        out.duration = original.duration;
        return out;
    }



}
