/*
 * Platform store product that StoreProduct wraps and hands its price, id, duration and trial
 * queries to.
 */
package com.sm.sweethome3d.pro.base;

public interface NativeStoreProduct {

    public String getPriceWithCurrency();
    public String getFormattedOriginalPrice();
    public boolean isTrial();
    public String getId();
    ProductDurationEnum getDuration();
    public boolean hasDuration(ProductDurationEnum d);
    public boolean hasDisplayablePrice();
    public String getPriceId();
}
