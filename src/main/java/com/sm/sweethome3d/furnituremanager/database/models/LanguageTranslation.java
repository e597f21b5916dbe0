/*
 * Models one pair of language code and text, which Gson maps to the "lang" and "txt" JSON keys,
 * and builds lists of such pairs. A fixed static list of 21 language codes, each with its text for
 * "other", is passed to the furniture database helper's encodeLanguageTranslations to produce the
 * stored subcategory label. fromJson turns maps that have already been parsed back into instances.
 */
package com.sm.sweethome3d.furnituremanager.database.models;

import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.furnituremanager.base.FurnitureDatabaseHelperProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * LanguageTranslation class - a language code together with its translated text
 */
public class LanguageTranslation {

    @SerializedName("lang")
    public String langCode;

    @SerializedName("txt")
    public String text;

    /**
     * Arrays.asList returns a fixed-size list, so add or remove throws
     * UnsupportedOperationException. The list and its entries, whose fields are public, are shared
     * by every call to subCategoryAllTranslations.
     */
    private static List<LanguageTranslation> ALL_TRANSLATIONS_LIST = Arrays.asList(
            new LanguageTranslation("en", "Other"),
            new LanguageTranslation("nl", "Anderen"),
            new LanguageTranslation("pl", "Inni"),
            new LanguageTranslation("sv", "Andra"),
            new LanguageTranslation("fi", "Muut"),
            new LanguageTranslation("tr", "Di\\u011Ferleri"),
            new LanguageTranslation("es", "Otros"),
            new LanguageTranslation("el", "\\u0391\\u03BB\\u03BB\\u03BF\\u03C2"),
            new LanguageTranslation("bg", "\\u0414\\u0440\\u0443\\u0433\\u043E"),
            new LanguageTranslation("zh_TW", "\\u5176\\u4ED6"),
            new LanguageTranslation("pt_BR", "Outros"),
            new LanguageTranslation("vi", "Khác"),
            new LanguageTranslation("pt", "Outros"),
            new LanguageTranslation("cs", "Ostatní"),
            new LanguageTranslation("de", "Sonstiges"),
            new LanguageTranslation("hu", "Mások"),
            new LanguageTranslation("zh_CN", "\\u5176\\u4ED6"),
            new LanguageTranslation("ru", "\\u0414\\u0440\\u0443\\u0433\\u043E\\u0439"),
            new LanguageTranslation("ja", "\\u4ED6\\u306E"),
            new LanguageTranslation("fr", "Autre"),
            new LanguageTranslation("it", "Altri")
    );

    public LanguageTranslation(String currentLanguage, String translation) {
        langCode = currentLanguage;
        text = translation;
    }

    /**
     * The encoding is done by the helper that FurnitureDatabaseHelperProvider.getInstance()
     * returns, so the format of the result is decided there. Each call encodes the same shared
     * list again.
     */
    public static String subCategoryAllTranslations() {
        return FurnitureDatabaseHelperProvider
                .getInstance()
                .encodeLanguageTranslations(ALL_TRANSLATIONS_LIST);
    }

    /**
     * Input order is kept, and an empty input gives an empty list. A map with no "lang" or "txt"
     * key yields a null field rather than an error.
     */
    public static List<LanguageTranslation> fromJson(List<Map<String, Object>> translations) {
        List<LanguageTranslation> newTranslations = new ArrayList<>();
        for (Map<String, Object> map : translations) {
            // A value under "lang" or "txt" that is not a String makes this cast throw
            // ClassCastException.
            LanguageTranslation translation = new LanguageTranslation((String) map.get("lang"), (String) map.get("txt"));
            newTranslations.add(translation);
        }
        return newTranslations;
    }
}
