/*
 * Failure reply of a purchase. Its accessors trim the error text for reporting and classify some
 * errors as cancellations.
 */
package com.sm.sweethome3d.paywall.product.windows;

import com.google.gson.annotations.SerializedName;

public class StoreWindowsPurchaseError {

    @SerializedName("status")
    String status;
    @SerializedName("error")
    String error;
    @SerializedName("error_extended")
    String errorMessage;

    public boolean isCancelError() {
        // Uses substring checks, so any error text containing either token counts. A null error
        // throws.
        return error.contains("not_purchased") || error.contains("network_error");
    }

    public String getPurchaseCancelReason() {
        return error;
    }

    public String getPurchaseErrorReason() {
        // Keeps at most 39 characters. For example, a 50-character error returns its first 39.
        int maxStringSize = 39;
        return error.length()>maxStringSize?error.substring(0, maxStringSize):error ;
    }

    public String getPurchaseErrorExtendedReason() {
        // A missing extended message becomes the word empty. Otherwise the text is cut to 100
        // characters.
        if(errorMessage==null){
            return "empty";
        }

        int maxStringSize = 100;
        return errorMessage.length()>maxStringSize?errorMessage.substring(0, maxStringSize):errorMessage ;
    }
}
