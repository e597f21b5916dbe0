/*
 * Holds the furniture model list of a JSON reply, bound to the "models" key through Gson's
 * SerializedName. parseJson passes the text to the shared database helper singleton, which builds
 * the instance.
 */
package com.sm.sweethome3d.furnituremanager.network;

import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.furnituremanager.base.FurnitureDatabaseHelperProvider;
import com.sm.sweethome3d.furnituremanager.network.models.CloudFurniture;

import java.util.List;

public class ModelResponse {
    @SerializedName("models")
    List<CloudFurniture> models;

    public List<CloudFurniture> getModels() {
        return models;
    }

    public static ModelResponse parseJson(String json) {
        // An empty string returns null at once, without calling the helper.
        if (json.isEmpty()) {
            return null;
        }

        try {
            return FurnitureDatabaseHelperProvider.getInstance().parseModelResponse(json);
        } catch (Exception e) {
            // Any exception from the helper is printed and becomes a null result, so callers must
            // check for null.
            e.printStackTrace();
        }
        return null;
    }
}
