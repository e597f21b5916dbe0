package com.sm.sweethome3d.review.base;

/**
 * Implements every review action as a no-op.
 */
public class ReviewUtilityBase implements ReviewUtilityInterface {

    @Override
    public void sendEmail() {
        // do default behaviour
    }

    @Override
    public void openURL(String url) {
        // do default behaviour
    }

    @Override
    public void openAppReview(boolean showSystemPopup, boolean useInapp) {
        // do default behaviour
    }



}
