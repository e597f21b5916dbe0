/*
 * Wraps a NativeStoreProduct from one of three store sources, together with the matching
 * monetization product, and adds a free-trial flag. Price, id and duration queries go to the
 * native product, while getOriginalFreeTrial reads the monetization product instead.
 */
package com.sm.sweethome3d.pro.base;

import com.sm.sweethome3d.paywall.product.stripe.base.StripeProduct;
import com.sm.sweethome3d.remoteconfig.monetization.MonetizationPaywallProduct;

public class StoreProduct {

    public static String PRICE_CURRENCY_CODE_DIVIDER = " ";
    /**
     * Effective trial flag, fixed at construction; it can differ from getOriginalFreeTrial, which
     * reads the monetization product's own trial setting.
     */
    boolean freeTrial;
    private NativeStoreProduct innerNativeStoreProduct;
    private MonetizationPaywallProduct monetizationProduct;

    public StoreProduct(boolean freeTrial, NativeStoreProduct innerNativeStoreProduct, MonetizationPaywallProduct monetizationProduct) {
        this.freeTrial = freeTrial;
        this.innerNativeStoreProduct = innerNativeStoreProduct;
        this.monetizationProduct = monetizationProduct;
    }

    public static StoreProduct fromWindowsProduct(NativeStoreProduct product, MonetizationPaywallProduct monetizationProduct) {
        // Unlike the macOS and Stripe factories, this applies no trial permission: the flag comes
        // from the native product alone.
        return new StoreProduct(product.isTrial(), product, monetizationProduct);
    }

    public static StoreProduct fromMacOsProduct(NativeStoreProduct product, boolean freeTrialAllowed, MonetizationPaywallProduct monetizationProduct) {
        // A trial is offered only when both conditions hold; e.g. a trial product with
        // freeTrialAllowed false yields hasFreeTrial false.
        return new StoreProduct(product.isTrial() && freeTrialAllowed, product, monetizationProduct);
    }

    public static StoreProduct fromStripeProduct(StripeProduct product, boolean freeTrialAllowed, MonetizationPaywallProduct monetizationProduct) {
        // A StripeProduct is passed where a NativeStoreProduct is expected, so it implements that
        // interface and serves as the delegate.
        return new StoreProduct(product.isTrial() && freeTrialAllowed, product, monetizationProduct);
    }

    @Override
    public String toString() {
        return "Id:" + getLinkedId() + " price:" + getFormattedPrice() + " innerNativeProduct -> " + innerNativeStoreProduct;
    }

    public boolean hasDuration(ProductDurationEnum d) {
        return innerNativeStoreProduct.hasDuration(d);
    }

    public boolean hasFreeTrial() {
        return freeTrial;
    }

    public boolean canDisplayPrice() {
        return innerNativeStoreProduct.hasDisplayablePrice();
    }

    public String getFormattedPrice() {
        return innerNativeStoreProduct.getPriceWithCurrency();
    }

    public String getFormattedOriginalPrice() {
        return innerNativeStoreProduct.getFormattedOriginalPrice();
    }

    public String getLinkedId() {
        return innerNativeStoreProduct.getId();
    }

    /**
     * Maps the duration to a lowercase code, e.g. YEAR gives "yearly"; a null duration gives an
     * empty string.
     */
    public String getDurationCode() {
        ProductDurationEnum d = innerNativeStoreProduct.getDuration();
        if (d != null) {
            switch (d) {
                case MONTH:
                    return "monthly";
                case YEAR:
                    return "yearly";
                case LIFETIME:
                    return "lifetime";
                case WEEKLY:
                    return "weekly";
            }
        }
        return "";
    }

    public boolean getOriginalFreeTrial() {
        return monetizationProduct.hasTrial();
    }

    public NativeStoreProduct getNativeProduct() {
        return innerNativeStoreProduct;
    }

}
