/*
 * Callback that receives the LogStatus each time a provider reports the login state.
 */
package com.sm.sweethome3d.institutional.base;

public interface LoggingListener {
    void statusChanged(LogStatus logStatus);
}
