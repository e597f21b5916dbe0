/*
 * Declares the first four methods of AnalyticsManagerInterface; AnalyticsManager and
 * AnalyticsManagerBase use that interface instead.
 */
package com.sm.sweethome3d.analytics.base;

import com.sm.sweethome3d.utils.base.CompleterCallback;

public interface AnalyticsManageInterface {
    public void init(CompleterCallback callback);
    void manageData(AnalyticsData data);
    void forceUploadEvents();
    String getUserIdForSupport();
}
