/*
 * Represents one brand from the cloud catalog. It is filled either by Gson through its
 * SerializedName keys or by fromJson from a list of generic maps. As a NetworkModel it gives its
 * logo as the icon path, has no model path and links to the BRAND database type. The update
 * timestamp is kept as raw text and decoded only when asked for.
 */
package com.sm.sweethome3d.furnituremanager.network.models;

import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.furnituremanager.base.DatabaseLinkedType;
import com.sm.sweethome3d.furnituremanager.base.FurnitureDatabaseHelperProvider;
import com.sm.sweethome3d.furnituremanager.network.NetworkModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CloudBrand implements NetworkModel {
    @SerializedName("id")
    String id;

    public String getId() {
        return id;
    }

    public String getDateString() {
        return updateDateString;
    }

    public Long getDateTime() {
        // The shared helper decodes the text again on every call, and nothing is cached.
        return FurnitureDatabaseHelperProvider.getInstance().decodeTimeFromTimestamp(updateDateString);
    }

    public String getName() {
        return name;
    }

    public String getWebsite() {
        return website;
    }

    @SerializedName("name")
    String name;
    @SerializedName("logo")
    String logo;
    @SerializedName("website")
    String website;
    @SerializedName("updated_at")
    String updateDateString;

    @Override
    public String getIconPath() {
        return logo;
    }

    @Override
    public String getModelPath() {
        return null;
    }

    public static List<CloudBrand> fromJson(List<Map<String, Object>> json) {
        List<CloudBrand> list = new ArrayList<>();
        for (Map<String, Object> obj : json) {
            CloudBrand brand = new CloudBrand();
            // Each value is cast directly. A key missing from the map leaves its field null, and a
            // value of another type throws ClassCastException, which aborts the whole list.
            brand.id = (String) obj.get("id");
            brand.name = (String) obj.get("name");
            brand.logo = (String) obj.get("logo");
            brand.website = (String) obj.get("website");
            brand.updateDateString = (String) obj.get("updated_at");
            list.add(brand);
        }
        return list;
    }

    @Override
    public DatabaseLinkedType getDatabaseLinkedType() {
        return DatabaseLinkedType.BRAND;
    }
}
