/*
 * The three tiers in ascending order, as returned by UserSubscription.getLevel.
 */
package com.sm.sweethome3d.pro.base;

public enum UserSubLevel {
    FREE,
    PERSONAL,
    PROFESSIONAL
}
