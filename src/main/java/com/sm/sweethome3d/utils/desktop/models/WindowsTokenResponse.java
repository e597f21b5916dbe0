/*
 * Holds the Gson-mapped "access_token" value, and getToken returns an empty string when that field
 * is absent.
 */
package com.sm.sweethome3d.utils.desktop.models;

import com.google.gson.annotations.SerializedName;

public class WindowsTokenResponse {
    @SerializedName("access_token")
    String accessTokenString;

    public String getToken() {
        if (accessTokenString == null) return "";
        return accessTokenString;
    }
}
