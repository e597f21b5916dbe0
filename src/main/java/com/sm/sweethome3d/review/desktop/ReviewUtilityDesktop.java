/*
 * Drives desktop review prompts, store review and rating requests, URL opening and a support email
 * on Windows and macOS. init must run first: it fills the shared native library handle with the
 * Windows review library or the macOS Swift bridge. openAppReview and openURL then cast that
 * handle according to the operating system. openAppReview bumps a save counter and checks it
 * against modulo thresholds from the saved remote config to choose between a popup, a rating
 * dialog or nothing; sendEmail goes through the default mail client.
 */
package com.sm.sweethome3d.review.desktop;

import com.ralranor.sweethome3d.tools.OperatingSystem;
import com.sm.sweethome3d.SH3DBridge.SH3DBridge;
import com.sm.sweethome3d.SH3DBridge.SwiftBridgeLoader;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.remoteconfig.models.RemoteConfig;
import com.sm.sweethome3d.review.base.ReviewUtilityInterface;
import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.base.SystemUtility;
import com.sun.jna.Library;

import java.awt.Desktop;
import java.net.URI;
import java.net.URLEncoder;

public class ReviewUtilityDesktop implements ReviewUtilityInterface {
    /**
     * Holds a RequestReviewLibrary on Windows or the SH3DBridge on macOS, so each cast below must
     * match the current OS; it stays null when init was not called, loading threw, or the Mac is
     * not supported by the bridge.
     */
    Library nativeLibrary;

    /**
     * Loading failures on Windows are caught and logged, leaving nativeLibrary null so later calls
     * return early instead of throwing.
     */
    public void init() {
        if (OperatingSystem.isWindows()) {
            try {
                LogUtilityProvider.getInstance().logOffline("Loading Windows ReviewLib");
                nativeLibrary = RequestReviewLibrary.loadLibrary();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtilityProvider.getInstance().log(e.getMessage());
            }
        } else {
            if (SystemUtility.getInstance().macSupportedBySwiftBridge()) {
                LogUtilityProvider.getInstance().logOffline("Loading MacOS ReviewLib");
                nativeLibrary = SwiftBridgeLoader.getInstance().libraryBridge;
            }
        }
    }

    @Override
    public void openAppReview(boolean askForReview, boolean showDisclosureIfRequired) {
        // Both branches below rely on a loaded library, so without init nothing is shown.
        if (nativeLibrary == null) {
            LogUtilityProvider.getInstance().logOffline("Error while checking nativeLibrary == null...");
            return;
        }

        RemoteConfig config = UserPrefUtility.getSavedConfig();

        if (askForReview) {
            // The count returned here drives every modulo check: with macosCount 5 and
            // macosRatingMultiple 3, count 10 shows the review popup, 9 opens the rating dialog,
            // and 15 shows the popup only.
            int saveDoneCounter = UserPrefUtility.updateSavingCount();

            if (OperatingSystem.isWindows()) {
                if ((saveDoneCounter % config.windowsCount == 0)) {
                    // Shows the popup once the user has not yet left a review, unless the test
                    // flag forces it again.
                    if (!UserPrefUtility.didUserLeaveReview() || config.getShouldShowReviewForTest()) {
                        LogUtilityProvider.getInstance().logOffline("Showing review for: " + !UserPrefUtility.didUserLeaveReview() + " and " + config.getShouldShowReviewForTest());
                        new ReviewPopupView().displayView();
                        // Records that the prompt was shown so didUserLeaveReview can suppress
                        // later prompts.
                        UserPrefUtility.userWritingReview();
                    }
                }
            } else if (saveDoneCounter % config.macosCount == 0) {
                if (!UserPrefUtility.didUserLeaveReview() || config.getShouldShowReviewForTestMacos()) {
                    LogUtilityProvider.getInstance().logOffline("Launching MacOS review flow");
                    LogUtilityProvider.getInstance().logOffline("Showing review for: " + !UserPrefUtility.didUserLeaveReview() + " and " + config.getShouldShowReviewForTest());
                    // Prefers the native Swift popup; without bridge support only ARM Macs get the
                    // Swing popup, and on other Macs nothing is shown or recorded.
                    if (SystemUtility.getInstance().macSupportedBySwiftBridge()) {
                        new ReviewPopupMacosNative().displayView();
                        UserPrefUtility.userWritingReview();
                    } else if (SystemUtility.getInstance().macOsCpuIsArm()) {
                        new ReviewPopupView().displayView();
                        UserPrefUtility.userWritingReview();
                    }
                }
            } else if ((saveDoneCounter % config.macosRatingMultiple == 0)) {
                LogUtilityProvider.getInstance().logOffline("Launching MacOS rating app store dialog");
                ((SH3DBridge) nativeLibrary).openAppStoreRating();
            }
        } else {
            if (OperatingSystem.isWindows()) {
                try {
                    LogUtilityProvider.getInstance().logOffline("Opening Windows Store app");
                    // This cast holds because init loads RequestReviewLibrary only on Windows.
                    RequestReviewLibrary nativeLibraryTemp = (RequestReviewLibrary) nativeLibrary;
                    MyCallbackInterface callback = new MyCallbackInterface() {
                        @Override
                        public void invoke(String arg, boolean running) {
                            LogUtilityProvider.getInstance().logOffline("Java callback received -> " + arg);
                        }
                    };

                    // The callback only logs the result passed back from native code; the
                    // preference chooses which Windows review API the library uses.
                    nativeLibraryTemp.requestReview(UserPrefUtility.useWindowsReviewApi(), callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (OperatingSystem.isMacOSX()) {
                LogUtilityProvider.getInstance().logOffline("Loading MacOS ReviewLib");
                ((SH3DBridge) nativeLibrary).openAppStoreReview();
            }
        }
    }

    @Override
    public void openURL(String url) {
        try {
            // Macs with bridge support open the link through the bridge and return; all other
            // systems fall through to the Java Desktop browser call.
            if (OperatingSystem.isMacOSX()) {
                if (SystemUtility.getInstance().macSupportedBySwiftBridge()) {
                    LogUtilityProvider.getInstance().logOffline("Opening url from bridge -> " + url);
                    if (nativeLibrary == null) {
                        LogUtilityProvider.getInstance().logOffline("Error while checking nativeLibrary == null...");
                        return;
                    }
                    ((SH3DBridge) nativeLibrary).openURL(url);
                    return;
                }
            }

            Desktop.getDesktop().browse(URI.create(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendEmail() {
        try {
            String recipient = "info@homedesign.example";
            // The subject carries the OS name and the body the support user id, after blank lines
            // left for the user's message.
            String subject = "Sweet Home 3D " + OperatingSystem.standardName();
            String body = "\n\n\n\n\n\n\n\nTicket id:" + AnalyticsManager.getInstance().getUserIdForSupport();

            // Encode the subject and body to handle special characters and spaces properly
            String encodedSubject = URLEncoder.encode(subject, "UTF-8").replace("+", "%20");
            // URLEncoder does form encoding, which turns spaces into "+", but a mailto URI needs
            // "%20", so each "+" is replaced.
            String encodedBody = URLEncoder.encode(body, "UTF-8").replace("+", "%20");

            // Construct the email URI
            String mailTo = String.format("mailto:%s?subject=%s&body=%s", recipient, encodedSubject, encodedBody);

            // Opens the default mail client with the prefilled message; any failure, including no
            // client, is caught and reported on stdout.
            Desktop.getDesktop().mail(new URI(mailTo));
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Failed to open email client. Please ensure you have a default email application set up.");
        }
    }
}
