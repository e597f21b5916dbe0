/*
 * Contract for an analytics backend. init takes a CompleterCallback, events arrive as
 * AnalyticsData or as an untyped action object, and initSessionParams receives a session id and a
 * count.
 */
package com.sm.sweethome3d.analytics.base;

import com.sm.sweethome3d.utils.base.CompleterCallback;

public interface AnalyticsManagerInterface {

    public void init(CompleterCallback callback);
    public void manageData(AnalyticsData analyticsData);
    public void forceUploadEvents();
    public String getUserIdForSupport();

    public void manageDataFromAction(Object action);
    public AnalyticsData getLastEvent();

    public boolean usingSegmentImplementation();

    public void initSessionParams(String sessionId, int count);

}
