/*
 * Implements FurnitureDatabaseHelperInterface so that every parse, encode, decode and date method
 * returns null, and escapeUtf8IfNeeded returns its argument unchanged. It keeps no state, so
 * instances are interchangeable, and callers get null from every method except escapeUtf8IfNeeded.
 */
package com.sm.sweethome3d.furnituremanager.base;

import com.ralranor.sweethome3d.model.Content;
import com.sm.sweethome3d.furnituremanager.database.models.LanguageTranslation;
import com.sm.sweethome3d.furnituremanager.network.BrandsResponse;
import com.sm.sweethome3d.furnituremanager.network.CategoryResponse;
import com.sm.sweethome3d.furnituremanager.network.ModelResponse;
import com.sm.sweethome3d.furnituremanager.network.SubCategoryResponse;
import com.sm.sweethome3d.furnituremanager.network.TagsResponse;

import java.util.List;
import java.util.Map;

public class FurnitureDatabaseHelperBase implements FurnitureDatabaseHelperInterface {
    public FurnitureDatabaseHelperBase() {
    }

    public Map<String, String> parseModelTransformations(String modelTransformationData) {
        return null;
    }

    public String encodeModelTransformations(Map<String, String> transformations) {
        return null;
    }

    public Map<String, Map<String, String>> parseModelTransformationNames(String transformationNamesString) {
        return null;
    }

    public String encodeModelTransformationNames(Map<String, Map<String, String>> transformationNames) {
        return null;
    }

    public String encodeLanguageTranslations(List<LanguageTranslation> languageTranslations) {
        return null;
    }

    public CategoryResponse parseCategoryResponse(String text) {
        return null;
    }

    public Long decodeTimeFromTimestamp(String timestamp) {
        return null;
    }

    public String getFormattedNowDate() {
        return null;
    }

    /**
     * Ignores errorValue; the result is null for any content.
     */
    public String getUrlFromContentIfThere(Content content, String errorValue) {
        return null;
    }

    public List<LanguageTranslation> parseLanguageTranslations(String languages) {
        return null;
    }

    public TagsResponse parseTagsResponse(String text) {
        return null;
    }

    public BrandsResponse parseBrandsResponse(String text) {
        return null;
    }

    public ModelResponse parseModelResponse(String text) {
        return null;
    }

    public SubCategoryResponse parseSubCategoryResponse(String text) {
        return null;
    }

    /**
     * Returns a value from its input, the content itself, including null; it is the only method
     * here that does so.
     */
    public String escapeUtf8IfNeeded(String content) {
        return content;
    }
}
