/*
 * Wraps an EventType, where NONE marks an empty event. getEventName lowercases the constant name,
 * so EVENT_WITH_ARGS gives event_with_args.
 */
package com.sm.sweethome3d.analytics.base;

public class AnalyticsEvent {

    public EventType type = EventType.NONE;

    public AnalyticsEvent(EventType type){
        this.type = type;
    }

    public static AnalyticsEvent empty() {
        return new AnalyticsEvent(EventType.NONE);
    }

    public boolean isNotEmpty() {
        return type != EventType.NONE;
    }

    public String getEventName() {
        return type.name().toLowerCase();
    }
}
