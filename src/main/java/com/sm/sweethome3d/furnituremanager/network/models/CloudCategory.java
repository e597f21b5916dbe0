/*
 * Represents a furniture category, read either from the cloud catalog (through Gson keys or
 * fromJson over generic maps) or built locally from a user's translations. It keeps an id, a
 * display name, translations per language, an update timestamp and an order index. The id also
 * forms the icon path under categories/. findTranslationMatching checks a name typed in some
 * language against this category, and a flag marks categories the user created locally.
 */
package com.sm.sweethome3d.furnituremanager.network.models;

import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.furnituremanager.base.DatabaseLinkedType;
import com.sm.sweethome3d.furnituremanager.base.FurnitureDatabaseHelperProvider;
import com.sm.sweethome3d.furnituremanager.base.UserCategoryLanguageTranslations;
import com.sm.sweethome3d.furnituremanager.database.models.LanguageTranslation;
import com.sm.sweethome3d.furnituremanager.network.NetworkModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CloudCategory implements NetworkModel {
    @SerializedName("id")
    String id;
    @SerializedName("display_name")
    String originalName;
    /**
     * Leaves the translations and the order index null, and the third argument is not stored.
     */
    public CloudCategory(String id, String originalName, String s, String updatedTimestap) {
        this.id = id;
        this.originalName = originalName;
        this.updatedTimestap = updatedTimestap;
    }

    @SerializedName("name")
    List<LanguageTranslation> name;
    @SerializedName("updated_at")
    String updatedTimestap;
    @SerializedName("orderIndex")
    Long orderIndex;

    public CloudCategory(UserCategoryLanguageTranslations translations) {
        // The id comes from the default-language text, so two user categories whose texts differ
        // only in punctuation or spaces get the same id.
        id = sanitazeId(translations.getDefaultLangText());
        name = translations.getTranslations();
        originalName = translations.getDefaultLangText();
        // The timestamp and the order index are fixed literals and do not come from the
        // translations.
        updatedTimestap = "2025-03-12T14:52:37.960351Z";
        orderIndex = 10000L;
    }

    // Keeps only letters and digits
    private String sanitazeId(String s) {
        // Example: "Living Room!" loses the "!" in the first pass and the space in the second,
        // which gives "LivingRoom".
        return s.replaceAll("[^a-zA-Z0-9\\s]", "").replaceAll(" ", "");
    }

    public String getId() {
        return id;
    }

    public String getOriginalName() {
        return originalName;
    }

    public String getUpdatedTimestamp() {
        return updatedTimestap;
    }

    @Override
    public String toString() {
        // Without translations, as after the four-argument constructor, the count is 0.
        return "id:" + id + " displayName:" + originalName + " translations# " + (name != null ? name.size() : 0) + " updated " + updatedTimestap;
    }

    public Long getUpdatedTime() {
        return FurnitureDatabaseHelperProvider.getInstance().decodeTimeFromTimestamp(updatedTimestap);
    }

    public List<LanguageTranslation> getTranslations() {
        return name;
    }

    /**
     * Returns the given name when it equals the display name. Otherwise it returns it when a
     * translation in langCode has that exact text. Null means no match.
     */
    public String findTranslationMatching(String name, String langCode) {
        // A display-name match returns at once, whatever langCode is. Translation texts are
        // compared exactly and case-sensitively.
        if (originalName.equals(name)) {
            return originalName;
        }
        for (LanguageTranslation translation : this.name ) {
            if (translation.text.equals(name)) {
                if (translation.langCode.equals(langCode)) {
                    return translation.text;
                }
            }
        }
        return null;
    }

    /**
     * setAsLocalUserCategory sets this to true, and no method here clears it.
     */
    boolean isLocalUserCategory = false;

    public void setAsLocalUserCategory() {
        isLocalUserCategory = true;
    }

    public boolean isLocalUserCategory() {
        return isLocalUserCategory;
    }

    public Long getOrderIndex() {
        return orderIndex;
    }

    @Override
    public String getIconPath() {
        // Example: the id "Kitchen" gives "categories/Kitchen.png".
        return "categories/"+getId()+".png";
    }

    @Override
    public String getModelPath() {
        return null;
    }

    public static List<CloudCategory> fromJson(List<Map<String, Object>> json) {
        List<CloudCategory> list = new ArrayList<>();
        for (Map<String, Object> obj : json) {
            CloudCategory cat = new CloudCategory();
            cat.id = (String) obj.get("id");
            cat.originalName = (String) obj.get("display_name");
            // The name entry is cast to a raw List and converted by LanguageTranslation.fromJson.
            // orderIndex is cast to Long, so a number held as another type throws
            // ClassCastException.
            cat.name = LanguageTranslation.fromJson((List) obj.get("name"));
            cat.updatedTimestap = (String) obj.get("updated_at");
            cat.orderIndex = (Long) obj.get("orderIndex");
            list.add(cat);
        }
        return list;
    }

    public CloudCategory() {
    }

    @Override
    public DatabaseLinkedType getDatabaseLinkedType() {
        return DatabaseLinkedType.CATEGORY;
    }
}
