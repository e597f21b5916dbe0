/*
 * Gson target for the data object of a webview event. Each field takes the JSON key named in its
 * annotation and stays null when that key is absent.
 */
package com.sm.sweethome3d.SH3DBridge;

import com.google.gson.annotations.SerializedName;

public class SwiftWebviewDataJson {
    @SerializedName("tag")
    public String tag;

    @SerializedName("id")
    public String id;

    @SerializedName("text")
    public String text;

    @SerializedName("dataI18n")
    public String dataI18n;

    /**
     * class is a Java keyword, so the JSON key class is stored in htmlClass.
     */
    @SerializedName("class")
    public String htmlClass;

    @SerializedName("error")
    public String error;

    @SerializedName("script")
    public String script;

    @SerializedName("result")
    public String result;

    @SerializedName("reason")
    public String reason;

    public String getReason(){
        if (reason != null) {
            return reason;
        }
        return "";
    }
}
