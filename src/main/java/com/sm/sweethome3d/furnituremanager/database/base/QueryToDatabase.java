/*
 * Describes one read request that the DAOs turn into SQL: pagination, language, a get-all flag, a
 * list of string parameters and a QueryToDbType. Callers normally build it through the static
 * factories, each of which fixes the constructor and type for one kind of lookup. The DAOs branch
 * first on isGetAll, then on the public type field or isQueringTime, and the SQL builders read
 * getLimitOffset and the parameter getters. Any field a constructor does not set keeps its Java
 * default: pageSize and offset 0, queryExtraParam null, type EMPTY.
 */
package com.sm.sweethome3d.furnituremanager.database.base;

import com.ralranor.sweethome3d.model.FurnitureCategory;
import com.ralranor.sweethome3d.model.FurnitureSubCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to model the query to database that can get passed between layers
 */
public class QueryToDatabase {

    /**
     * Pagination variable for page size
     */
    int pageSize;

    /**
     * Pagination variable for page offset is current page
     */
    int offset;

    /**
     * Default language
     */
    String language;

    /**
     * Boolean to return a full list
     */
    boolean getAll = false;

    /**
     * If not getAll this extra param can be passed to query
     */
    List<String> queryExtraParam;

    /**
     * Extra param query type
     */
    public QueryToDbType type = QueryToDbType.EMPTY;

    /**
     * Constructor including pagination for multiple records queries
     * @param pageSize page size
     * @param offset page offset
     * @param language default language
     */
    public QueryToDatabase(int pageSize, int offset, String language) {
        // Pagination-only form. The type stays EMPTY and queryExtraParam stays null, so
        // getQueryExtraParam must not be called on it.
        this.pageSize = pageSize;
        this.offset = offset;
        this.language = language;
    }

    /**
     * Get-all form with no pagination. pageSize and offset stay 0, so getLimitOffset would yield
     * limit 0 offset 0.
     */
    public QueryToDatabase(boolean isGetAll, String language) {
        this.getAll = isGetAll;
        this.language = language;
    }

    /**
     * Wraps the single param in a new one-element list. Unlike the next constructor, the type
     * stays EMPTY.
     */
    public QueryToDatabase(int pageSize, int offset, String language, String param) {
        this.pageSize = pageSize;
        this.offset = offset;
        this.language = language;
        this.queryExtraParam = new ArrayList<>();
        queryExtraParam.add(param);
    }

