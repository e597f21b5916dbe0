/*
 * Builds SQL text for the furniture tables: create statements for furniture, furniture_name, the
 * tag and brand link tables, their indexes and a delete trigger, REPLACE statements whose column
 * parts come from the model classes, and select, count and delete statements. The where-clause
 * methods return fragments that begin with a space and are meant to be passed to queryFurniture as
 * extraWhereClause. The selects join furniture with furniture_name, furniture_to_tags, tag,
 * tag_name and furniture_to_brand, so all of those tables must exist before they run. Text values
 * from QueryToDatabase go through quoted and time values through numeric, while the nameColumn and
 * tagColumn arguments are spliced in unchanged.
 */
package com.sm.sweethome3d.furnituremanager.database.sql;

import com.sm.sweethome3d.furnituremanager.database.base.QueryToDatabase;
import com.sm.sweethome3d.furnituremanager.database.base.QueryToDbType;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseFurniture;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseFurnitureName;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseFurnitureToBrand;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseFurnitureToTags;

public class FurnitureSql {

    /**
     * Each index name is used with create index if not exists, which matches by name, so renaming
     * one on an existing database adds a second index and leaves the old one in place.
     */
    public static String indexOnNameTable = "idx_furniture_name";

    public static String indexOnUpdatedTime = "idx_furniture_updatedTime";

    public static String indexOnCategoryAndHidden = "idx_furniture_cat_hidden";

    public static String indexOnSubcategoryAndHidden = "idx_furniture_subcat_hidden";

    // Doubles embedded quotes so a value cannot end the surrounding string literal.
    private static String quoted(Object value){
        // String.valueOf turns a null value into the text null instead of failing; for example a"b
        // becomes a""b before it is wrapped in quotes.
        return String.valueOf(value).replace("\"", "\"\"");
    }

    // Accepts only a numeric value for comparison with a time column.
    private static String numeric(Object value){
        // BigDecimal throws NumberFormatException for any text that is not a number, including
        // null, so a bad parameter fails before a query is built; toPlainString writes 1.7E12 as
        // 1700000000000 so the SQL gets plain digits.
        return new java.math.BigDecimal(String.valueOf(value).trim()).toPlainString();
    }

    /**
     * replace into deletes any row that conflicts on a unique key and then inserts the new one, so
     * writing the same ids again overwrites the rows instead of failing.
     */
    public static String replaceFurnitureToTagsCommand(){
        return "replace into furniture_to_tags " + DatabaseFurnitureToTags.insertCommand();
    }

    public static String replaceFurnitureToBrandCommand(){
        return "replace into furniture_to_brand " + DatabaseFurnitureToBrand.insertCommand();
    }

    public static String replaceFurnitureCommand(){
        return "replace into furniture " + DatabaseFurniture.insertCommand();
    }

    public static String replaceFurnitureNameCommand(){
        return "replace into furniture_name " + DatabaseFurnitureName.insertCommand();
    }

    public static String createTableIfNotExists(){
        return "create table if not exists furniture " + DatabaseFurniture.CREATE_COMMAND;
    }

    /**
     * Builds the create statement for the furniture_name table.
     */
    public static String createNameTableIfNotExists(){
        return "create table if not exists furniture_name " + DatabaseFurnitureName.CREATE_COMMAND;
    }

    /**
     * Builds the index on the furniture update-time column.
     */
    public static String createIndexOnTimeIfNotExists(){
        // No space follows ON furniture, so the fragment from updateTimeForIndex has to start with
        // its own separator or opening parenthesis; the other index builders below have the same
        // shape.
        return "create index if not exists " + indexOnUpdatedTime + " ON furniture" + DatabaseFurniture.updateTimeForIndex();
    }

    public static String createIndexOnCategoryAndHiddenIfNotExists(){
        return "create index if not exists " + indexOnCategoryAndHidden + " ON " +
                "furniture" + DatabaseFurniture.indexOnCategoryAndHiddenIndex();
    }

    public static String createIndexOnSubcategoryAndHiddenIfNotExists(){
        return "create index if not exists " + indexOnSubcategoryAndHidden + " ON " +
                "furniture" + DatabaseFurniture.indexOnSubcategoryAndHiddenIndex();
    }

    public static String createIndexOnTableNameIfNotExists(){
        return "create index if not exists " + indexOnNameTable + " ON furniture_name" +
                DatabaseFurnitureName.columnsForIndex();
    }

    public static String createTableFurnitureToTagsIfNotExists(){
        // The composite primary key stores each furniture and tag pair once, so replacing the same
        // pair again leaves one row.
        return "create table if not exists furniture_to_tags (furniture_id string, tag_id string, primary key(furniture_id, tag_id))";
    }

