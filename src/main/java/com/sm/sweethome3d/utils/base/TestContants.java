/*
 * Compile-time constants: each is a static final primitive or String set to a literal, so javac
 * copies its value into every class that reads it, and a change takes effect only after those
 * classes are rebuilt.
 */
package com.sm.sweethome3d.utils.base;

/**
 * Build-time switches and versions. Every testing flag is off in a release build.
 */
public class TestContants {

    // Testing switches: all off.
    public static final boolean TESTING_APP = false;
    public static final boolean TESTING_APP_PAYWALL = false;
    public static final boolean TESTING_CALL_LIB_RESTORE = false;
    public static final boolean TESTING_FEATURES_BLOCKER = false;
    public static final boolean TESTING_FURNITURE_LIST_VIEW = false;
    // Forces Segment analytics instead of the macOS bridge.
    public static final boolean FORCE_SEGMENT = false;

    // Fallback when the host does not give its version as a system property.
    public static final String APP_VERSION = "1.0.0";
    public static final String BUILD_CODE = "1";

    // A change of this version makes the catalog import its database snapshot again.
    public static final String FURNITURE_MANAGER_VERSION = "1";
    // Filters sent with the furniture list request of the catalog API.
    public static final String FURNITURE_MANAGER_ASSETS_VISIBILITY = "public";
    public static final String FURNITURE_MANAGER_ASSETS_VERSION = "1";

    // Preference keys of the developer test panel's switches (see UserPrefUtility.getTestingBooleanValue).
    public static final String STRIPE_TESTING_KEY = "testing_stripe";
    /**
     * Unlike the flags above, these are only names; the switch values live in the preferences and
     * can differ between runs.
     */
    public static final String FREE_TRIAL_TESTING_KEY = "testing_free_trial";
}
