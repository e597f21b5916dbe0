/*
 * Request payload with four string fields, each serialised under a JSON key spelled like the
 * field.
 */
package com.sm.sweethome3d.paywall.product.windows;

import com.google.gson.annotations.SerializedName;

public class CancelUserSubRequest {

    @SerializedName("b2bKey")
    String b2bKey;

    @SerializedName("productId")
    String productId;

    @SerializedName("userId")
    String userId;

    @SerializedName("publisherId")
    String publisherId;

    /**
     * Static factory that copies each argument into the matching field. Nulls are stored as given,
     * and Gson by default omits null fields when serialising.
     */
    public static CancelUserSubRequest from(String b2bKey, String productId, String userId, String publisherId) {
        CancelUserSubRequest cancelUserSubRequest = new CancelUserSubRequest();
        cancelUserSubRequest.b2bKey = b2bKey;
        cancelUserSubRequest.productId = productId;
        cancelUserSubRequest.userId = userId;
        cancelUserSubRequest.publisherId = publisherId;
        return cancelUserSubRequest;
    }
}
