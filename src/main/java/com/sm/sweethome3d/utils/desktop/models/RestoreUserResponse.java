/*
 * Holds the Gson-mapped "restore" flag and exposes it as a primitive boolean.
 */
package com.sm.sweethome3d.utils.desktop.models;

import com.google.gson.annotations.SerializedName;

public class RestoreUserResponse {
    @SerializedName("restore")
    Boolean restore;

    public boolean shouldForceRestore() {
        return restore;
    }
}
