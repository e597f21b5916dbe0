/*
 * Gson body for the login request, with email, password and device id under matching JSON keys.
 * from copies its arguments, and the username becomes the email.
 */
package com.sm.sweethome3d.institutional.desktop;

import com.google.gson.annotations.SerializedName;

public class LogInRequestBody {

    @SerializedName("email")
    public String email;

    @SerializedName("password")
    public String password;

    @SerializedName("deviceId")
    public String deviceId;

    public static LogInRequestBody from(String username, String password, String deviceId) {
        LogInRequestBody requestBody = new LogInRequestBody();
        requestBody.email = username;
        requestBody.password = password;
        requestBody.deviceId = deviceId;
        return requestBody;
    }
}
