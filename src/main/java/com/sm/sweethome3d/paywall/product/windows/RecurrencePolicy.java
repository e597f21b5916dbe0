/*
 * Recurrence details of a Sku, with two checks that StoreWindowsProduct uses to pick a duration
 * and to detect a free trial.
 */
package com.sm.sweethome3d.paywall.product.windows;

import com.google.gson.annotations.SerializedName;

public class RecurrencePolicy {

    @SerializedName("IsRecurring")
    boolean isRecurring;
    @SerializedName("HasTrial")
    boolean hasTrial;
    @SerializedName("Duration")
    SkuDuration duration;
    @SerializedName("InitialDuration")
    SkuDuration initialDuration;

    public String toString(){
        return "recurring:" + isRecurring + " trial:" + hasTrial + " duration:"+ duration + " initialDuration:"+initialDuration;
    }

    public boolean hasDuration() {
        return duration!=null && duration.unitType!=null;
    }


    /**
     * A free trial is inferred from a positive initial duration length, whatever the hasTrial flag
     * says.
     */
    public boolean hasFreeTrial() {
        return initialDuration!=null &&  initialDuration.units>0;
    }
}
