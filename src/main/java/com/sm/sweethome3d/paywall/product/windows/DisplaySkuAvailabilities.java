/*
 * Pairs one Sku with its list of Availabilities as parsed from JSON. StoreWindowsProduct walks
 * these lists for prices, trials and durations.
 */
package com.sm.sweethome3d.paywall.product.windows;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DisplaySkuAvailabilities {

    @SerializedName("Sku")
    Sku sku;
    @SerializedName("Availabilities")
    List<Availabilities> availabilities;

    public String toString(){
        return " sku:"+sku+" availab:"+availabilities;
    }
}
