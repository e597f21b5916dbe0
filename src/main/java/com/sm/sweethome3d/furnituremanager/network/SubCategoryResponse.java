/*
 * Holds the subcategory list of a JSON reply, bound to the lowercase "subcategories" key through
 * Gson's SerializedName, though the getter is spelled getSubCategories. parseJson passes the text
 * to the shared database helper singleton.
 */
package com.sm.sweethome3d.furnituremanager.network;

import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.furnituremanager.base.FurnitureDatabaseHelperProvider;
import com.sm.sweethome3d.furnituremanager.network.models.CloudSubCategory;

import java.util.List;

public class SubCategoryResponse {
    @SerializedName("subcategories")
    List<CloudSubCategory> subcategories;

    public List<CloudSubCategory> getSubCategories() {
        return subcategories;
    }

    public static SubCategoryResponse parseJson(String json) {
        // An empty string returns null at once, without calling the helper.
        if (json.isEmpty()) {
            return null;
        }

        try {
            return FurnitureDatabaseHelperProvider.getInstance().parseSubCategoryResponse(json);
        } catch (Exception e) {
            // Any exception from the helper is printed and becomes a null result, so callers must
            // check for null.
            e.printStackTrace();
        }
        return null;
    }
}
