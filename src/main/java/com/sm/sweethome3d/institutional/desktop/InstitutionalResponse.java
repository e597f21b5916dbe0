/*
 * Reply from the institutional endpoints: a status of "success" means success, and any other
 * status is returned as the error code.
 */
package com.sm.sweethome3d.institutional.desktop;

import com.google.gson.annotations.SerializedName;

public class InstitutionalResponse {

    @SerializedName("status")
    public String status;

    public boolean wasSuccess() {
        return status.equals("success");
    }

    public String getErrorCode() {
        return status;
    }
}
