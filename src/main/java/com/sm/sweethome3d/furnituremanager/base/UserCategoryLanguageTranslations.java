/*
 * Holds an id and its list of language-code and text pairs. getText looks up one language,
 * returning a "--" marker when that language is absent. getDefaultLangText tries a fixed order of
 * default codes and then falls back to the first entry. getTranslations returns fresh copies whose
 * text has passed through the database helper's escapeUtf8IfNeeded.
 */
package com.sm.sweethome3d.furnituremanager.base;

import com.sm.sweethome3d.furnituremanager.database.models.LanguageTranslation;

import java.util.ArrayList;
import java.util.List;

public class UserCategoryLanguageTranslations {

    /**
     * Languages to look up at first.
     * The empty code is the root language.
     */
    public static String[] DEFAULT_USER_LANGUAGES = new String[]{"", "en", "en_US"};
    /**
     * A stored text that is literally "--" cannot be told apart from a missing language, so
     * getDefaultLangText skips it.
     */
    public static String NOT_FOUND_TRANSLATION = "--";

    public String id;
    public List<LanguageTranslation> translations;

    public UserCategoryLanguageTranslations(String id, List<LanguageTranslation> translations) {
        this.id = id;
        this.translations = translations;
    }

    public void addTranslation(LanguageTranslation translation) {
        translations.add(translation);
    }

    public String getId() {
        return this.id;
    }

    /**
     * Matching is exact and case-sensitive, and the first entry with a matching code wins when
     * codes repeat. For example, "en_us" does not match "en_US".
     */
    public String getText(String langCode) {
        for (LanguageTranslation translation : translations) {
            if (translation.langCode.equals(langCode)) {
                return translation.text;
            }
        }
        return NOT_FOUND_TRANSLATION;
    }

    @Override
    public String toString() {
        String translationsName = getId() + " ";
        for (LanguageTranslation translation : translations) {
            translationsName += " (" + translation.langCode + "):" + translation.text + " ;";
        }
        return translationsName;
    }

    public int getTranslationsSize() {
        return translations.size();
    }

    public boolean hasNoTranslations() {
        return translations.isEmpty();
    }

    /**
     * With [("fr","Chaise"),("en","Chair")], the "" code is not found, then "en" returns "Chair".
     * With only ("fr","Chaise"), the method falls back to "Chaise". An empty list throws
     * IndexOutOfBoundsException.
     */
    public String getDefaultLangText() {
        for (String langCode : DEFAULT_USER_LANGUAGES) {
            String ret = getText(langCode);
            if (!ret.equals(NOT_FOUND_TRANSLATION)) {
                return ret;
            }
        }
        return translations.get(0).text;
    }

    /**
     * Builds new LanguageTranslation objects in a new list, so callers can change the result
     * without touching this object's list.
     */
    public List<LanguageTranslation> getTranslations() {
        List<LanguageTranslation> translationsCopy = new ArrayList<LanguageTranslation>();
        for (LanguageTranslation translation : translations) {
            String decodedText = FurnitureDatabaseHelperProvider.getInstance().escapeUtf8IfNeeded(translation.text);
            translationsCopy.add(new LanguageTranslation(translation.langCode,
                    decodedText));
        }
        return translationsCopy;
    }
}
