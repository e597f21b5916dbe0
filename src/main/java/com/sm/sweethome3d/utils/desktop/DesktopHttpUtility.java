/*
 * Sends analytics events and Windows store ids to the backend, and keeps events that fail as a
 * JSON list in the user preferences for a later resend. Every call reads the apiManager config
 * afresh, joins its domain with a path and goes through HttpUtility; a missing config or domain
 * counts as a failed call. Event sends run on their own thread, while the token and id calls block
 * the caller. The saved list is the one shared state, and savedEventsLock guards each
 * read-modify-write of it, so two threads finishing at once cannot lose each other's change.
 */
package com.sm.sweethome3d.utils.desktop;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.furnituremanager.base.ApiManagerConfig;
import com.sm.sweethome3d.paywall.product.windows.CancelUserSubRequest;
import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.desktop.models.WindowsTokenResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

/**
 * Calls to the desktop backend on the apiManager domain of the saved remote config, each through
 * HttpUtility. HttpUtility returns an empty string when a request throws, so an empty response
 * counts as not delivered.
 */
public class DesktopHttpUtility {

    // Paths on the apiManager domain.
    static String EVENTS_PATH = "desktop/events";
    static String WINDOWS_TOKEN_PATH = "desktop/windows/token";
    static String WINDOWS_IDS_PATH = "desktop/windows/ids";
    static String WINDOWS_CANCEL_PATH = "desktop/windows/cancel";

    // Unsent events, as a JSON list, in the same preferences node as UserPrefUtility.
    static String SAVED_EVENTS = "SAVED_DESKTOP_HTTP_EVENTS";

    /**
     * Guards the SAVED_EVENTS preference: code that reads, changes and writes the list holds it
     * for the whole sequence.
     */
    private static final Object savedEventsLock = new Object();

    private static ApiManagerConfig getConfig() {
        return UserPrefUtility.getSavedConfig().getApiManagerConfig();
    }

    /**
     * Joins the domain and the path with exactly one slash.
     */
    private static String urlFor(ApiManagerConfig config, String path) {
        // Example: a domain "d/" and a domain "d" both give "d/desktop/events" for EVENTS_PATH.
        return config.domain.endsWith("/") ? config.domain + path : config.domain + "/" + path;
    }

    public static List<DesktopHttpEvent> readSavedEvents() {
        // Java monitors are reentrant, so sendCustomDataToBackend can call this while it already
        // holds the lock.
        synchronized (savedEventsLock) {
            Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
            // A missing key reads as "[]", an empty list; Gson returns null for an empty stored
            // string, and the next line turns that into an empty list.
            List<DesktopHttpEvent> events = new Gson().fromJson(prefs.get(SAVED_EVENTS, "[]"),
                    new TypeToken<List<DesktopHttpEvent>>(){}.getType());
            return events == null ? new ArrayList<>() : events;
        }
    }

    /**
     * Replaces the saved list. Preferences rejects values longer than MAX_VALUE_LENGTH, so the
     * oldest events are dropped until the list fits.
     */
    private static void writeSavedEvents(List<DesktopHttpEvent> events) {
        // The caller must hold savedEventsLock, and the list is changed in place. Example: with
        // MAX_VALUE_LENGTH at 8192 and a 9000-character list, the first, oldest events are removed
        // one by one until the JSON fits. An empty list gives "[]", which always fits.
        String json = new Gson().toJson(events);
        while (json.length() > Preferences.MAX_VALUE_LENGTH && !events.isEmpty()) {
            events.remove(0);
            json = new Gson().toJson(events);
        }
        Preferences.userNodeForPackage(UserPrefUtility.class).put(SAVED_EVENTS, json);
    }

