/*
 * Gson body for the license-check request. It carries the saved email and the device id under the
 * JSON keys email and deviceId, and from only copies its arguments.
 */
package com.sm.sweethome3d.institutional.desktop;

import com.google.gson.annotations.SerializedName;

public class CheckLicenseRequestBody {

    @SerializedName("email")
    public String email;

    @SerializedName("deviceId")
    public String deviceId;

    public static CheckLicenseRequestBody from(String username, String deviceId) {
        CheckLicenseRequestBody requestBody = new CheckLicenseRequestBody();
        requestBody.email = username;
        requestBody.deviceId = deviceId;
        return requestBody;
    }
}
