/*
 * License state parsed from JSON, with string flags and dates plus the purchased product ids.
 * fromStripe builds one from a boolean instead, setting only the active flag and leaving the id
 * list null.
 */
package com.sm.sweethome3d.paywall.product.windows;

import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;

import java.util.ArrayList;
import java.util.List;

public class StoreWindowsLicense {

    @SerializedName("license_active")
    String licenseIsActive;

    @SerializedName("license_is_trial")
    String licenseIsTrial;

    @SerializedName("license_exp_date")
    String expirationDate;

    @SerializedName("license_acq_date")
    String acquisitionDate;

    @SerializedName("license_product_ids")
    List<String> productIds;

    public String toString() {
        return "License -> active:" + licenseIsActive + " isTrial:" + licenseIsTrial + " expDate: " + expirationDate + " acqDate" + acquisitionDate;
    }

    /**
     * Active when the flag text contains True in any letter case, such as true or TRUE. A null
     * flag throws NullPointerException.
     */
    public boolean isPro(String productId) {
        return  licenseIsActive.contains("True") || licenseIsActive.toUpperCase().contains("TRUE");
    }

    public static StoreWindowsLicense fromStripe(boolean aTrue) {
        StoreWindowsLicense license = new StoreWindowsLicense();
        license.licenseIsActive = aTrue ? "True" :"False";
        return license;
    }

    /**
     * Returns an empty string when no ids are known. Otherwise it logs every id offline and
     * returns the first.
     */
    public String getPurchasedId() {
        if(productIds==null || productIds.isEmpty()){
            return "";
        }
        for(String id:productIds){
            LogUtilityProvider.getInstance().logOffline("User has windows addon: "+id);
        }
        return productIds.get(0);
    }

    /**
     * Never returns null. A missing list becomes a new empty list, while an existing list is
     * returned itself, not a copy.
     */
    public List<String> getAllPurchasedProductIds(){
        if(productIds==null){
            return new ArrayList<>();
        }
        return productIds;
    }
}
