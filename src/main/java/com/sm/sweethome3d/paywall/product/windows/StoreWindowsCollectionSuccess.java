/*
 * Parsed JSON reply carrying a status string and a collection id, both public.
 */
package com.sm.sweethome3d.paywall.product.windows;

import com.google.gson.annotations.SerializedName;

public class StoreWindowsCollectionSuccess {
    @SerializedName("status")
    public String status;
    @SerializedName("collection_id")
    public String collectionId;
}
