/*
 * Holds one tag from the cloud catalog: an id, its translations and an update timestamp. Gson
 * fills it through the serialized field names, or fromJson fills it from maps that are already
 * parsed. getDateTime turns the timestamp string into a time value through the furniture database
 * helper. The type reports itself as TAG for database linking and has no icon or model path.
 */
package com.sm.sweethome3d.furnituremanager.network.models;

import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.furnituremanager.base.DatabaseLinkedType;
import com.sm.sweethome3d.furnituremanager.base.FurnitureDatabaseHelperProvider;
import com.sm.sweethome3d.furnituremanager.database.models.MultiLanguageTranslation;
import com.sm.sweethome3d.furnituremanager.network.NetworkModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CloudTag implements NetworkModel {

    @SerializedName("id")
    String id;

    @SerializedName("translations")
    MultiLanguageTranslation translations;

    @SerializedName("updated_at")
    String updateDateString;

    /**
     * This constructor stores a fixed timestamp, so getDateTime on a tag built this way always
     * decodes the same constant.
     */
    public CloudTag(String id, MultiLanguageTranslation translations) {
        this.id = id;
        this.translations = translations;
        this.updateDateString = "2025-03-12T14:52:37.960351Z";
    }

    public String getId() {
        return id;
    }


    public String getDateString() {
        return updateDateString;
    }

    public Long getDateTime() {
        return FurnitureDatabaseHelperProvider.getInstance().decodeTimeFromTimestamp(updateDateString);
    }

    public MultiLanguageTranslation getMultilangugeTranslations() {
        return translations;
    }

    @Override
    public String getIconPath() {
        return null;
    }

    @Override
    public String getModelPath() {
        return null;
    }

    /**
     * Builds one tag per map, in list order, and an empty list gives an empty result. A missing
     * key leaves its field null. An id or updated_at value that is not a String throws
     * ClassCastException.
     */
    public static List<CloudTag> fromJson(List<Map<String, Object>> tags) {
        List<CloudTag> cloudTags = new ArrayList<>();
        for (Map<String, Object> tagJson : tags) {
            CloudTag cloudTag = new CloudTag();
            cloudTag.id = (String) tagJson.get("id");
            cloudTag.translations = MultiLanguageTranslation.fromJson((Map<String, List<String>>) tagJson.get("translations"));
            cloudTag.updateDateString = (String) tagJson.get("updated_at");
            cloudTags.add(cloudTag);
        }
        return cloudTags;
    }

    /**
     * Leaves every field null; fromJson relies on it, and Gson can use it too.
     */
    public CloudTag() { }

    @Override
    public DatabaseLinkedType getDatabaseLinkedType() {
        return DatabaseLinkedType.TAG;
    }
}
