/*
 * Icon sizes for the pro badge; the blocked-feature dialog requests BIG.
 */
package com.sm.sweethome3d.pro.ui;

public enum ProIconSizeEnum {
    SMALL, MEDIUM, BIG
}
