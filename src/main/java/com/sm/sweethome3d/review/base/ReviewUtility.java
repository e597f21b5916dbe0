/*
 * Static holder for the shared ReviewUtilityInterface; getInstance returns null until
 * setupInstance stores one.
 */
package com.sm.sweethome3d.review.base;

public class ReviewUtility {

    private static ReviewUtilityInterface instance = null;

    public static ReviewUtilityInterface getInstance() {
        return instance;
    }

    public static void setupInstance(ReviewUtilityInterface instance) {
        ReviewUtility.instance = instance;
    }

}
