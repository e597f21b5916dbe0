/*
 * Holds the lookup strings that the pro-feature checks rely on. These are texture id fragments
 * that mark a texture as pro, and two marker values that a blocking record stores as its extra id
 * to say whether a catalog piece is pro or free.
 */
package com.sm.sweethome3d.pro.features.models;

public class ProConstants {
    /**
     * isProItem matches these case-insensitively as substrings of a texture id, so any id
     * containing "designer14", in any case, counts as pro.
     */
    public static String[] PRO_TEXTURE_IDS = new String[] {"StudioDesigner06", "Designer56", "Designer14"};

    public static String[] PRO_FURNITURE_IDS = new String[] {"Designer01", "Blend Swap CC-0", "Designer02", "designer03", "Designer04", "Designer05", "Designer06", "Designer07", "Designer08", "Designer09", "Designer10", "Designer11", "Designer12", "Designer13", "Designer14", "Designer15", "Designer16", "Designer17", "Reallusion", "Designer18", "Designer19", "Designer20", "Designer21", "Designer22", "Designer23", "Designer24", "Designer25", "Designer26", "Designer27", "Designer 28", "Designer29", "Designer30", "Designer31", "Designer32", "Designer33", "Designer34", "Designer35", "Designer36", "Designer37", "Designer38", "Designer39", "Designer40", "designer41", "Blend Swap CC-BY", "Designer42", "Designer43", "Designer44", "Designer45", "Designer46", "Designer47", "Designer48", "Designer49", "designer50", "Designer51", "DESIGNER34", "Designer52", "Designer53", "Designer54", "Designer55", "Designer56", "Designer57", "Designer 57"};

    /**
     * Stored as extraId for a pro catalog piece; isProItem treats a furniture id as pro only when
     * it equals this exact string.
     */
    public static String IS_PRO_FURNITURE = "IS_PRO_FURNITURE_KEY_FOR_CHECK";

    public static String IS_FREE_FURNITURE = "IS_FREE_FURNITURE_KEY_FOR_CHECK";


}
