/*
 * Tests the desktop review flow in two parts. First, a save goes through the shared review
 * instance, and the popup's bundled page closes on either of its buttons, logging a matching
 * analytics event. Second, the rating prompt falls only on the saves that the config's multiples
 * select. Both tests change process-wide state (the review instance and the remote config) and put
 * it back in finally, so later tests start from the same values.
 */
package com.sm.sweethome3d.review.desktop;

import com.google.gson.Gson;
import com.sm.sweethome3d.SH3DBridge.SH3DBridge;
import com.sm.sweethome3d.TestEnvironment;
import com.sm.sweethome3d.WebPageDriver;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.remoteconfig.models.RemoteConfig;
import com.sm.sweethome3d.review.base.ReviewUtility;
import com.sm.sweethome3d.review.base.ReviewUtilityBase;
import com.sm.sweethome3d.review.base.ReviewUtilityInterface;
import com.sm.sweethome3d.utils.UserPrefUtility;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.web.WebView;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ReviewJobTest {

    @Test
    void popupShowsTheBundledPageAndItsButtonsCloseIt() throws Exception {
        TestEnvironment.start();
        ReviewUtilityInterface review = ReviewUtility.getInstance();
        // Without the native library (Linux) a save is neither counted nor prompted.
        int count = UserPrefUtility.updateSavingCount();
        review.openAppReview(true, false);
        // updateSavingCount adds one and returns the new count, so a second result of exactly
        // count + 1 means openAppReview added nothing between the two calls. For example, with
        // count 5, this call gives 6 only if the review left the count alone.
        assertEquals(count + 1, UserPrefUtility.updateSavingCount());

        List<String> storeReviews = new ArrayList<>();
        // The shared instance is swapped for one that only records its two flags, so the test can
        // see which button reaches the store-review call without opening anything. The finally
        // block puts the original back.
        ReviewUtility.setupInstance(new ReviewUtilityBase() {
            @Override
            public void openAppReview(boolean showSystemPopup, boolean useInapp) {
                storeReviews.add(showSystemPopup + " " + useInapp);
            }
        });
        try {
            // One popup object serves both rounds, so displayView must be callable again after a
            // button has closed it.
            ReviewPopupView popup = new ReviewPopupView();
            for (String button : new String[] {"review", "no-thanks"}) {
                // displayView does not return until the page closes, so it runs on its own thread
                // while this thread finds the page and clicks.
                Thread shown = new Thread(popup::displayView);
                shown.start();
                // The remote page cannot load here: the bundled one is shown.
                WebView page = WebPageDriver.await("location.href.endsWith('/review/desktop/review_popup.html')", true);
                // The click is repeated, up to 20 times with at most half a second's wait after
                // each, because a click may come before the page reacts. That bounds the whole
                // wait to about ten seconds.
                for (int i = 0; i < 20 && shown.isAlive(); i++) {
                    WebPageDriver.js(page, "document.getElementById('" + button + "').click()");
                    shown.join(500);
                }
                assertFalse(shown.isAlive(), button);
                // The last analytics event must belong to the button just clicked; startsWith lets
                // the event name carry more after the prefix.
                String event = AnalyticsManager.getInstance().getLastEvent().getMessageName();
                assertTrue(event.startsWith(button.equals("review") ? "ms_leave_review_tapped" : "ms_no_thanks_tapped"), event);
            }
            // Only the review button reached openAppReview, and it did so once with both flags
            // false. The no-thanks button called nothing.
            assertEquals(List.of("false false"), storeReviews);
        } finally {
            ReviewUtility.setupInstance(review);
        }
    }

    @Test
    void savesPromptTheRatingOnItsOwnMultiple() throws Exception {
        TestEnvironment.start();
        RemoteConfig saved = UserPrefUtility.getSavedConfig();
        // Both multiples are checked right away, so a wrong mapping of the JSON keys fails here
        // rather than inside the loop.
        RemoteConfig config = new Gson().fromJson("{\"version\": \"t\", \"macos_review_multiple\": 3, \"macos_rating_multiple\": 2}", RemoteConfig.class);
        assertEquals(3, config.getMacosCount());
        assertEquals(2, config.getMacosRatingMultiple());
        List<Integer> ratings = new ArrayList<>();
        // A one-element array lets the bridge lambda read the count that the loop changes. It
        // starts from the stored count after one more increment by updateSavingCount.
        int[] save = {UserPrefUtility.updateSavingCount()};
        ReviewUtilityDesktop review = new ReviewUtilityDesktop();
        // A dynamic proxy implements the native bridge. Every call returns null, and
        // openAppStoreRating also records the save number it came on.
        review.nativeLibrary = (SH3DBridge) Proxy.newProxyInstance(SH3DBridge.class.getClassLoader(), new Class<?>[] {SH3DBridge.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("openAppStoreRating")) {
                        ratings.add(save[0]);
                    }
                    return null;
                });
        // The test config is applied for the loop only; the config saved before it is restored in
        // finally.
        UserPrefUtility.initFromRemoteConfig(config);
        try {
            List<Integer> expected = new ArrayList<>();
            for (int i = 0; i < 12; i++) {
                // With the bridge set, each openAppReview counts the save, so save[0] is bumped
                // first to match the count the review sees.
                save[0]++;
                review.openAppReview(true, false);
                // The review popup takes the multiples of 3 (none on Linux), the rating the
                // other multiples of 2.
                if (save[0] % 3 != 0 && save[0] % 2 == 0) {
                    expected.add(save[0]);
                }
            }
            assertEquals(expected, ratings);
        } finally {
            UserPrefUtility.initFromRemoteConfig(saved);
        }
    }
}
