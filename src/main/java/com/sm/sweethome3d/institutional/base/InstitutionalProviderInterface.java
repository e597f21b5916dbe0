/*
 * Contract for institutional login: set the device id, log in and out, re-check a saved license,
 * report the login state, and notify LoggingListener instances when it changes.
 */
package com.sm.sweethome3d.institutional.base;

public interface InstitutionalProviderInterface {

    void setDeviceId(String deviceId);

    String login(String email, String password, boolean showError);

    void logout();

    boolean isLogged();

    void checkLicenseActive();

    void addLoggingStatusListener(LoggingListener loggingListener);

    void removeLoggingStatusListener(LoggingListener loggingListener);
}
