/*
 * Optional sub-case of a check; every record defaults to NONE.
 */
package com.sm.sweethome3d.pro.features.models;

public enum ProFeatureInnerCheckEnum {
    NONE,
    ADD_LEVEL_SAME_HEIGHT
}
