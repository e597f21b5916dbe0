/*
 * Catalogue product parsed from JSON that answers price, trial and duration queries for the
 * NativeStoreProduct interface. Each query walks skuAvailabilities in order and takes the first
 * entry that qualifies. Prices come from the first availability whose OrderManagementData holds a
 * non-zero price. Durations come from the first Sku recurrence unit that names a
 * ProductDurationEnum constant. Price builds each price as an amount, divider and currency code
 * string, and formatPrice turns it into a URL-encoded amount with a currency symbol.
 */
package com.sm.sweethome3d.paywall.product.windows;

import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.pro.base.NativeStoreProduct;
import com.sm.sweethome3d.pro.base.ProductDurationEnum;
import com.sm.sweethome3d.pro.base.StoreProduct;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Currency;
import java.util.List;

public class StoreWindowsProduct implements NativeStoreProduct {

    /**
     * Placeholder returned when no price is found. hasDisplayablePrice compares against this exact
     * instance.
     */
    static String EMPTY_PRICE = "--";

    @SerializedName("ProductId")
    String id;

    @SerializedName("DisplaySkuAvailabilities")
    public List<DisplaySkuAvailabilities> skuAvailabilities;

    public String toString(){
        return  "Windows Product ->" + id + " skuAvail:"+skuAvailabilities;
    }

    /**
     * Skips Sku entries with no availabilities and availabilities without order data. The first
     * availability with a non-zero price wins.
     */
    public String getPriceWithCurrency() {
        for(int i=0; i<skuAvailabilities.size();i++){
            DisplaySkuAvailabilities availabilit = skuAvailabilities.get(i);
            if(availabilit.availabilities==null || availabilit.availabilities.isEmpty()){
                continue;
            }

            for(int j=0; j<availabilit.availabilities.size();j++){
                Availabilities availability = availabilit.availabilities.get(j);
                if(availability.orderManagementData==null){
                    continue;
                }
                else if(availability.orderManagementData.hasPriceWithCurrency()){
                    // One-off purchases show the list price and recurring ones the recurrence
                    // price. For example, listPrice 4.99 with recurrencePrice 1.99 gives 1.99.
                    boolean isListPrice = availability.orderManagementData.hasPriceForPurchase();
                    String priceAndCurrency = availability.orderManagementData.price.getPriceAndCurrency(isListPrice);
                    return formatPrice(priceAndCurrency);
                }
            }
        }
        return EMPTY_PRICE;
    }


    @Override
    public String getFormattedOriginalPrice() {
        // Same search as getPriceWithCurrency, but one-off prices read the MSRP. If nothing
        // qualifies, it falls back to the current price, which may be the placeholder.
        for(int i=0; i<skuAvailabilities.size();i++){
            DisplaySkuAvailabilities availabilit = skuAvailabilities.get(i);
            if(availabilit.availabilities==null || availabilit.availabilities.isEmpty()){
                continue;
            }

            for(int j=0; j<availabilit.availabilities.size();j++){
                Availabilities availability = availabilit.availabilities.get(j);
                if(availability.orderManagementData==null){
                    continue;
                }
                else if(availability.orderManagementData.hasPriceWithCurrency()){
                    boolean isListPrice = availability.orderManagementData.hasPriceForPurchase();
                    String priceAndCurrency = availability.orderManagementData.price.getOriginalProductPrice(isListPrice);
                    return formatPrice(priceAndCurrency);
                }
            }
        }
        return getPriceWithCurrency();
    }


    /**
     * Splits the amount from the ISO currency code, appends that currency's symbol for the default
     * display locale and URL-encodes the result. split treats the divider as a regular expression.
     * For example, in a US locale 9.99 and USD give 9.99%24.
     */
    private String formatPrice(String priceAndCurrency) {
        String[] splitString = priceAndCurrency.split(StoreProduct.PRICE_CURRENCY_CODE_DIVIDER);
        Currency currency;
        try {
            currency = Currency.getInstance(splitString[1]);
            return  URLEncoder.encode(splitString[0] + currency.getSymbol(), StandardCharsets.UTF_8.toString());
         } catch (UnsupportedEncodingException e) {
             e.printStackTrace();
             return "";
         }
    }

    public boolean isTrial() {
        for(int i=0; i<skuAvailabilities.size();i++){
            DisplaySkuAvailabilities availabilit = skuAvailabilities.get(i);
            // Because of the i==0 test, only the first Sku entry can report a trial, and only when
            // its initial duration is positive.
            if(availabilit.sku.recurrencePolicy!=null && availabilit.sku.recurrencePolicy.hasFreeTrial() && i==0){
                return true;
            }
        }
        return false;
    }

    public String getId() {
        return id;
    }

    @Override
    public ProductDurationEnum getDuration() {
        for(int i=0; i<skuAvailabilities.size();i++){
            DisplaySkuAvailabilities skuAvailability  = skuAvailabilities.get(i);
            if(skuAvailability.sku.recurrencePolicy!=null){
                if(skuAvailability.sku.recurrencePolicy.hasDuration()){
                    for(ProductDurationEnum durationEnum : ProductDurationEnum.values()){
                        if(skuAvailability.sku.recurrencePolicy.duration.unitType.toUpperCase().equals(durationEnum.name().toUpperCase())){
                            return durationEnum;
                        }
                    }
                }
            }
            else if(skuAvailability.sku.proprieties!=null && !skuAvailability.sku.proprieties.IsRepurchasable){
                return ProductDurationEnum.LIFETIME;
            }
        }

        // Second pass: any availability with a one-off list price also means lifetime. Returns
        // null when nothing matches.
        for (DisplaySkuAvailabilities skuAvailabilit:skuAvailabilities) {
            for(Availabilities availability: skuAvailabilit.availabilities){
                if(availability.orderManagementData!=null && availability.orderManagementData.hasPriceForPurchase()){
                    return ProductDurationEnum.LIFETIME;
                }
            }
        }
        return null;
    }


    /**
     * Mirrors the first pass of getDuration but tests one requested duration.
     */
    public boolean hasDuration(ProductDurationEnum duration) {
        for (int i=0; i<skuAvailabilities.size();i++) {
            DisplaySkuAvailabilities skuAvailability = skuAvailabilities.get(i);
            if(skuAvailability.sku.recurrencePolicy!=null) {
                if (skuAvailability.sku.recurrencePolicy.hasDuration() && skuAvailability.sku.recurrencePolicy.duration.unitType.toUpperCase().equals(duration.name().toUpperCase())) {
                    return true;
                }
            }
            else if(skuAvailability.sku.proprieties!=null && !skuAvailability.sku.proprieties.IsRepurchasable){
                return true;
            }
        }
        return false;
    }

    /**
     * The reference comparison works because getPriceWithCurrency returns the EMPTY_PRICE instance
     * itself when nothing is found. Formatted prices are always newly built strings.
     */
    public boolean hasDisplayablePrice(){
        return getPriceWithCurrency()!=EMPTY_PRICE;
    }

    @Override
    public String getPriceId() {
        return "";
    }
}