    public QueryToDatabase(int pageSize, int offset, String language, String param, QueryToDbType queryType) {
        this.pageSize = pageSize;
        this.offset = offset;
        this.language = language;
        this.queryExtraParam = new ArrayList<>();
        queryExtraParam.add(param);
        this.type = queryType;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up in this
     * query.
     */
    public QueryToDatabase(int pageSize, int offset, String language, List<String> params, QueryToDbType queryType) {
        this.type = queryType;
        this.language = language;
        this.queryExtraParam = params;
        this.pageSize = pageSize;
        this.offset = offset;
    }

    /**
     * Get-all form that also carries a type. In the DAOs shown, isGetAll is checked before type,
     * so the get-all branch wins.
     */
    public QueryToDatabase(boolean isGetAll, String language, QueryToDbType queryType) {
        this.getAll = isGetAll;
        this.language = language;
        this.type = queryType;
    }

    /**
     * Type-only form with no params and no pagination, used for scalar lookups such as
     * last-updated timestamps.
     */
    public QueryToDatabase(QueryToDbType type, String language) {
        this.type = type;
        this.language = language;
    }

    /**
     * Single-record form. Pagination is pinned to pageSize 1 and offset 0, so getLimitOffset gives
     * limit 1 offset 0.
     */
    public QueryToDatabase(QueryToDbType type, String language, String param) {
        this.type = type;
        this.language = language;
        this.queryExtraParam = new ArrayList<>();
        queryExtraParam.add(param);
        this.pageSize = 1;
        this.offset = 0;
    }

    //ALL

    /**
     * Creating a query to get the last updated item
     * @param lang default language
     * @return query
     */
    public static QueryToDatabase lastUpdatedItem (String lang) {
        return new QueryToDatabase(QueryToDbType.LAST_UPDATED_ITEM, lang);
    }

    /**
     * Creating a query to get all the category
     * @param lang default language
     * @return query
     */
    public static QueryToDatabase allCategories(String lang) {
        // Built without a type, so the type is EMPTY and only the get-all flag tells a DAO what to
        // do. brandsByName builds exactly the same query.
        return new QueryToDatabase(true, lang);
    }

    // LIST QUERY

    /**
     * Creating a query to get all categories
     * @param lang default language
     * @param pageSize page size
     * @param offset page offset
     * @return query
     */
    public static QueryToDatabase categoryByName(int pageSize, int offset, String lang) {
        return new QueryToDatabase(pageSize, offset, lang);
    }

    /**
     * Crating a query to get all the sub-category
     * @param pageSize page size
     * @param offset page offset
     * @param lang default language
     * @param categoryId category id of subcategory
     * @return query
     */
    public static QueryToDatabase subCategoryByName (int pageSize, int offset, String lang, String categoryId) {
        // The category id is the single extra param, while the type stays EMPTY.
        return new QueryToDatabase(pageSize, offset, lang, categoryId);
    }

    /**
     * Create a query to get all furniture by name
     * @param pageSize page size
     * @param offset page offset
     * @param lang default language
     * @return query
     */
    public static QueryToDatabase furnitureByName (int pageSize, int offset, String lang) {
        // Carries an empty extra param so that the param list is never null for this query.
        return new QueryToDatabase(pageSize, offset, lang, "", QueryToDbType.FURNITURE_BY_NAME);
    }

    /**
     * Create a query to get furniture by matching category
     * @param pageSize page size
     * @param offset page offset
     * @param lang default language
     * @param categoryId category id
     * @return query
     */
    public static QueryToDatabase furnitureByCategory (int pageSize, int offset, String lang, String categoryId) {
        return new QueryToDatabase(pageSize, offset, lang, categoryId, QueryToDbType.FURNITURE_BY_CATEGORY);
    }

    /**
     * Create a query to get all furniture by matching sub-category
     * @param pageSize page size
     * @param offset page offset
     * @param lang default language
     * @param subCategoryId subcategory id
     * @return query
     */
    public static QueryToDatabase furnitureBySubCategory (int pageSize, int offset, String lang, String subCategoryId) {
        return new QueryToDatabase(pageSize, offset, lang, subCategoryId, QueryToDbType.FURNITURE_BY_SUBCATEGORY);
    }

    /**
     * Create a query to get all furniture matching text
     * @param pageSize page size
     * @param offset page offset
     * @param lang default language
     * @param filter searched text
     * @return query
     */
    public static QueryToDatabase furnitureByText (int pageSize, int offset, String lang, String filter) {
        return new QueryToDatabase(pageSize, offset, lang, filter, QueryToDbType.FURNITURE_BY_SEARCH_TERM);
    }

    /**
     * Create a query to get all furniture matching filter in category
     * @param pageSize page size
     * @param offset page offset
     * @param lang default language
     * @param filter searched term
     * @param category category of search
     * @return query
     */
    public static QueryToDatabase furnitureByText (int pageSize, int offset, String lang, String filter, FurnitureCategory category) {
        // Parameter order matters: index 0 is the filter and index 1 the category web id.
        // getQueryExtraParam therefore returns only the filter.
        List<String> paramList = new ArrayList<>();
        paramList.add(filter);
        paramList.add(category.getWebId());

        return new QueryToDatabase(pageSize, offset, lang, paramList, QueryToDbType.FURNITURE_BY_SEARCH_TERM_AND_CATEGORY);
    }

    /**
     * Create a query to get all furniture matching filter in subcategory
     * @param pageSize page size
     * @param offset page offset
     * @param lang default language
     * @param filter searched term
     * @param category subcategory of search
     * @return query
     */
    public static QueryToDatabase furnitureByText (int pageSize, int offset, String lang, String filter, FurnitureSubCategory category) {
        // Same layout as the category overload, with the subcategory web id at index 1 and the
        // subcategory type.
        List<String> paramList = new ArrayList<>();
        paramList.add(filter);
        paramList.add(category.getWebId());

        return new QueryToDatabase(pageSize, offset, lang, paramList, QueryToDbType.FURNITURE_BY_SEARCH_TERM_AND_SUBCATEGORY);
    }

    /**
     * Create a query to get the last updates timestamp
     * @param lang default language
     * @return query
     */
    public static QueryToDatabase lastUpdatedItemTimestamp(String lang) {
        return new QueryToDatabase(QueryToDbType.LAST_UPDATED_ITEM_TIMESTAMP, lang);
    }

    /**
     * Create a query to get all the latest items starting from the time passed
     * @param pageSize page size
     * @param offset page offset
     * @param lang default language
     * @param timeUpdated starting time
     * @return query
     */
    public static QueryToDatabase recordUpdatedAfter(int pageSize, int offset, String lang, long timeUpdated) {
        // The timestamp travels as its decimal string, because params are held as strings; for
        // example, 12345 becomes "12345".
        return new QueryToDatabase(pageSize, offset, lang, String.valueOf(timeUpdated), QueryToDbType.RECORDS_UPDATED_RECENTLY);
    }

    /**
     * Create a query to find a furniture by id
     * @param id id to search for
     * @param lang default language
     * @return query
     */
    public static QueryToDatabase findFurniture(String id, String lang) {
        // Single-record lookup with the id as the only param. findCategoryById builds an identical
        // query, so the DAO it is sent to decides which table is searched.
        return new QueryToDatabase(QueryToDbType.SINGLE_RECORD_QUERY, lang, id);
    }

    /**
     * Create a query to find a category searching by name
     * @param lang default language
     * @param name categories name to search
     * @return query
     */
    public static QueryToDatabase categoryMatchingName (String lang, String name) {
        // Same shape as the id lookup, but the SINGLE_RECORD_QUERY_BY_NAME type makes CategoryDao
        // use its by-name where clause.
        return new QueryToDatabase(QueryToDbType.SINGLE_RECORD_QUERY_BY_NAME, lang, name);
    }

    public static QueryToDatabase subcategoryAll( String lang, String catId) {
        // The category id is the only param, read back through getQueryExtraParam.
        return new QueryToDatabase(QueryToDbType.SUBCATEGORY_ALL_FOR_CATEGORY, lang, catId);
    }

    public static QueryToDatabase allTags(String lang) {
        // Sets the get-all flag plus the ALL_NON_USER_TAGS type. A DAO that checks isGetAll first
        // sees only the flag.
        return new QueryToDatabase(true, lang, QueryToDbType.ALL_NON_USER_TAGS);
    }

    /**
     * Count queries use pageSize and offset 0 and pass the tag list itself as the params.
     * isQueringFurnitureCount recognises all three count types.
     */
    public static QueryToDatabase queryCount(String lang, FurnitureSubCategory subCategory, List<String> tags) {
        return new QueryToDatabase(0, 0, lang, tags, QueryToDbType.COUNT_FURNITURE_FOR_SUBCATEGORY);
    }

    public static QueryToDatabase queryCount(String lang, FurnitureCategory category, List<String> tags) {
        return new QueryToDatabase(0, 0, lang, tags, QueryToDbType.COUNT_FURNITURE_FOR_CATEGORY);
    }

    public static QueryToDatabase queryCount(String lang, List<String> tags) {
        return new QueryToDatabase(0, 0, lang, tags, QueryToDbType.COUNT_FURNITURE_FOR_SEARCH_TERM);
    }

    public static QueryToDatabase allUserFurniture(String lang) {
        return new QueryToDatabase(true, lang, QueryToDbType.ALL_USER_DATA);
    }

    public static QueryToDatabase findCategoryById(String categoryId, String lang) {
        return new QueryToDatabase(QueryToDbType.SINGLE_RECORD_QUERY, lang, categoryId);
    }

    public static QueryToDatabase brandsByName(String lang) {
        return new QueryToDatabase(true, lang);
    }

    /**
     * Same type as furnitureByName, but with the get-all flag set and no params, so
     * getQueryExtraParam must not be called on it.
     */
    public static QueryToDatabase getAllFurniture(String lang) {
        return new QueryToDatabase(true, lang, QueryToDbType.FURNITURE_BY_NAME);
    }

    /**
     * Method to check if the query is returning max time of data
     * @return true if yes
     */
    public boolean isQueringTime () {
        // The DAOs use this to switch from row parsing to a single-value response read from the
        // first result row.
        return this.type == QueryToDbType.LAST_UPDATED_ITEM || this.type == QueryToDbType.LAST_UPDATED_ITEM_TIMESTAMP;
    }

    public boolean isQueringFurnitureCount() {
        return type == QueryToDbType.COUNT_FURNITURE_FOR_SUBCATEGORY ||
                type == QueryToDbType.COUNT_FURNITURE_FOR_CATEGORY ||
                type == QueryToDbType.COUNT_FURNITURE_FOR_SEARCH_TERM;
    }

    /**
     * Returning string to add as end of the sql query
     * @return sql query end
     */
    public String getLimitOffset() {
        // Builds the SQL tail from the raw fields; for example, pageSize 20 and offset 40 give
        // limit 20 offset 40. The offset is used as given, so SQL skips that many rows, not pages.
        return "limit " + pageSize + " offset " + offset;
    }

    /**
     * Gets the default language
     * @return default language
     */
    public String getLanguage () {
        return language;
    }

    /**
     * Gets if query is getting all
     * @return query is getting all
     */
    public boolean isGetAll () {
        return getAll;
    }

    /**
     * Gets extra param for searching query
     * @return extra param for query
     */
    public String getQueryExtraParam () {
        // Returns only the first param. It throws if the list is null or empty, as the list is for
        // get-all and pagination-only queries.
        return this.queryExtraParam.get(0);
    }

    /**
     * Gets all the extra param for searching query
     * @return all the extra params
     */
    public List<String> getAllQueryExtraParam () {
        // Returns the stored list itself, or null when no constructor set it.
        return this.queryExtraParam;
    }

    /**
     * returns the query type
     * @return query type
     */
    public QueryToDbType getQueryType () {
        return type;
    }

}
