/*
 * Length and unit name of a duration. The unit name is matched case-insensitively against
 * ProductDurationEnum names.
 */
package com.sm.sweethome3d.paywall.product.windows;

import com.google.gson.annotations.SerializedName;

public class SkuDuration {
    @SerializedName("Units")
    int units;
    @SerializedName("UnitType")
    String unitType;

    public String toString(){
        return "unit:" + units +" type: "+unitType;
    }
}
