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

/**
 * Helpers for parsing and encoding the data stored in the furniture database.
 */

public interface FurnitureDatabaseHelperInterface {

    /**
     * It recreates the object storing model transformation information from the json.
     *
     * @param modelTransformationData Stored json for model transformation
     * @return Key value pairs of different transformation information
     */
    Map<String, String> parseModelTransformations(String modelTransformationData);

    /**
     * It recreates a json representation from the model transformation information.
     *
     * @param transformations Key value pairs of different transformation information
     * @return Stored json for model transformation
     */
    String encodeModelTransformations(Map<String, String> transformations);

    /**
     * It recreates the object storing model transformation to model names mapping from the json.
     *
     * @param transformationNamesString Stored json for model transformation names
     * @return Key value pairs of different transformation names before transformation
     */
    Map<String, Map<String, String>> parseModelTransformationNames(String transformationNamesString);

    /**
     * It recreates a json representation from the model transformation names information.
     *
     * @param transformationNames Key value pairs of different transformation names before transformation
     * @return Stored json for model transformation names
     */
    String encodeModelTransformationNames(Map<String, Map<String, String>> transformationNames);

    /**
     * It encodes the languages available for a given object.
     *
     * @param languageTranslations The list of languages
     * @return The encoded representation of the list
     */
    String encodeLanguageTranslations(List<LanguageTranslation> languageTranslations);

    /**
     * It recreates the categories from a raw string.
     *
     * @param text Raw string
     * @return Recreated CategoryResponse
     */
    CategoryResponse parseCategoryResponse(String text);

    /**
     * Recreates the tags from a raw string.
     */
    TagsResponse parseTagsResponse(String text);

    /**
     * Recreates the brands from a raw string.
     */
    BrandsResponse parseBrandsResponse(String text);

    /**
     * Recreates the models from a raw string.
     */
    ModelResponse parseModelResponse(String text);

    /**
     * Recreates the subcategories from a raw string.
     */
    SubCategoryResponse parseSubCategoryResponse(String text);

    /**
     * Converts a stored timestamp string into a time value. May return null, as the base
     * implementation always does.
     */
    Long decodeTimeFromTimestamp(String timestamp);

    /**
     * Returns the content escaped when needed. The base implementation hands back its input
     * unchanged.
     */
    String escapeUtf8IfNeeded(String content);

    /**
     * Returns the current date as a formatted string.
     */
    String getFormattedNowDate();

    /**
     * Returns the URL of the given content, or errorValue when it has none. The base
     * implementation returns null.
     */
    String getUrlFromContentIfThere(Content content, String errorValue);

    /**
     * @param languages Serialized language data
     * @return The list of recreated LanguageTranslation
     */
    List<LanguageTranslation> parseLanguageTranslations(String languages);
}
