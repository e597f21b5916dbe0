/*
 * Login state passed to LoggingListener: either logged in or not logged in.
 */
package com.sm.sweethome3d.institutional.base;

public enum LogStatus {
    LOGGED, NOT_LOGGED
}
