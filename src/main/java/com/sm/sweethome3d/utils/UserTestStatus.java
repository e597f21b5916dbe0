/*
 * Testing status values stored by name, with STORE as fallback.
 */
package com.sm.sweethome3d.utils;

public enum UserTestStatus {
    PRO_PERSONAL,
    PRO_PROFESSIONAL,
    FREE,
    STORE
}
