/*
 * Contract for platform queries and actions, from OS and CPU checks to the browser, support mail,
 * events and temp resources. DesktopStarter registers the desktop implementation and calls
 * moveResourcesToTmp as its last step.
 */
package com.sm.sweethome3d.utils.base;

import com.ralranor.sweethome3d.model.Content;

import java.util.Map;

/**
 * Contract for the system helpers (OS, architecture, browser, temp resources). SystemUtility holds
 * the one shared implementation.
 */
public interface SystemUtilityInterface {

    String windowsArc(boolean newAlgorithm);

    String macOsArc();

    String systemArc();

    String osVersion();

    boolean macOsCpuIsArm();

    boolean macSupportedBySwiftBridge();

    void openUrlInBrowser(String url);

    void sendMailToSupport();

    String standardName();

    boolean isOsVersionGreaterThanOrEqualTo(String givenVersion);

    String getAppVersion();

    boolean isMac();

    boolean usingNewUi();

    String getUserCountryCode();

    String osSuffixName();

    void sleepThread(int milliseconds);

    String getDownloadSource();

    boolean isWindows();

    /**
     * DesktopHttpEvent stamps every event with this value when it is built.
     */
    long getTime();

    /**
     * Copies the bundled web resources to the temp folder and extracts them there.
     */
    void moveResourcesToTmp();

    String getTmpResPath();

    void sendEvent(String eventName, Map<String, Object> params);

    boolean isMobile();

    boolean isAndroid();

    int generateRandomNumber(int bound);

    Content targetingBackgroundImage();

    Content initTargetingBackgroundImage(Content content);

    boolean deviceIsOnline();
}
