/*
 * Implements the desktop analytics manager by wrapping an AnalyticsImplementation. init creates
 * that back end and, when it reports completion, runs the launch sequence: resend saved HTTP
 * events, bump the session count, start a fresh session, send home and first-open screens, and
 * optionally check pro status. On the Segment path it also fetches the IP, then sends sessionStart
 * and forwards the back end's JSON to the caller. manageData and manageDataFromAction go through
 * the private trackEvent, which stamps session id and count once initSessionParams has set them.
 * getUserAddress, getLastEvent and usingSegmentImplementation dereference the back end directly,
 * so they need init to have run.
 */
package com.sm.sweethome3d.analytics.desktop;

import com.sm.sweethome3d.analytics.base.AnalyticsCons;
import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.analytics.base.AnalyticsManagerInterface;
import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sm.sweethome3d.utils.base.CompleterCallback;
import com.sm.sweethome3d.utils.base.SystemUtility;
import com.sm.sweethome3d.utils.desktop.DesktopHttpEvent;
import com.sm.sweethome3d.utils.desktop.DesktopHttpUtility;

import java.util.UUID;

public class AnalyticsManagerDesktop implements AnalyticsManagerInterface {

    private AnalyticsImplementation analyticsImplementation = null;
    /**
     * Empty until initSessionParams runs, and trackEvent adds session parameters only when it is
     * non-empty.
     */
    private String sessionID = "";
    private int sessionCount = 0;

    @Override
    public void init(CompleterCallback completerCallback) {
        try {
            analyticsImplementation = new AnalyticsImplementation();
            // Runs synchronously on the Segment path and on the polling thread on the macOS path.
            analyticsImplementation.init(new CompleterCallback() {
                @Override
                public void onComplete(String jsonProducts) {
                    try {
                        for (DesktopHttpEvent event : DesktopHttpUtility.readSavedEvents()) {
                            DesktopHttpUtility.sendCustomDataToBackend(event, true);
                        }
                        SystemUtility.getInstance().sleepThread(200);

                        // Read before the increment so the pro-data check below skips the very
                        // first session, when the old count is 0.
                        int oldSessionCount = UserPrefUtility.getSessionCount();
                        UserPrefUtility.increaseSessionCount();
                        // Each launch gets a new random UUID as session id, together with the
                        // count just incremented.
                        AnalyticsManager.getInstance().initSessionParams(UUID.randomUUID().toString(), UserPrefUtility.getSessionCount());
                        AnalyticsData firstOpen = null;
                        AnalyticsManager.getInstance().manageData(AnalyticsData.screen(AnalyticsCons.MS_HOME_APPEARED));

                        // Kept in firstOpen so the Windows backend request below can include it.
                        if (UserPrefUtility.isFirstOpen()) {
                            firstOpen = AnalyticsData.screen(AnalyticsCons.MS_FIRST_OPEN);
                            AnalyticsManager.getInstance().manageData(firstOpen);
                        }

                        //Do we need to check if it is pro user?
                        if (UserPrefUtility.shouldCheckForUserPreviousData() && oldSessionCount != 0) {
                            UserPrefUtility.userIsProBasedOnData();
                        }

                        // The IP is fetched only on the Segment path, where events carry it.
                        if (analyticsImplementation.usingSegmentAnalytics()) {
                            AnalyticsManager.getInstance().manageData(AnalyticsData.screen(AnalyticsCons.MS_WILL_RETRIEVE_IP));
                            if (analyticsImplementation.initIpAddress()) {
                                AnalyticsManager.getInstance().manageData(AnalyticsData.ipRetrieved(analyticsImplementation.getIpAddress()));
                            } else {
                                AnalyticsManager.getInstance().manageData(AnalyticsData.screen(AnalyticsCons.MS_ERROR_GETTING_IP));
                            }

                            // Sent to the backend directly only on Windows, with the user id and
                            // the IP, which is null if the fetch failed.
                            if (firstOpen != null && SystemUtility.getInstance().isWindows()) {
                                DesktopHttpUtility.sendCustomDataToBackend(DesktopHttpEvent.forFirstOpen(firstOpen, analyticsImplementation.getUserId(), analyticsImplementation.getIpAddress()), false);
                            }
                        }
                        AnalyticsManager.getInstance().manageData(AnalyticsData.sessionStart(UserPrefUtility.getSessionCount()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Outside the try, so the caller is notified with the back end's JSON even if
                    // a launch step throws.
                    completerCallback.onComplete(jsonProducts);
                }
            });

        } catch (Exception exception) {
            System.out.println("Error with Analytics -> " + exception.getLocalizedMessage());
            exception.printStackTrace();
        }
    }

    @Override
    public void manageData(AnalyticsData analyticsData) {
        // Events without an event, or arriving before init, are printed and dropped.
        if (analyticsData.hasEvent() && analyticsImplementation != null) {
            trackEvent(analyticsData);
        } else {
            System.out.println("Nothing to do with data, event was EMPTY! -> " + analyticsData.toString());
        }
    }

    @Override
    public void forceUploadEvents() {
        if (analyticsImplementation != null) {
            analyticsImplementation.flush();
            System.out.println("Flushing events from queue");
        } else {
            System.out.println("Couldn't find Instance for FLUSH_EVENTS...");
        }
    }

    @Override
    public String getUserIdForSupport() {
        if (analyticsImplementation == null) {
            // "UNK" before init.
            return "UNK";
        }
        return analyticsImplementation.getUserId();
    }

    public String getUserAddress() {
        return analyticsImplementation.getIpAddress();
    }

    @Override
    public void manageDataFromAction(Object action) {
        // Only String actions are handled; other types, calls before init, and actions with no
        // matching data are ignored.
        if (action instanceof String) {
            if (analyticsImplementation != null) {
                String stringAction = (String) action;
                AnalyticsData data = AnalyticsData.createDataForUserAction(stringAction);
                if (data != null) {
                    trackEvent(data);
                }
            }
        }
    }

    @Override
    public AnalyticsData getLastEvent() {
        return analyticsImplementation.getLastSentEvent();
    }

    @Override
    public boolean usingSegmentImplementation() {
        return analyticsImplementation.usingSegmentAnalytics();
    }

    @Override
    public void initSessionParams(String sessionID, int sessionCount){
        this.sessionID = sessionID;
        this.sessionCount = sessionCount;
    }

    /**
     * Parameters are added to the caller's data object itself before dispatch, so the back end's
     * duplicate check compares the stamped object.
     */
    private void trackEvent(AnalyticsData eventData){
        if(!this.sessionID.isEmpty()){
            eventData.addParameter(AnalyticsCons.CP_SESSION_ID, this.sessionID);
            eventData.addParameter(AnalyticsCons.CP_SESSION_COUNT, this.sessionCount);
        }

        analyticsImplementation.trackEvent(eventData);
    }
}