    public static String createTableFurnitureToBrandsIfNotExists(){
        return "create table if not exists furniture_to_brand " + DatabaseFurnitureToBrand.CREATE_COMMAND;
    }

    /**
     * After any furniture row is deleted, its furniture_name row with the same id is deleted too,
     * which covers deleteRecords and deleteSingleRecord.
     */
    public static String createTriggerOnDelete(){
        return "CREATE TRIGGER if not exists delete_furniture_name " +
                "AFTER DELETE ON furniture" +
                " BEGIN DELETE from furniture_name WHERE furniture_name.id = old.id;" +
                " END;";
    }

    public static String whereClauseByCategory(QueryToDatabase query){
        // hiddenFromCloud = 0 keeps hidden rows out of the category listing, as the subcategory
        // and search filters below also do.
        return " WHERE furniture.categoryID = " + "\"" + quoted(query.getQueryExtraParam()) + "\"" +
                " AND furniture.hiddenFromCloud = 0";
    }

    public static String whereClauseBySubcategory(QueryToDatabase query){
        return " WHERE furniture.subcategoryID = " + "\"" + quoted(query.getQueryExtraParam()) + "\"" +
                " AND furniture.hiddenFromCloud = 0";
    }

    /**
     * The tagColumn argument is inserted as an SQL expression and is not quoted, so callers must
     * pass a column or expression.
     */
    public static String whereClauseBySearchTerm(QueryToDatabase query, String tagColumn){
        String categoryOrSubcategoryId = "";
        // A list of exactly two extra params scopes the search to a category or subcategory, with
        // the id in element 1 and the term from getQueryExtraParam; any other size gives the
        // unscoped search.
        if(query.getAllQueryExtraParam().size() == 2){
            categoryOrSubcategoryId = query.getAllQueryExtraParam().get(1);
            // Only FURNITURE_BY_SEARCH_TERM_AND_CATEGORY filters on categoryID; every other query
            // type falls to the subcategoryID branch. Example: term oak and id c1 give WHERE
            // furniture.categoryID = "c1" AND (nameTrans LIKE "%oak%" OR tagColumn LIKE "%oak%")
            // AND furniture.hiddenFromCloud = 0.
            if(query.getQueryType() == QueryToDbType.FURNITURE_BY_SEARCH_TERM_AND_CATEGORY){
                return " WHERE furniture.categoryID = " + "\"" + quoted(categoryOrSubcategoryId) + "\"" +
                        " AND (nameTrans LIKE " + "\"%" + quoted(query.getQueryExtraParam()) + "%\" OR " + tagColumn +
                        " LIKE \"%" + quoted(query.getQueryExtraParam()) + "%\") AND furniture.hiddenFromCloud = 0";
            }else{
                return " WHERE furniture.subcategoryID = " + "\"" + quoted(categoryOrSubcategoryId) + "\"" +
                        " AND (nameTrans LIKE " + "\"%" + quoted(query.getQueryExtraParam()) + "%\" OR " + tagColumn +
                        " LIKE \"%" + quoted(query.getQueryExtraParam()) + "%\") AND furniture.hiddenFromCloud = 0";
            }
        }else{
            // nameTrans is the alias that queryFurniture gives the name column, so these clauses
            // only resolve inside that select.
            return " WHERE (nameTrans LIKE " + "\"%" + quoted(query.getQueryExtraParam()) + "%\" OR " + tagColumn +
                    " LIKE \"%" + quoted(query.getQueryExtraParam()) + "%\") AND furniture.hiddenFromCloud = 0";
        }
    }

    //custom furniture records
    public static String deleteRecords(){
        // Only user-added furniture is deleted; the trigger then removes the matching name rows.
        return "delete from furniture WHERE furniture.userFurniture = 1";
    }

    public static String whereRecordsUpdatedRecently(QueryToDatabase query){
        // The comparison is strict, so with a parameter of 1000 a row stamped 1000 is skipped and
        // one stamped 1001 is returned.
        return " WHERE furniture.updated_time_mills > " + numeric(query.getQueryExtraParam());
    }

    public static String whereSingleRecordsQuery(QueryToDatabase query){
        return " WHERE furniture.id = \"" + quoted(query.getQueryExtraParam()) + "\"";
    }

    public static String queringTime(boolean getAllFurnitureForTime) {
        // Returns every furniture row whose updated_time_mills equals the maximum, so rows that
        // tie are all returned; with the flag false the maximum is taken over rows with
        // userFurniture = 0 only, and the LIMIT 1 applies inside the subquery.
        return "SELECT furniture.* FROM furniture WHERE " +
                "furniture.updated_time_mills = (SELECT MAX(" +
                "furniture.updated_time_mills) FROM furniture" + (getAllFurnitureForTime ? " LIMIT 1)" :
                " WHERE furniture.userFurniture=0 " + " LIMIT 1)");
    }

