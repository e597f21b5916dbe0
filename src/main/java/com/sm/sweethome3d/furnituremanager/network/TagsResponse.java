/*
 * Holds the tag list of a JSON reply, bound to the "tags" key through Gson's SerializedName.
 * parseJson passes the text to the shared database helper singleton, which builds the instance.
 */
package com.sm.sweethome3d.furnituremanager.network;

import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.furnituremanager.base.FurnitureDatabaseHelperProvider;
import com.sm.sweethome3d.furnituremanager.network.models.CloudTag;

import java.util.List;

public class TagsResponse {
    @SerializedName("tags")
    List<CloudTag> tags;

    public List<CloudTag> getTags() {
        return tags;
    }

    public static TagsResponse parseJson(String json) {
        // An empty string returns null at once, without calling the helper.
        if (json.isEmpty()) {
            return null;
        }

        try {
            return FurnitureDatabaseHelperProvider.getInstance().parseTagsResponse(json);
        } catch (Exception e) {
            // Any exception from the helper is printed and becomes a null result, so callers must
            // check for null.
            e.printStackTrace();
        }
        return null;
    }
}
