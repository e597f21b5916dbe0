/*
 * Event kinds; NONE marks an empty AnalyticsEvent and is its default.
 */
package com.sm.sweethome3d.analytics.base;

public enum EventType {
    NONE,
    EVENT_MESSAGE,
    EVENT_WITH_ARGS
}
