/*
 * Holds the brand list of a JSON reply, bound to the "brands" key through Gson's SerializedName.
 * parseJson passes the text to the shared database helper singleton, which builds the instance.
 */
package com.sm.sweethome3d.furnituremanager.network;

import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.furnituremanager.base.FurnitureDatabaseHelperProvider;
import com.sm.sweethome3d.furnituremanager.network.models.CloudBrand;

import java.util.List;

public class BrandsResponse {
    @SerializedName("brands")
    List<CloudBrand> brands;

    public List<CloudBrand> getBrands() {
        return brands;
    }

    public static BrandsResponse parseJson(String json) {
        // An empty string returns null at once, without calling the helper.
        if (json.isEmpty()) {
            return null;
        }

        try {
            return FurnitureDatabaseHelperProvider.getInstance().parseBrandsResponse(json);
        } catch (Exception e) {
            // Any exception from the helper is printed and becomes a null result, so callers must
            // check for null.
            e.printStackTrace();
        }
        return null;
    }
}
