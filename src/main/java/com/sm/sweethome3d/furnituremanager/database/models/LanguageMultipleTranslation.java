package com.sm.sweethome3d.furnituremanager.database.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * LanguageMultipleTranslation class - a language code together with its list of translated texts
 */
public class LanguageMultipleTranslation {

    @SerializedName("lang")
    public String langCode;

    /**
     * Stored under the same "txt" key that LanguageTranslation uses for its single string.
     */
    @SerializedName("txt")
    public List<String> text;
}
