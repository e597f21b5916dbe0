/*
 * Actions the review flow calls through the shared instance in ReviewUtility.
 */
package com.sm.sweethome3d.review.base;

public interface ReviewUtilityInterface {

    void sendEmail();

    void openURL(String url);

    void openAppReview(boolean showSystemPopup, boolean useInapp);

}
