/*
 * Names the five kinds of catalog data that a query can target.
 */
package com.sm.sweethome3d.furnituremanager.network;

public enum QueryType {
    CATEGORIES, SUBCATEGORIES, TAGS, FURNITURES, BRANDS
}
