/*
 * Holds one subcategory of the furniture catalog, filled by Gson from its annotated keys, by the
 * static fromJson from generic maps, or by one of its constructors. Two constructors synthesize an
 * all subcategory for a parent category: the id is the parent id plus _all, the display name is
 * empty, the order index is 5000, and the translations are parsed from
 * LanguageTranslation.subCategoryAllTranslations(). Translations are kept as a list and pass to
 * and from string form through the FurnitureDatabaseHelperProvider singleton, which also decodes
 * the raw update timestamp.
 */
package com.sm.sweethome3d.furnituremanager.network.models;

import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.furnituremanager.base.DatabaseLinkedType;
import com.sm.sweethome3d.furnituremanager.base.FurnitureDatabaseHelperProvider;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseCategory;
import com.sm.sweethome3d.furnituremanager.database.models.LanguageTranslation;
import com.sm.sweethome3d.furnituremanager.network.NetworkModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CloudSubCategory implements NetworkModel {

    @SerializedName("id")
    String id;
    @SerializedName("name")
    List<LanguageTranslation> name;
    @SerializedName("display_name")
    String originalName;
    @SerializedName("categoryID")
    String parentCategoryId;
    @SerializedName("isAll")
    boolean isAllSubcategory;

    @SerializedName("updated_at")
    String updatedTimestap;

    @SerializedName("orderIndex")
    Long orderIndex;


    public String getTranslationsJson() {
        return FurnitureDatabaseHelperProvider.getInstance().encodeLanguageTranslations(this.name);
    }

    void setTranslationsFromJson(String json) {
        this.name = FurnitureDatabaseHelperProvider.getInstance().parseLanguageTranslations(json);
    }

    /**
     * Rebuilds a subcategory from stored values; the translations arrive as a string and are
     * parsed through setTranslationsFromJson, which replaces the list.
     */
    public CloudSubCategory(String id, String parentCatId, String displayName, String translationesJson, boolean isAllSubcategory, String updatedTimestamp, Long orderIndex) {
        this.id = id;
        this.parentCategoryId = parentCatId;
        this.originalName = displayName;
        this.isAllSubcategory = isAllSubcategory;
        this.updatedTimestap = updatedTimestamp;
        this.orderIndex = orderIndex;
        setTranslationsFromJson(translationesJson);
    }

    /**
     * For parent id c1 this gives id c1_all, parent c1, isAll true and a fixed timestamp; the
     * CloudCategory constructor below builds the same shape.
     */
    public CloudSubCategory(DatabaseCategory databaseCategory) {
        this.id = databaseCategory.getDbId() + "_all";
        this.parentCategoryId = databaseCategory.getDbId();
        this.originalName = "";
        this.isAllSubcategory = true;
        this.updatedTimestap = "2020-03-10T15:45:25.027174Z";
        this.orderIndex = 5000L;
        setTranslationsFromJson(LanguageTranslation.subCategoryAllTranslations());
    }

    public CloudSubCategory(CloudCategory realCategory) {
        this.id = realCategory.getId() + "_all";
        this.parentCategoryId = realCategory.getId();
        this.originalName = "";
        this.isAllSubcategory = true;
        this.orderIndex = 5000L;
        this.updatedTimestap = "2020-03-10T15:45:25.027174Z";
        setTranslationsFromJson(LanguageTranslation.subCategoryAllTranslations());
    }


    /**
     * Returns the text of the first translation whose langCode matches, else the display name if
     * it is non-empty, else --. Asking for de with only en and fr translations and an empty
     * display name yields --. Both the list and originalName must be non-null.
     */
    public String getTranslationFor(String langCode) {
        for (LanguageTranslation pair : this.name) {
            if (pair.langCode.equals(langCode))
                return pair.text;
        }

        if (!this.originalName.isEmpty())
            return this.originalName;

        return "--";
    }

    public String getId() {
        return this.id;
    }

    public String getParentId() {
        return this.parentCategoryId;
    }

    public String getOriginalName() {
        return this.originalName;
    }

    public String getUpdatedTimestamp() {
        return updatedTimestap;
    }

    @Override
    public String toString() {
        // Relies on name being non-null for the translation count.
        return "id" + this.id + " displayName " + this.originalName + " translations# " + this.name.size() + " updated " + this.updatedTimestap;
    }

    /**
     * Decodes the raw updated_at string into a time value through the helper.
     */
    public Long getUpdatedTime() {
        return FurnitureDatabaseHelperProvider.getInstance().decodeTimeFromTimestamp(this.updatedTimestap);
    }

    public boolean isAll() {
        return this.isAllSubcategory;
    }

    public List<LanguageTranslation> getTranslations() {
        return this.name;
    }

    public Long getOrderIndex() {
        return this.orderIndex;
    }


    /**
     * Casts each map value directly: isAll must be present as a Boolean because it is unboxed,
     * while orderIndex may be absent because its field is a boxed Long.
     */
    public static List<CloudSubCategory> fromJson(List<Map<String, Object>> jsonList) {
        List<CloudSubCategory> response = new ArrayList<>();
        for (Map<String, Object> item : jsonList) {
            CloudSubCategory subCat = new CloudSubCategory();
            subCat.id = (String) item.get("id");
            subCat.originalName = (String) item.get("display_name");
            /**
             * languageTranslations fetched from server
             */
            subCat.name = LanguageTranslation.fromJson((List<Map<String, Object>>) item.get("name"));

            subCat.parentCategoryId = (String) item.get("categoryID");
            subCat.isAllSubcategory = (Boolean) item.get("isAll");
            subCat.updatedTimestap = (String) item.get("updated_at");
            subCat.orderIndex = (Long) item.get("orderIndex");

            response.add(subCat);
        }

        return response;
    }

    public CloudSubCategory() {

    }

    @Override
    public DatabaseLinkedType getDatabaseLinkedType() {
        return DatabaseLinkedType.SUBCATEGORY;
    }

    @Override
    public String getIconPath() {
        // The icon path is derived from the id alone; for example, c1_all gives
        // categories/c1_all.png.
        return "categories/" + this.getId() + ".png";
    }

    @Override
    public String getModelPath() {
        // Subcategories carry no model, so this always returns null.
        return null;
    }
}
