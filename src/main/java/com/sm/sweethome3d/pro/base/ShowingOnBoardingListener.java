package com.sm.sweethome3d.pro.base;

/**
 * Told when onboarding starts or stops showing, along with a string argument.
 */
public interface ShowingOnBoardingListener {
    void showingOnBoardingChanged(boolean showing, String s);
}
