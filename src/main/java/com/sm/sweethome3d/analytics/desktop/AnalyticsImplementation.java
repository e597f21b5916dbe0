/*
 * Sends analytics events through one of two back ends picked by usingSegmentAnalytics(): a Segment
 * client on Windows, on a Mac the Swift bridge does not support, or when the test flag is set, and
 * otherwise the Swift bridge on macOS. init must run first, because trackEvent returns early while
 * neither back-end field is set. trackEvent drops null events and any event that isDuplicated
 * reports against the previous one, then routes the rest by event type. initIpAddress fills in the
 * IP that Segment events carry as a property, and getUserId and flush branch on the same back-end
 * check.
 */
package com.sm.sweethome3d.analytics.desktop;

import com.ralranor.sweethome3d.tools.OperatingSystem;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Log;
import com.segment.analytics.messages.TrackMessage;
import com.sm.sweethome3d.SH3DBridge.SH3DBridge;
import com.sm.sweethome3d.SH3DBridge.SwiftBridgeLoader;
import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.analytics.base.AnalyticsEvent;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sm.sweethome3d.utils.base.CompleterCallback;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.base.SystemUtility;
import com.sm.sweethome3d.utils.base.TestContants;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AnalyticsImplementation {

    /**
     * Set only by init on the Segment path, and stays null if building the client throws.
     */
    private Analytics segmentAnalytics = null;
    /**
     * Swift bridge, set only by the macOS branch of init.
     */
    private SH3DBridge macOSAnalytic = null;
    /**
     * Replaced by the stored log id only after the Segment client builds, so "empty" remains if
     * the build throws.
     */
    private String userIdString = "empty";
    /**
     * Null until initIpAddress gets an HTTP 200, then sent as the ms_ip_address property of every
     * Segment event.
     */
    private String ipAddress = null;
    /**
     * Previous accepted event, used only to skip an immediate repeat.
     */
    private AnalyticsData lastEvent = null;

    public void init(CompleterCallback completerCallback) {
        if (usingSegmentAnalytics()) {
            try {
                String userID = UserPrefUtility.getUserLogId();
                System.out.println("Init Segment Analytics: user " + userID);
                // The endpoint can be overridden with the segmentEndpoint system property, and SDK
                // log output goes through the STDOUT logger below.
                segmentAnalytics = Analytics.builder("YOUR_SEGMENT_WRITE_KEY").endpoint(System.getProperty("segmentEndpoint", "https://api.segment.io")).log(STDOUT).build();
                userIdString = userID;
            } catch (Exception exception) {
                System.out.println("Error with Segment Analytics -> " + exception.getLocalizedMessage());
                exception.printStackTrace();
            }
            // Runs even when building the client failed, always with an empty string.
            completerCallback.onComplete("");
        } else if (OperatingSystem.isMacOSX()) {
            try {
                macOSAnalytic = SwiftBridgeLoader.getInstance().libraryBridge;
                macOSAnalytic.start(SystemUtility.getInstance().getAppVersion());
                Thread.sleep(100);
                ScheduledExecutorService fetchFlowExecutor = Executors.newScheduledThreadPool(1);
                // Polls every 500 ms starting at once. A tick with null or empty JSON returns and
                // waits for the next one. The first non-empty tick shuts the executor down and
                // hands the JSON to the callback, so the callback runs on the pool thread, and
                // polling continues as long as the JSON stays empty.
                fetchFlowExecutor.scheduleAtFixedRate(() -> {
                    if (macOSAnalytic.getJsonInfo() == null || macOSAnalytic.getJsonInfo().isEmpty()) {
                        System.out.println("LOOPING ON INIT PRODUCTS");
                        return;
                    }
                    System.out.println("Swift init completed!");
                    fetchFlowExecutor.shutdown();
                    System.out.println("Swift jsonInfo:" + macOSAnalytic.getJsonInfo());
                    completerCallback.onComplete(macOSAnalytic.getJsonInfo() == "" ? "{error}" : macOSAnalytic.getJsonInfo());
                }, 0, 500, TimeUnit.MILLISECONDS);
            } catch (Exception ex) {
                ex.printStackTrace();
                LogUtilityProvider.getInstance().logOffline("Catching error from completion SwiftBridge -> " + ex.getMessage());
                // On failure the caller gets GENERIC_ERROR in place of the bridge JSON.
                completerCallback.onComplete(SwiftBridgeLoader.GENERIC_ERROR);
            }
        }
    }

    public void onAnalyticsCompleted() {
        System.out.println("Analytics initialization completed.");
        // Goes through the AnalyticsManager singleton, then prints the bridge log; exceptions from
        // the bridge call are printed, not rethrown.
        AnalyticsManager.getInstance().manageData(AnalyticsData.event("ce_analytics_complete_java", null));
        try {
            String message = this.macOSAnalytic.getLogMessage();
            System.out.println("Logs:\n" + message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackEvent(AnalyticsData eventData) {
        if (segmentAnalytics == null && macOSAnalytic == null) {
            System.out.println("Couldn't find Instance for TRACK_EVENT...");
            return;
        }

        if (eventData == null) {
            System.out.println("Cannot log data, it is null object");
            return;
        }

        // Compares only with the immediately previous event, so A, B, A sends all three.
        if (lastEvent != null && lastEvent.isDuplicated(eventData)) {
            System.out.println("WONT log data, event same as last: " + lastEvent + " new:" + eventData);
            return;
        }

        // Recorded before dispatch, so an event with an unmatched type still becomes the
        // comparison point for the next call.
        lastEvent = eventData;
        System.out.println("Enqueued EVENT for analytics: " + eventData);
        // Both types send the same Segment message with the IP property; they differ only on
        // macOS, where EVENT_MESSAGE sends an empty payload and EVENT_WITH_ARGS sends the
        // parameter map as JSON.
        switch (eventData.event.type) {
            case EVENT_MESSAGE:
                if (usingSegmentAnalytics()) {
                    segmentAnalytics.enqueue(TrackMessage.builder(eventData.getMessageName()).userId(userIdString).properties(eventData.getMapObject("ms_ip_address", ipAddress)));
                } else if (OperatingSystem.isMacOSX()) {
                    macOSAnalytic.sendEvent(eventData.getMessageName(), "");
                }
                break;
            case EVENT_WITH_ARGS:
                if (usingSegmentAnalytics()) {
                    segmentAnalytics.enqueue(TrackMessage.builder(eventData.getMessageName()).userId(userIdString).properties(eventData.getMapObject("ms_ip_address", ipAddress)));
                } else if (OperatingSystem.isMacOSX()) {
                    Gson gson = new Gson();
                    // The map is serialized with Gson into the payload string passed to the
                    // bridge.
                    macOSAnalytic.sendEvent(eventData.getMessageName(), gson.toJson(eventData.getMapObject(null, null)));
                }
                break;
            default:
                System.out.println("Couldn't find a matching eventName for TRACK_EVENT: " + eventData.event.type);
                break;
        }
    }

    public void flush() {
        // Only the Segment client has a queue here; on the bridge path this does nothing.
        if (usingSegmentAnalytics()) {
            segmentAnalytics.flush();
        }
    }

    public boolean usingSegmentAnalytics() {
        // Re-evaluated on every call rather than cached, and its result picks the branch in init,
        // trackEvent, flush and getUserId.
        return OperatingSystem.isWindows() || !SystemUtility.getInstance().macSupportedBySwiftBridge() || TestContants.FORCE_SEGMENT;
    }

    /**
     * Blocking GET to the ipAddressUrl property (default ipify). The body is stored as-is only on
     * status 200; a non-200 or an exception returns false and leaves ipAddress unchanged.
     */
    public boolean initIpAddress() {
        LogUtilityProvider.getInstance().logOffline("Init ip address...");
        HttpClient client = HttpClient.newHttpClient();
        HttpRequest request = HttpRequest.newBuilder().uri(URI.create(System.getProperty("ipAddressUrl", "https://api.ipify.org/"))).GET().build();
        try {
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            LogUtilityProvider.getInstance().logOffline("Fetched Ip Address response -> " + response.body());
            if (response.statusCode() != 200) {
                return false;
            }
            ipAddress = response.body();
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            LogUtilityProvider.getInstance().logOffline("Error while initing ip address..." + exception.getMessage());
            return false;
        }
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getUserId() {
        if (usingSegmentAnalytics()) {
            return userIdString;
        }
        // On the bridge path the id comes from the bridge's keychain id, not from userIdString.
        return SwiftBridgeLoader.getInstance().libraryBridge.getKeychainId();
    }

    public AnalyticsData getLastSentEvent() {
        if (lastEvent == null) {
            // Before any event is accepted, returns a fresh empty-event placeholder instead of
            // null.
            return new AnalyticsData(AnalyticsEvent.empty());
        }
        return lastEvent;
    }

    /**
     * Segment SDK logger that applies String.format to the message and args and prints the level;
     * the Throwable variant adds the error on a second line.
     */
    Log STDOUT = new Log() {
        @Override
        public void print(Level level, String message, Object... args) {
            System.out.println(level + ":\t" + String.format(message, args));
        }

        @Override
        public void print(Level level, Throwable error, String message, Object... args) {
            System.out.println(level + ":\t" + String.format(message, args));
            System.out.println("Error: " + error);
        }
    };

}
