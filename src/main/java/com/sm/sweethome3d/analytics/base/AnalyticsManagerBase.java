/*
 * Implementation of AnalyticsManagerInterface in which every method returns at once: an empty
 * support id, no last event and false from usingSegmentImplementation.
 */
package com.sm.sweethome3d.analytics.base;

import com.sm.sweethome3d.utils.base.CompleterCallback;

public class AnalyticsManagerBase implements AnalyticsManagerInterface {

    @Override
    public void init(CompleterCallback callback) {

    }

    @Override
    public void manageData(AnalyticsData data) {

    }

    @Override
    public void forceUploadEvents() {

    }

    @Override
    public String getUserIdForSupport() {
        return "";
    }

    @Override
    public void manageDataFromAction(Object action) {

    }

    /**
     * Returns null, so callers of getLastEvent must handle having no event.
     */
    @Override
    public AnalyticsData getLastEvent() {
        return null;
    }

    @Override
    public boolean usingSegmentImplementation() {
        return false;
    }

    @Override
    public void initSessionParams(String sessionId, int sessionCount) {

    }
}
