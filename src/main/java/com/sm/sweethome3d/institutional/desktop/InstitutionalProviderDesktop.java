/*
 * Desktop institutional login that posts JSON bodies to endpoints read from system properties and
 * parses each reply as an InstitutionalResponse. setDeviceId must run first, because it also loads
 * the API config that every request uses. A successful login stores the email in Java Preferences.
 * checkLicenseActive later reads that email to validate the device again, and logout blanks it.
 * login, logout and checkLicenseActive each end by notifying the registered listeners of the
 * current state.
 */
package com.sm.sweethome3d.institutional.desktop;

import com.google.gson.Gson;
import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.dialogs.DialogManager;
import com.sm.sweethome3d.dialogs.MessageView;
import com.sm.sweethome3d.furnituremanager.base.ApiManagerConfig;
import com.sm.sweethome3d.institutional.base.InstitutionalProviderInterface;
import com.sm.sweethome3d.institutional.base.LogStatus;
import com.sm.sweethome3d.institutional.base.LoggingListener;
import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.desktop.HttpUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

public class InstitutionalProviderDesktop implements InstitutionalProviderInterface {

    /**
     * When true, login and checkLicenseActive invert the resulting state just before notifying
     * listeners.
     */
    private boolean testing = false;

    private final String EMAIL_KEY = "userEmailKey";

    /**
     * Sent in every request body; it keeps this initial value until setDeviceId runs.
     */
    String deviceId = "unk";

    boolean isLogged = false;

    /**
     * Synchronized so listeners can be added or removed from other threads; fireLoggedChanged
     * iterates over a copy.
     */
    private List<LoggingListener> loggingListeners = Collections.synchronizedList(new ArrayList<LoggingListener>());


    private ApiManagerConfig config;

