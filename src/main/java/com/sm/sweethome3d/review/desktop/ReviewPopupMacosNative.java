/*
 * Shows the review prompt on macOS as a web view that the Swift bridge presents, and reacts to the
 * messages it sends back. displayView first registers a string callback. The callback parses each
 * message, records analytics, and then opens the review or closes the web view. displayView then
 * sizes the view and presents the page.
 */
package com.sm.sweethome3d.review.desktop;

import com.ralranor.sweethome3d.swing.SwingTools;
import com.sm.sweethome3d.SH3DBridge.StringCallbackInterface;
import com.sm.sweethome3d.SH3DBridge.SwiftBridgeLoader;
import com.sm.sweethome3d.SH3DBridge.SwiftWebviewJson;
import com.sm.sweethome3d.analytics.base.AnalyticsCons;
import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.review.base.ReviewUtility;
import com.sm.sweethome3d.utils.UserPrefUtility;

import java.awt.Toolkit;

public class ReviewPopupMacosNative {

    /**
     * Kept in a static field so the callback object stays reachable after displayView returns;
     * each call replaces it.
     */
    private static StringCallbackInterface callback = null;

    public ReviewPopupMacosNative() {
    }

    public void displayView() {
        callback = new StringCallbackInterface() {

            @Override
            public void onComplete(final String result) {
                System.out.println(result);
                SwiftWebviewJson jsonObject = SwiftWebviewJson.parse(result);
                // Messages that fail to parse are ignored.
                if (jsonObject == null) return;
                // A web view closed by the user is recorded as no-thanks and needs no further
                // handling.
                if (jsonObject.userClosedWebView()) {
                    AnalyticsManager.getInstance().manageData(AnalyticsData.screen(AnalyticsCons.MS_NO_THANKS_TAPPED));
                    return;
                }

                // The review id records the tap, opens the app review through the shared
                // ReviewUtility, and then closes the web view.
                if (jsonObject.getId().equals("review")) {
                    AnalyticsManager.getInstance().manageData(AnalyticsData.screen(AnalyticsCons.MS_LEAVE_REVIEW_TAPPED));
                    ReviewUtility.getInstance().openAppReview(false, false);

                    SwiftBridgeLoader.getInstance().libraryBridge.closeWebView();
                }

                if (jsonObject.getId().equals("no-thanks")) {
                    AnalyticsManager.getInstance().manageData(AnalyticsData.screen(AnalyticsCons.MS_NO_THANKS_TAPPED));
                    SwiftBridgeLoader.getInstance().libraryBridge.closeWebView();

                }
            }
        };

        // Registered before presentWebView so that messages from the page reach this callback.
        SwiftBridgeLoader.getInstance().libraryBridge.setJavaCallbackString(callback);

        int popupWidth = UserPrefUtility.getSavedConfig().getPopupWidth();
        int maxPopupW = Toolkit.getDefaultToolkit().getScreenSize().width / 2;
        // Width is the saved popup width scaled for the display and capped at half the screen
        // width; a width of 400 at scale 2 on a 1440-wide screen gives 800, which is capped to
        // 720.
        int w = Math.min(maxPopupW, Math.round(popupWidth * SwingTools.getResolutionScale()));
        // Height keeps a 4:5 ratio, so a width of 720 gives 900.
        int h = (w * 5)/4;

        String webViewurl = "https://review.example/review/review_popup.html";
        SwiftBridgeLoader.getInstance().libraryBridge.presentWebView(webViewurl, w, h);
    }

}
