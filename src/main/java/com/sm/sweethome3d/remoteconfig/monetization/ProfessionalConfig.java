/*
 * Professional settings read from short JSON keys: per-feature limits, personal subscription id
 * lists for each platform, and the paywall names treated as professional. Each lookup scans its
 * list in order.
 */
package com.sm.sweethome3d.remoteconfig.monetization;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProfessionalConfig {
    @SerializedName("proLim")
    public List<B2BLimits> professionalLimits;
    @SerializedName("perAs")
    public List<String> personalMacSub;
    @SerializedName("perMs")
    public List<String> personalWindowsSub;
    @SerializedName("profPay")
    public List<String> professionalPaywalls;

    public boolean hasFeature(B2BFeature feature) {
        return getForFeature(feature)!=null;
    }

    /**
     * Returns the first entry whose feature equals the argument, or null when none matches;
     * hasFeature relies on that null.
     */
    public B2BLimits getForFeature(B2BFeature feature) {
        for(B2BLimits p : professionalLimits) {
            if (p.getFeature().equals(feature)) return p;
        }
        return null;
    }

    /**
     * Lowers both sides before comparing, so PayA and paya count as the same paywall.
     */
    public boolean isProfessionalPaywall(String paywallName) {
        for(String pp : professionalPaywalls) {
            if (pp.toLowerCase().equals(paywallName.toLowerCase()))
                return true;
        }
        return false;
    }

}
