/*
 * Enumerates three kinds of item: category, subcategory and furniture, with no fields.
 */
package com.sm.sweethome3d.furnituremanager.base;

public enum WebAssetPlaceholder {

    CATEGORY,
    SUBCATEGORY,
    FURNITURE;
}
