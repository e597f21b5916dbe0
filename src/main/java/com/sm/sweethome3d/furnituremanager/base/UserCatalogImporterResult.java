/*
 * Carries the furniture list and the tag list produced by one parse. Both start as empty lists, so
 * the getters return empty lists rather than null before setUpFields replaces them.
 */
package com.sm.sweethome3d.furnituremanager.base;

import com.sm.sweethome3d.furnituremanager.network.models.CloudFurniture;
import com.sm.sweethome3d.furnituremanager.network.models.CloudTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Container for furnitures and tags upon successful parsing.
 */
public class UserCatalogImporterResult {

    /**
     * Collections.emptyList is immutable, so adding to these lists before setUpFields throws
     * UnsupportedOperationException.
     */
    List<CloudFurniture> furnitures = Collections.emptyList();
    List<CloudTag> tags = Collections.emptyList();

    public UserCatalogImporterResult() {

    }

    public void setUpFields(List<CloudFurniture> furnitures, List<CloudTag> tags) {
        this.furnitures = furnitures;
        this.tags = tags;
    }

    public List<CloudFurniture> getFurnitureList() {
        return this.furnitures;
    }

    public List<CloudTag> getTagsList() {
        return this.tags;
    }
}
