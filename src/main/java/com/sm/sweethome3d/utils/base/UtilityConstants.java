/*
 * Matching is by exact string, so any edit here, even to a trailing slash, also changes which
 * analytics event a tap on that page reports.
 */
package com.sm.sweethome3d.utils.base;

/**
 * Social page addresses; AnalyticsData.userTappedConnect names its event by exact match on these.
 */
public class UtilityConstants {
    public static final String INSTAGRAM_URL = "https://www.instagram.com/";
    public static final String FACEBOOK_URL = "https://www.facebook.com/";
    public static final String TIKTOK_URL = "https://www.tiktok.com/";
    public static final String YOUTUBE_URL = "https://www.youtube.com/";
    public static final String X_URL = "https://x.com/";
}
