/*
 * Price fields parsed from JSON. They are rendered as strings of amount, divider and currency
 * code, which StoreWindowsProduct later splits and formats.
 */
package com.sm.sweethome3d.paywall.product.windows;

import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.pro.base.StoreProduct;

public class Price {

    @SerializedName("CurrencyCode")
    String currencyCode;
    @SerializedName("ListPrice")
    Double listPrice;
    @SerializedName("MSRP")
    double msrp;
    @SerializedName("RecurrencePrice")
    Double recurrencePrice;


    /**
     * Picks listPrice or recurrencePrice. A null Double is concatenated as the text null.
     */
    public String getPriceAndCurrency(boolean isListPrice) {
        Double price = isListPrice ? listPrice : recurrencePrice;
        return price + StoreProduct.PRICE_CURRENCY_CODE_DIVIDER + currencyCode;
    }

    /**
     * When isListPrice is set, msrp is used in place of listPrice, so the original price comes
     * from the MSRP field.
     */
    public String getOriginalProductPrice(boolean isListPrice) {
        double price = isListPrice ? msrp : recurrencePrice;
        return price + StoreProduct.PRICE_CURRENCY_CODE_DIVIDER + currencyCode;
    }

    public String toString(){
        return "currencyCode:"+currencyCode+" listPrice:"+listPrice+ " msrp:"+msrp+" recurrencePrice:"+recurrencePrice;
    }
}
