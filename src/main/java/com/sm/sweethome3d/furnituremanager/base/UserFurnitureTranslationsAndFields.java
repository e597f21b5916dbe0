/*
 * Adds a second list of tag translations, kept in the same language-code form as the inherited
 * translations. toString appends these tags after a " TAGS: " marker.
 */
package com.sm.sweethome3d.furnituremanager.base;

import com.sm.sweethome3d.furnituremanager.database.models.LanguageTranslation;

import java.util.List;

/**
 * Contains Furniture section items and Tags translations.
 */
public class UserFurnitureTranslationsAndFields extends UserCategoryLanguageTranslations {

    public List<LanguageTranslation> tagTranslations;

    public UserFurnitureTranslationsAndFields(String id, List<LanguageTranslation> translations, List<LanguageTranslation> tagTranslations) {
        super(id, translations);
        this.tagTranslations = tagTranslations;
    }

    public void addTagTranslation(LanguageTranslation tagTranslation) {
        tagTranslations.add(tagTranslation);
    }

    @Override
    public String toString() {
        String translationsName = super.toString() + " TAGS: ";
        for (LanguageTranslation tagTranslation : tagTranslations) {
            translationsName += " (" + tagTranslation.langCode + "):" + tagTranslation.text + " ;";
        }
        return translationsName;
    }

    /**
     * Looks up a tag translation the same way as getText, with the first match winning. A missing
     * language returns "" rather than the "--" marker, so checks against NOT_FOUND_TRANSLATION
     * never catch it.
     */
    public String getTagText(String langCode) {
        for (LanguageTranslation tagTranslation : tagTranslations) {
            if (tagTranslation.langCode.equals(langCode)) {
                return tagTranslation.text;
            }
        }
        return "";
    }
}
