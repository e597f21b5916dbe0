package com.sm.sweethome3d.furnituremanager.database.base;

/**
 * Enum to specify which type query it is
 */
public enum QueryToDbType {
    /**
     * When used to search category/furniture or any other model
     */
    EMPTY,
    /**
     * When used to search for furniture by name with extra fields
     */
    FURNITURE_BY_NAME,
    /**
     * When used to search for furniture by category name with extra fields
     */
    FURNITURE_BY_CATEGORY,
    /**
     * When used to search for furniture by subCategory name with extra fields
     */
    FURNITURE_BY_SUBCATEGORY,
    /**
     * When used to search for furniture matching search term
     */
    FURNITURE_BY_SEARCH_TERM,
    /**
     * When used to search for furniture inside matching search term and category
     */
    FURNITURE_BY_SEARCH_TERM_AND_CATEGORY,
    /**
     * When used to search for furniture inside matching search term and subcategory
     */
    FURNITURE_BY_SEARCH_TERM_AND_SUBCATEGORY,
    /**
     * When used to search for category/furniture that contains timestamp
     */
    LAST_UPDATED_ITEM,
    /**
     * When used to search for max timestamp in table category/furniture
     */
    LAST_UPDATED_ITEM_TIMESTAMP,
    /**
     * Query to return all items inserted to database after timestamp passed
     */
    RECORDS_UPDATED_RECENTLY,
    /**
     * Query to return all items based by id
     */
    SINGLE_RECORD_QUERY,
    /**
     * Query to return all items based by name
     */
    SINGLE_RECORD_QUERY_BY_NAME,
    /**
     * Query to return all subCat for category ID
     */
    SUBCATEGORY_ALL_FOR_CATEGORY,
    /**
     * Query to return all non user tags
     */
    ALL_NON_USER_TAGS,
    /**
     * Query all number of furniture in sub category for search term
     */
    COUNT_FURNITURE_FOR_SUBCATEGORY,
    /**
     * Query all number of furniture in category for search term
     */
    COUNT_FURNITURE_FOR_CATEGORY,
    /**
     * Query all number of furniture for search term
     */
    COUNT_FURNITURE_FOR_SEARCH_TERM,
    /**
     * Query all user furniture
     */
    ALL_USER_DATA
}
