/*
 * Implementation that does nothing: login returns an empty error string and isLogged is always
 * false. The other methods, including listener registration, have no effect, so no status change
 * is ever reported.
 */
package com.sm.sweethome3d.institutional.base;

public class InstitutionalProviderBase implements InstitutionalProviderInterface {
    @Override
    public void setDeviceId(String deviceId) {

    }

    @Override
    public String login(String email, String password, boolean showError) {
        return "";
    }

    @Override
    public void logout() {

    }

    @Override
    public boolean isLogged() {
        return false;
    }

    @Override
    public void checkLicenseActive() {

    }

    @Override
    public void addLoggingStatusListener(LoggingListener loggingListener) {

    }

    @Override
    public void removeLoggingStatusListener(LoggingListener loggingListener) {

    }
}
