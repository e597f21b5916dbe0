/*
 * Two JSON flags of a Sku. StoreWindowsProduct treats a non-repurchasable Sku that has no
 * recurrence policy as lifetime.
 */
package com.sm.sweethome3d.paywall.product.windows;

import com.google.gson.annotations.SerializedName;

public class Proprieties {
    @SerializedName("IsTrial")
    boolean isTrial;
    @SerializedName("IsRepurchasable")
    boolean IsRepurchasable;

    public String toString(){
        return "trial "+ isTrial +" repurchasable "+IsRepurchasable;
    }
}
