/*
 * Holds two public lists of identifier strings, one for textures and one for furniture, that are
 * marked as pro content.
 */
package com.sm.sweethome3d.pro.base;

/**
 * Both arrays are public, static and not final, so any caller can replace or edit them at run
 * time; "Creator02" and "Creator03" appear in both lists, so one id can match both textures and
 * furniture.
 */
public class ProConstants {
    /** Pro textures. */
    public static String[] PRO_TEXTURE_IDS = { "Creator01", "Creator02", "Creator03" };

    /** Pro furniture. */
    public static String[] PRO_FURNITURE_IDS = { "Creator04", "Blend Swap CC-0", "Creator05", "Creator06", "Creator07", "Creator08",
            "Creator09", "Creator10", "Creator11", "Creator12", "Creator13", "Creator14", "Creator15",
            "Creator16", "Creator03", "Creator17", "Creator18", "Creator19", "Reallusion",
            "Creator20", "Creator21", "Creator22", "Creator23", "Creator24", "Creator25", "Creator26", "Creator27",
            "Creator28", "Creator29", "Creator30", "Creator31", "Creator32", "Russian", "Creator33", "Creator34",
            "Creator35", "Creator36", "Creator37", "Creator38", "Creator39", "Creator40", "Creator41",
            "Creator42", "Blend Swap CC-BY", "Creator43", "Creator44", "Creator45", "Creator46",
            "Creator47", "Creator48", "Creator49", "Creator50", "Creator51", "Creator52",
            "Creator53", "Creator54", "Creator55", "Creator56", "Creator57", "Creator02",
            "Creator58", "Creator59"};
}