    public static String queryFurniture(String nameColumn, String tagColumn, String extraWhereClause, QueryToDatabase queryToDatabase) {
        // The inner join drops furniture without a furniture_name row, while the left joins keep
        // furniture with no tags or brand. GROUP BY furniture.id folds the tag rows into one
        // comma-joined allTags value per item, and rows are sorted by orderIndex and then by
        // translated name before getLimitOffset is applied.
        return "SELECT furniture.*," + nameColumn + " AS nameTrans," +

                "GROUP_CONCAT(" + tagColumn + ") AS " +
                "allTags, furniture_to_brand.* FROM furniture JOIN furniture_name" +
                " ON furniture.id = furniture_name.id" +
                " LEFT JOIN furniture_to_tags ON furniture.id = furniture_to_tags.furniture_id" +

                " LEFT JOIN tag ON tag.id = " +
                "furniture_to_tags.tag_id LEFT JOIN tag_name" +
                " ON tag_name.id = tag.id" +
                " LEFT JOIN furniture_to_brand ON furniture.id" +
                " = furniture_to_brand.id_furniture" + extraWhereClause +
                " GROUP BY furniture.id ORDER BY " +
                "furniture.orderIndex, nameTrans " + queryToDatabase.getLimitOffset();
    }

    public static String queryFurnitureCount(String nameColumn, String tagColumn, QueryToDatabase queryToDatabase) {
        // Query types other than the three counted below keep this empty select, so the wrapped
        // count is 0.
        String query = "SELECT 1 LIMIT 0";
        switch (queryToDatabase.getQueryType()){
            case COUNT_FURNITURE_FOR_CATEGORY:
                // Element 0 is the category id and element 1 the search term; one param or an
                // empty term counts the plain category rows. An empty param list makes get(0)
                // throw.
                if (queryToDatabase.getAllQueryExtraParam().size() == 1 || queryToDatabase.getAllQueryExtraParam().get(1).isEmpty()) {
                    query = "SELECT furniture.id from furniture WHERE " +
                            "furniture.categoryID = \"" +
                            quoted(queryToDatabase.getAllQueryExtraParam().get(0)) + "\"" + " AND furniture.hiddenFromCloud = 0"
                    ;
                } else {
                    // This repeats the joins of queryFurniture so that nameTrans and the tag
                    // column exist for the LIKE test, and GROUP BY gives one row per furniture so
                    // the outer count counts items rather than tag rows.
                    query = "SELECT furniture.id," + nameColumn + " AS " +
                            "nameTrans,GROUP_CONCAT(" + tagColumn + ") AS " +
                            "allTags, furniture_to_brand.* from furniture JOIN " +
                            "furniture_name ON furniture.id = " +
                            "furniture_name.id LEFT JOIN " +
                            "furniture_to_tags ON " +
                            "furniture.id = furniture_to_tags." +
                            "furniture_id LEFT JOIN tag ON tag." +
                            "id = furniture_to_tags.tag_id" +
                            " LEFT JOIN tag_name ON tag_name." +
                            "id = tag.id" +
                            " LEFT JOIN furniture_to_brand ON " +
                            "furniture.id = furniture_to_brand." +
                            "id_furniture" +
                            " WHERE " +
                            "furniture.categoryID = " +
                            "\"" + quoted(queryToDatabase.getAllQueryExtraParam().get(0)) + "\" AND (" +
                            "nameTrans LIKE " + "\"%" + quoted(queryToDatabase.getAllQueryExtraParam().get(1)) + "%\"" + " OR " +
                            tagColumn + " LIKE \"%" + quoted(queryToDatabase.getAllQueryExtraParam().get(1)) + "%\") AND " +
                            "furniture.hiddenFromCloud = 0" + " GROUP BY " +
                            "furniture.id";
                }
                break;
            case COUNT_FURNITURE_FOR_SUBCATEGORY:
                if (queryToDatabase.getAllQueryExtraParam().size() == 1 || queryToDatabase.getAllQueryExtraParam().get(1).isEmpty()) {
                    query = "SELECT furniture.id from furniture WHERE " +
                            "furniture.subcategoryID = \"" +
                            quoted(queryToDatabase.getAllQueryExtraParam().get(0)) + "\"" + " AND furniture.hiddenFromCloud = 0"
                    ;
                } else {
                    query = "SELECT furniture.id," + nameColumn + " AS " +
                            "nameTrans,GROUP_CONCAT(" + tagColumn + ") AS " +
                            "allTags, furniture_to_brand.* from furniture JOIN " +
                            "furniture_name ON furniture.id = " +
                            "furniture_name.id LEFT JOIN " +
                            "furniture_to_tags ON " +
                            "furniture.id = furniture_to_tags." +
                            "furniture_id LEFT JOIN tag ON tag." +
                            "id = furniture_to_tags.tag_id" +
                            " LEFT JOIN tag_name ON tag_name." +
                            "id = tag.id" +
                            " LEFT JOIN furniture_to_brand ON " +
                            "furniture.id = furniture_to_brand." +
                            "id_furniture" +
                            " WHERE " +
                            "furniture.subcategoryID = " +
                            "\"" + quoted(queryToDatabase.getAllQueryExtraParam().get(0)) + "\" AND (" +
                            "nameTrans LIKE " + "\"%" + quoted(queryToDatabase.getAllQueryExtraParam().get(1)) + "%\"" + " OR " +
                            tagColumn + " LIKE \"%" + quoted(queryToDatabase.getAllQueryExtraParam().get(1)) + "%\") AND " +
                            "furniture.hiddenFromCloud = 0" + " GROUP BY " +
                            "furniture.id";
                }
                break;
            case COUNT_FURNITURE_FOR_SEARCH_TERM:
                // Here element 0 is the search term; an empty term counts every visible furniture
                // row.
                if (queryToDatabase.getAllQueryExtraParam().get(0).isEmpty()) {
                    query = "SELECT furniture.id from furniture where furniture.hiddenFromCloud = 0";
                } else {
                    String term = queryToDatabase.getAllQueryExtraParam().get(0);
                    // The count is capped by term length: up to 3 characters gives 200, 4 to 7
                    // gives 300, and longer terms 400; for example sofa, with 4 characters, gives
                    // LIMIT 300.
                    int size = 400;
                    if(term.length() <= 3){
                        size = 200;
                    }else if(term.length() <= 7){
                        size = 300;
                    }

                    query = "SELECT furniture.id," + nameColumn + " AS " +
                            "nameTrans,GROUP_CONCAT(" + tagColumn + ") AS " +
                            "allTags, furniture_to_brand.* from furniture JOIN " +
                            "furniture_name ON furniture.id = " +
                            "furniture_name.id LEFT JOIN " +
                            "furniture_to_tags ON " +
                            "furniture.id = furniture_to_tags." +
                            "furniture_id LEFT JOIN tag ON tag." +
                            "id = furniture_to_tags.tag_id" +
                            " LEFT JOIN tag_name ON tag_name." +
                            "id = tag.id" +
                            " LEFT JOIN furniture_to_brand ON " +
                            "furniture.id = furniture_to_brand." +
                            "id_furniture" +
                            " WHERE " +
                            "(nameTrans LIKE " + "\"%" + quoted(queryToDatabase.getAllQueryExtraParam().get(0)) + "%\"" + " OR " +
                            tagColumn + " LIKE \"%" + quoted(queryToDatabase.getAllQueryExtraParam().get(0)) + "%\") AND " +
                            "furniture.hiddenFromCloud = 0" + " GROUP BY " +
                            "furniture.id LIMIT " + size;
                }
                break;
        }
        // Wrapping the chosen select returns a single row whose COUNT(*) is the number of rows
        // that select yields.
        return "SELECT COUNT(*) FROM (" + query + " ) AS subquery";
    }

