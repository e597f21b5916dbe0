/*
 * Wraps the parsed Price and answers whether it holds a usable non-zero amount.
 */
package com.sm.sweethome3d.paywall.product.windows;

import com.google.gson.annotations.SerializedName;

public class OrderManagementData {
    @SerializedName("Price")
    Price price;

    public boolean hasPriceWithCurrency(){
        return price!=null && (((price.recurrencePrice!=null && price.recurrencePrice!=0) || (price.listPrice!=null && price.listPrice!=0)));
    }

    public String toString(){
        return "price: "+price;
    }


    /**
     * True only for a one-off price, meaning no recurrence price and a non-zero list price. For
     * example, listPrice 9.99 with recurrencePrice null passes.
     */
    public boolean hasPriceForPurchase() {
        return price!=null && price.recurrencePrice==null && price.listPrice!=null && price.listPrice!=0 ;
    }
}
