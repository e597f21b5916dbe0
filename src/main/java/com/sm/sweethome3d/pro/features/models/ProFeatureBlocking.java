/*
 * Feature areas a blocking record can name; several record factories leave this field null.
 */
package com.sm.sweethome3d.pro.features.models;

public enum ProFeatureBlocking {
    ADD_FURNITURE,
    CHOOSE_TEXTURE,
    IMPORT_FURNITURE,
    IMPORT_TEXTURE,
    FURNITURE_ADVANCED_EDIT,
    WALLS_ADVANCED_EDIT,
    ROOMS_ADVANCED_EDIT,
    EDIT_3D_VIEW,
    ADD_LEVELS,
    PHOTO_RENDER_EXTRA_EDIT,
    VIDEO_RENDER_EXTRA_EDIT
}