    public static String allUserFurniture(String nameColumn, String tagColumn, boolean filterUserFurnitureOnly) {
        String clause = "";
        // With the flag false no WHERE is added, so hidden rows are included, and no limit or
        // offset is applied in either case.
        if(filterUserFurnitureOnly){
            clause = " WHERE furniture.userFurniture = 1";
        }
        return "SELECT furniture.*," + nameColumn + " AS nameTrans," +
                "GROUP_CONCAT(" + tagColumn + ") AS " +
                "allTags" +
                ", furniture_to_brand.* FROM furniture JOIN furniture_name ON " +
                "furniture.id = furniture_name.id" +
                " LEFT JOIN furniture_to_tags ON furniture." +
                "id = furniture_to_tags.furniture_id" +

                " LEFT JOIN tag ON tag.id = " +
                "furniture_to_tags.tag_id LEFT JOIN tag_name" +
                " ON tag_name.id = tag.id" +

                " LEFT JOIN furniture_to_brand ON furniture." +
                "id = " +
                "furniture_to_brand.id_furniture" +

                clause + " GROUP BY furniture." +
                "id ORDER BY furniture.orderIndex" +
                ", nameTrans ";
    }

    public static String deleteSingleRecord(String id) {
        // The trigger on furniture also removes this id's furniture_name row.
        return "delete from furniture WHERE furniture." +
                "id = \"" + quoted(id) + "\"";
    }
}
