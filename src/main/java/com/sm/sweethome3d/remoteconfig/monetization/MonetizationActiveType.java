/*
 * One paywall variant: its name, the weight read from key pro that MonetizationItem sums when
 * choosing a variant, and its product list.
 */
package com.sm.sweethome3d.remoteconfig.monetization;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MonetizationActiveType {
    @SerializedName("name")
    String name;

    @SerializedName("pro")
    int probability;

    @SerializedName("productIds")
    List<MonetizationPaywallProduct> productIds;

    public int getProbability() {
        return probability;
    }


    /**
     * An absent productIds yields a new empty list, never null.
     */
    public List<MonetizationPaywallProduct> getIds() {
        if (productIds == null){
            return new ArrayList<>();
        }
        return productIds;
    }


    public String getName(){
        return name;
    }
}