    /**
     * Posts the event on a background thread. A new event (resend false) that is not delivered is
     * saved for the next start; a saved event (resend true) is removed once delivered, and stays
     * saved otherwise.
     */
    public static void sendCustomDataToBackend(DesktopHttpEvent event, boolean resend) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiManagerConfig config = getConfig();
                // Stays empty when no domain is configured, so the event then counts as
                // undelivered.
                String response = "";
                if (config != null && config.domain != null) {
                    response = HttpUtility.callEndpointForPost(config, urlFor(config, EVENTS_PATH), new Gson().toJson(event));
                }
                LogUtilityProvider.getInstance().logOffline("Sent " + event + " (resend " + resend + ") -> " + response);

                boolean delivered = response != null && !response.isEmpty();
                // Only two of the four cases change the list: a new event that failed is appended,
                // and a resent event that arrived is removed by id. A new event that arrived needs
                // nothing, and a resent event that failed is already saved.
                if (delivered == resend) {
                    synchronized (savedEventsLock) {
                        List<DesktopHttpEvent> saved = readSavedEvents();
                        if (delivered) {
                            // Removes every saved entry with this id, so a duplicate copy goes
                            // too.
                            saved.removeIf(e -> event.getId().equals(e.getId()));
                        } else {
                            saved.add(event);
                        }
                        writeSavedEvents(saved);
                    }
                }
            }
        }).start();
    }

    /**
     * Asks the backend for a store token: the purchase token, or the collection token when
     * purchase is false. Blocks on the call. Returns an empty string, and reports the failure to
     * analytics, when no token comes back.
     */
    public static String getWindowsToken(boolean purchase) {
        ApiManagerConfig config = getConfig();
        // Starts empty and stays so when the domain is missing, the response is empty or parsing
        // throws; all three cases end in the analytics report below.
        String token = "";
        if (config != null && config.domain != null) {
            Map<String, String> params = new HashMap<>();
            params.put("type", purchase ? "purchase" : "collection");
            params.put("userId", AnalyticsManager.getInstance().getUserIdForSupport());
            String response = HttpUtility.callEndpointWithParams(config, urlFor(config, WINDOWS_TOKEN_PATH), params, 30);
            try {
                if (response != null && !response.isEmpty()) {
                    token = new Gson().fromJson(response, WindowsTokenResponse.class).getToken();
                }
            } catch (Exception e) {
                // A malformed response is logged and handled as if no token came back.
                LogUtilityProvider.getInstance().log("Error reading windows token: " + e.getMessage());
            }
        }
        if (token.isEmpty()) {
            AnalyticsManager.getInstance().manageData(AnalyticsData.windowsTokenFailOccured(purchase, false));
        }
        return token;
    }

    /**
     * Sends the store ids of this user to the backend. A call that is not delivered is reported to
     * analytics.
     */
    public static void sendWindowsTokenToBackend(String purchaseId, String collectionId, String userId, String appId) {
        Map<String, String> body = new HashMap<>();
        body.put("purchaseId", purchaseId);
        body.put("collectionId", collectionId);
        body.put("userId", userId);
        body.put("appId", appId);
        // post turns a missing config, a failed call and a null response all into an empty string,
        // so this one test covers them.
        if (post(WINDOWS_IDS_PATH, body).isEmpty()) {
            AnalyticsManager.getInstance().manageData(AnalyticsData.windowsTokenFailOccured(false, true));
        }
    }

    /**
     * Asks the backend to cancel the given personal subscription of this store user.
     */
    public static void sendWindowsSubCancellingRequestToBackend(String purchaseId, String subId, String userId, String appId) {
        // The response is ignored here; post only logs it.
        post(WINDOWS_CANCEL_PATH, CancelUserSubRequest.from(purchaseId, subId, userId, appId));
    }

    private static String post(String path, Object body) {
        ApiManagerConfig config = getConfig();
        if (config == null || config.domain == null) return "";
        String response = HttpUtility.callEndpointForPost(config, urlFor(config, path), new Gson().toJson(body));
        LogUtilityProvider.getInstance().log(path + " response -> " + response);
        // Null becomes an empty string so callers can test isEmpty without a null check.
        return response == null ? "" : response;
    }
}
