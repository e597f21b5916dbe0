/*
 * Successful purchase reply carrying a status and a purchase id as public fields.
 */
package com.sm.sweethome3d.paywall.product.windows;

import com.google.gson.annotations.SerializedName;

public class StoreWindowsPurchaseSuccess {

    @SerializedName("status")
    public String status;

    @SerializedName("purchase_id")
    public String purchaseId;

}
