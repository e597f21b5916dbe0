/*
 * Turns text prefixed with WEBVIEW_EVENT: into an object through Gson. Its getters replace a
 * missing data field with an empty string, except scriptResult, which returns
 * no_found_result_from_script.
 */
package com.sm.sweethome3d.SH3DBridge;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class SwiftWebviewJson {

    @SerializedName("type")
    public String type;

    @SerializedName("data")
    public SwiftWebviewDataJson data;

    @SerializedName("WEBVIEW_EVENT")
    public String response;

    public String getData18Id(){
        if (data.dataI18n != null){
            return data.dataI18n;
        }
        return "";
    }

    public String getHtmlClass(){
        if (data.htmlClass != null){
            return data.htmlClass;
        }
        return "";
    }

    public String originalScript(){
        if (data.script != null){
            return data.script;
        }
        return "";
    }

    public String originalError(){
        if (data.error != null){
            return data.error;
        }
        return "";
    }

    public String scriptResult(){
        if (data.result != null){
            return data.result;
        }
        return "no_found_result_from_script";
    }

    /**
     * Text without the prefix gives null. Otherwise the rest is parsed, e.g.
     * WEBVIEW_EVENT:{"type":"window_closed","data":{"reason":"user_action"}} gives type
     * window_closed. Null text throws NullPointerException, and Gson throws on malformed JSON.
     */
    public static SwiftWebviewJson parse(String text){
        if (text.startsWith("WEBVIEW_EVENT:")){
            String jsonString = text.substring("WEBVIEW_EVENT:".length());
            return new Gson().fromJson(jsonString, SwiftWebviewJson.class);
        }
        return null;
    }

    public String getId(){
        if (data.id != null){
            return data.id;
        }
        return "";
    }

    /**
     * Only this method checks type and data for null; the other getters throw NullPointerException
     * when data is absent. The example above returns true.
     */
    public boolean userClosedWebView(){
        return type != null && data != null && type.equals("window_closed") && data.getReason().equals("user_action");
    }


}