    @Override
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        // config stays null until this runs, and login and checkLicenseActive pass it to every
        // HTTP call.
        this.config = UserPrefUtility.getSavedConfig().getApiManagerConfig();
    }

    /**
     * Returns the localized error text for a known error code. It returns an empty string on
     * success, on an unknown code, or when no reply came back. A null or empty reply leaves
     * isLogged unchanged, but listeners are still notified. Example: a status of
     * error_wrong_credentials returns the ERROR_WRONG_CREDENTIALS text, and a dialog shows it only
     * when showError is true.
     */
    @Override
    public String login(String email, String password, boolean showError) {
        LogInRequestBody requestBody = LogInRequestBody.from(email, password, deviceId);
        // The endpoint comes from the institutionalLoginUrl system property, with a built-in
        // default.
        String url = System.getProperty("institutionalLoginUrl", "https://institutional-login.example/");

        String error = "";

        String responseBody = HttpUtility.callEndpointForPost(config, url, new Gson().toJson(requestBody));
        if (responseBody != null && !responseBody.isEmpty()) {
            LogUtilityProvider.getInstance().logOffline("Login response: " + responseBody);
            // Gson maps only the reply's status field; wasSuccess compares that field with
            // "success".
            InstitutionalResponse response = new Gson().fromJson(responseBody, InstitutionalResponse.class);
            if (response.wasSuccess()) {
                AnalyticsData analyticsData = AnalyticsData.loginInstitutinalSuccess(deviceId, email);
                AnalyticsManager.getInstance().manageData(analyticsData);
                isLogged = true;
                UserPrefUtility.saveUserWasLoggedAsInstitutional(true);

                // The email is kept under EMAIL_KEY so checkLicenseActive can check the license
                // again later without the password. A failure here is only printed, and the login
                // still counts as successful.
                final Preferences prefs = Preferences.userNodeForPackage(InstitutionalProviderDesktop.class);
                try {
                    prefs.sync();
                    prefs.put(EMAIL_KEY, email);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                String errorCode = response.getErrorCode();
                AnalyticsData analyticsData = AnalyticsData.loginInstitutinalError(deviceId, email, errorCode);
                AnalyticsManager.getInstance().manageData(analyticsData);

                error = showErrorMessage(errorCode, showError);
            }
        }
        if (testing) {
            isLogged = !isLogged;
        }
        // Listeners run synchronously on the calling thread.
        fireLoggedChanged();
        return error;
    }

    /**
     * Blanks the stored email so later checkLicenseActive calls send no request, then reports
     * NOT_LOGGED to the listeners.
     */
    @Override
    public void logout() {
        AnalyticsData analyticsData = AnalyticsData.logoutInstitutinal(deviceId);
        AnalyticsManager.getInstance().manageData(analyticsData);

        final Preferences prefs = Preferences.userNodeForPackage(InstitutionalProviderDesktop.class);
        try {
            prefs.sync();
            prefs.put(EMAIL_KEY, "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        isLogged = false;
        fireLoggedChanged();
    }


    @Override
    public boolean isLogged() {
        return isLogged;
    }

    /**
     * The loop runs over a copy, so a listener removed meanwhile, by itself or by another thread,
     * skips none of the others.
     */
    private void fireLoggedChanged() {
        LogUtilityProvider.getInstance().logOffline("Firing logging status " + isLogged);
        List<LoggingListener> listeners = new ArrayList<LoggingListener>(loggingListeners);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).statusChanged(isLogged ? LogStatus.LOGGED : LogStatus.NOT_LOGGED);
        }
    }

    /**
     * Marks the user as logged in only when the server accepts the saved email and device id. With
     * no saved email, no request is sent. Error codes from the server always show a dialog, since
     * showError is passed as true. Any exception is printed, and listeners are still notified
     * afterwards.
     */
    @Override
    public void checkLicenseActive() {
        LogUtilityProvider.getInstance().logOffline("Checking user institutional sub ");

        // Reset first so that a missing email, an empty reply or a refusal all end in the
        // logged-out state.
        isLogged = false;

        final Preferences prefs = Preferences.userNodeForPackage(InstitutionalProviderDesktop.class);
        try {
            prefs.sync();
            String email = prefs.get(EMAIL_KEY, "");
            if (email == null || email.equals("")) {

            } else {
                CheckLicenseRequestBody requestBody = CheckLicenseRequestBody.from(email, deviceId);
                // The endpoint comes from the institutionalLicenseUrl system property, with a
                // built-in default.
                String url = System.getProperty("institutionalLicenseUrl", "https://institutional-license.example/");

                String responseBody = HttpUtility.callEndpointForPost(config, url, new Gson().toJson(requestBody));
                if (responseBody != null && !responseBody.isEmpty()) {
                    LogUtilityProvider.getInstance().logOffline("Login response: " + responseBody);
                    InstitutionalResponse response = new Gson().fromJson(responseBody, InstitutionalResponse.class);

                    if (response.wasSuccess()) {
                        isLogged = true;
                        UserPrefUtility.saveUserWasLoggedAsInstitutional(true);
                    } else {
                        String errorCode = response.getErrorCode();
                        AnalyticsData analyticsData = AnalyticsData.checkLicenseInstitutinalError(deviceId, email, errorCode);
                        AnalyticsManager.getInstance().manageData(analyticsData);

                        showErrorMessage(errorCode, true);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }
        if (testing) {
            isLogged = !isLogged;
        }
        fireLoggedChanged();
    }

    @Override
    public void addLoggingStatusListener(LoggingListener loggingListener) {
        // Null listeners and listeners already in the list are not added.
        if (loggingListener != null && loggingListeners.contains(loggingListener) == false) {
            loggingListeners.add(loggingListener);
            LogUtilityProvider.getInstance().logOffline("Registered logging listener " + loggingListener);
        }
    }

    @Override
    public void removeLoggingStatusListener(LoggingListener loggingListener) {
        // Null listeners and listeners not in the list are ignored.
        if (loggingListener != null && loggingListeners.contains(loggingListener) == true) {
            loggingListeners.remove(loggingListener);
        }
    }

    /**
     * Maps the three known error codes to localized texts from the bundle in DialogManager's
     * package. Any other code gives an empty string and no dialog. invokeLater builds the dialog
     * on the Swing event thread, so the caller does not wait for it.
     */
    private String showErrorMessage(String errorCode, boolean showError) {
        String resourceClassName = DialogManager.class.getName();
        // Cuts off the simple class name to get the package name, which is then used to load the
        // bundle named <package>.package.
        String resourcePackage = resourceClassName.substring(0, resourceClassName.lastIndexOf("."));
        ResourceBundle resource = ResourceBundle.getBundle(resourcePackage + ".package");
        String error = "";
        if (errorCode.equals("error")) {
            error = resource.getString("DialogManager.ERROR_LOGIN_GENERIC");
        } else if (errorCode.equals("error_wrong_credentials")) {
            error = resource.getString("DialogManager.ERROR_WRONG_CREDENTIALS");
        } else if (errorCode.equals("error_other_device_id")) {
            error = resource.getString("DialogManager.ERROR_OTHER_DEVICE_ID");
        }

        if (!error.isEmpty() && showError) {
            final String errorToShow = error;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    final MessageView errorMessageView = new MessageView();
                    errorMessageView.displayView(errorToShow);
                }
            });
        }

        return error;
    }
}
