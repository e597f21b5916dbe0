/*
 * Checks what the analytics job sends. Events posted through the manager must reach the local
 * services' sink carrying the user id, system, CPU, session id and session count, and a repeated
 * event must be dropped. The first test forces an upload and polls the messages that the local
 * services recorded. The second drives a fresh AnalyticsImplementation directly and reads which
 * event it sent last. Event names as received carry the suffix that SystemUtility gives for the
 * OS.
 */
package com.sm.sweethome3d.analytics.desktop;

import com.google.gson.JsonObject;
import com.sm.sweethome3d.TestEnvironment;
import com.sm.sweethome3d.analytics.base.AnalyticsCons;
import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.analytics.base.AnalyticsEvent;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sm.sweethome3d.utils.base.SystemUtility;
import localservices.LocalServices;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AnalyticsJobTest {

    @Test
    void sessionAndEventsReachTheSinkWithTheirOsParameters() throws Exception {
        LocalServices services = TestEnvironment.start();
        String suffix = SystemUtility.getInstance().osSuffixName();
        // Posting the onboarding event and forcing an upload makes its suffixed name the one that
        // the loop below waits for.
        AnalyticsManager.getInstance().manageData(AnalyticsData.showingOnboarding());
        AnalyticsManager.getInstance().forceUploadEvents();
        Map<String, JsonObject> received = Map.of();
        // Polls up to 200 rounds of 50 ms, which is 10 s. It stops as soon as the onboarding
        // message has arrived, and the earlier events are then expected to be present as well.
        for (int i = 0; i < 200 && !received.containsKey(AnalyticsCons.CE_SHOWING_ONBOARDING + suffix); i++) {
            Thread.sleep(50);
            // The received list is copied while its lock is held, and the merge keeps the first
            // message for each event name, so a later duplicate does not replace it.
            synchronized (services.analyticsReceived) {
                received = services.analyticsReceived.stream().collect(Collectors.toMap(m -> m.get("event").getAsString(), Function.identity(), (a, b) -> a));
            }
        }
        for (String event : new String[] {AnalyticsCons.MS_HOME_APPEARED, AnalyticsCons.MS_SESSION_START, AnalyticsCons.CE_SHOWING_ONBOARDING}) {
            JsonObject message = received.get(event + suffix);
            assertTrue(message != null, event);
            assertEquals(AnalyticsManager.getInstance().getUserIdForSupport(), message.get("userId").getAsString());
            JsonObject properties = message.getAsJsonObject("properties");
            assertEquals(SystemUtility.getInstance().standardName(), properties.get(AnalyticsCons.SYSTEM_KEY).getAsString());
            assertEquals(SystemUtility.getInstance().systemArc(), properties.get(AnalyticsCons.CPU_KEY).getAsString());
            assertFalse(properties.get(AnalyticsCons.CP_SESSION_ID).getAsString().isEmpty());
            // The count in the message must equal the count saved now, so the saved session count
            // must not change between sending and this check.
            assertEquals(UserPrefUtility.getSessionCount(), properties.get(AnalyticsCons.CP_SESSION_COUNT).getAsInt());
            // The address is looked up after the home-appeared event and sent with the later ones.
            if (!event.equals(AnalyticsCons.MS_HOME_APPEARED)) {
                assertEquals("127.0.0.1", properties.get("ms_ip_address").getAsString());
            }
        }
        // First-open is sent in the first session only.
        assertEquals(UserPrefUtility.getSessionCount() == 1, received.containsKey(AnalyticsCons.MS_FIRST_OPEN + suffix));
    }

    @Test
    void repeatedEventIsDroppedUnlessAnotherCameBetween() throws Exception {
        TestEnvironment.start();
        AnalyticsImplementation analytics = new AnalyticsImplementation();
        List<String> completed = new ArrayList<>();
        analytics.init(completed::add);
        // init calls back at once, exactly one time, with an empty string.
        assertEquals(List.of(""), completed);

        AnalyticsData first = AnalyticsData.screen(AnalyticsCons.MS_HOME_APPEARED);
        analytics.trackEvent(first);
        analytics.trackEvent(AnalyticsData.screen(AnalyticsCons.MS_HOME_APPEARED));
        // The second home-appeared event repeats the last one sent, so it is dropped and the first
        // object stays the last sent.
        assertSame(first, analytics.getLastSentEvent());
        AnalyticsData other = AnalyticsData.screen(AnalyticsCons.MS_FIRST_OPEN);
        analytics.trackEvent(other);
        assertSame(other, analytics.getLastSentEvent());
        AnalyticsData again = AnalyticsData.screen(AnalyticsCons.MS_HOME_APPEARED);
        analytics.trackEvent(again);
        // The same event is sent again once a different event has come between.
        assertSame(again, analytics.getLastSentEvent());

        // Data without an event is not tracked.
        AnalyticsData last = AnalyticsManager.getInstance().getLastEvent();
        AnalyticsManager.getInstance().manageData(new AnalyticsData(AnalyticsEvent.empty()));
        assertSame(last, AnalyticsManager.getInstance().getLastEvent());
    }
}
