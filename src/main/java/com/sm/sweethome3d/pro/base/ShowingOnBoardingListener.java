package com.sm.sweethome3d.pro.base;

/**
 * Told when onboarding starts or stops showing, along with the source that fired it, as a string.
 */
public interface ShowingOnBoardingListener {
    void showingOnBoardingChanged(boolean showing, String source);
}
