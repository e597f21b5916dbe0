/*
 * Data object for one analytics event, in the form shared by the backend and the saved list. Gson
 * writes and reads it through the SerializedName keys, both when posting and when the unsent list
 * is stored in the preferences and read back. The two factories differ only in the type they set,
 * and the random id is what lets a resend find its saved copy.
 */
package com.sm.sweethome3d.utils.desktop;

import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.utils.base.SystemUtility;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One analytics event posted to the backend as JSON by DesktopHttpUtility. An event that could not
 * be sent is saved in the preferences, and its id lets a later resend remove it.
 */
public class DesktopHttpEvent {

    public static final String TYPE_FIRST_OPEN = "first_open";
    public static final String TYPE_PURCHASE_SUCCESS = "purchase_success";

    @SerializedName("id")
    String id;

    @SerializedName("type")
    String type;

    @SerializedName("event")
    String eventName;

    @SerializedName("userId")
    String userId;

    @SerializedName("ip")
    String ipAddress;

    @SerializedName("time")
    long time;

    @SerializedName("params")
    Map<String, Object> params;

    /**
     * The parameters are copied, so later changes to the analytics data do not reach the event.
     * The address may be null when its lookup failed.
     */
    private static DesktopHttpEvent from(String type, AnalyticsData data, String userId, String ipAddress) {
        DesktopHttpEvent out = new DesktopHttpEvent();
        // A random UUID, so two events with the same data still get different ids, and removing
        // one saved copy leaves the other in place.
        out.id = UUID.randomUUID().toString();
        out.type = type;
        out.eventName = data.getMessageName();
        out.params = new HashMap<>(data.getMapObject(null, null));
        out.userId = userId;
        out.ipAddress = ipAddress;
        // Needs SystemUtility set up first, as DesktopStarter does; before that, getInstance
        // returns null here.
        out.time = SystemUtility.getInstance().getTime();
        return out;
    }

    public static DesktopHttpEvent forFirstOpen(AnalyticsData data, String userId, String ipAddress) {
        return from(TYPE_FIRST_OPEN, data, userId, ipAddress);
    }

    public static DesktopHttpEvent forPurchaseSuccess(AnalyticsData data, String userId, String ipAddress) {
        return from(TYPE_PURCHASE_SUCCESS, data, userId, ipAddress);
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "DesktopHttpEvent " + type + " (" + id + ") -> " + eventName;
    }
}
