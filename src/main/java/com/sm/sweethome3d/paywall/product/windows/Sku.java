/*
 * Parsed Sku holding its id, properties and recurrence policy. toString appends the policy text
 * directly after the properties.
 */
package com.sm.sweethome3d.paywall.product.windows;

import com.google.gson.annotations.SerializedName;

public class Sku {
    @SerializedName("SkuId")
    String id;
    @SerializedName("Proprieties")
    Proprieties proprieties;

    @SerializedName("RecurrencePolicy")
    RecurrencePolicy recurrencePolicy;

    public String toString(){
        return "id:"+id+" props:"+proprieties+recurrencePolicy;
    }

}
