/*
 * Lists the named events, from onboarding and splash to editing, importing, drawing, rendering,
 * Stripe purchase restore and institutional login, that paywall code can be keyed on.
 */
package com.sm.sweethome3d.paywall.models;

public enum PaywallTriggerEvent
{
    AFTER_ONBOARDING,
    AFTER_SPLASH,
    FORNITURE_TAPPED,
    TEXTURE_TAPPED,
    TEXTURE_IMPORT,
    TEXTURE_LIB_IMPORT,
    ADD_LEVEL,
    FURNITURE_DIMENS,
    FURNITURE_IMPORT,
    FURNITURE_LIB_IMPORT,
    RENDER_DIMENS,
    VIDEO_RENDER_DIMES,
    WALLS_DIMENS,
    EDIT_ROOM,
    IMPORT_2D,
    ADD_TEXT,
    CREATE_DIM_LINE,
    CREATE_PHOTO_RENDER,
    CREATE_VIDEO_RENDER,
    EDIT_TEXTURE,
    DRAW_ROOM,
    DRAW_WALL,
    EDIT_3D_VIEW,
    STRIPE_RESTORE_PURCHASE,
    LOGIN_INSTITUTIONAL
}
