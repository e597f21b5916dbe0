/*
 * Plain enum of four source constants, with UNK declared first at ordinal 0.
 */
package com.sm.sweethome3d.pro.base;

public enum ProSource {
    UNK,
    RESTORE,
    OLD_USER,
    CONVERSION
}
