/*
 * Builds SQL text for the subcategory and subcategory_name tables: create, index, trigger and
 * REPLACE statements, a latest-update query, and listing queries that join each subcategory to its
 * name row. Text values from QueryToDatabase are wrapped in single quotes after quoted doubles any
 * inside, update times go through numeric, and the language from the query is inserted unquoted as
 * a subcategory_name column to sort by.
 */
package com.sm.sweethome3d.furnituremanager.database.sql;

import com.sm.sweethome3d.furnituremanager.database.base.QueryToDatabase;
import com.sm.sweethome3d.furnituremanager.database.base.QueryToDbType;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseSubCategory;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseSubCategoryName;

public class SubCategorySql {

    public static String indexOnNameTable = "idx_subcategory_name";

    public static String indexOnUpdatedTime = "idx_subcategory_updatedTime";

    // Doubles embedded single quotes so a value cannot end the surrounding string literal.
    private static String quoted(Object value){
        // A null value becomes the text null; for example it's becomes it''s.
        return String.valueOf(value).replace("'", "''");
    }

    // Accepts only a numeric value for comparison with a time column.
    private static String numeric(Object value){
        // Non-numeric text, null included, throws NumberFormatException, and toPlainString keeps
        // the value free of exponent notation.
        return new java.math.BigDecimal(String.valueOf(value).trim()).toPlainString();
    }

    public static String replaceSubCategoryCommand(){
        return "replace into subcategory " + DatabaseSubCategory.insertCommand();
    }

    public static String replaceSubcategoryNameCommand() {
        return "replace into subcategory_name " + DatabaseSubCategoryName.insertCommand();
    }

    public static String createTableIfNotExists(){
        return "create table if not exists subcategory " + DatabaseSubCategory.CREATE_COMMAND;
    }

    public static String createIndexOnTime(){
        return "create index if not exists " + indexOnUpdatedTime + " ON subcategory" +
                DatabaseSubCategory.updateTimeForIndex();
    }

    public static String createTableNameIfNotExists(){
        return "create table if not exists subcategory_name " + DatabaseSubCategoryName.CREATE_COMMAND;
    }

    public static String createIndexOnNameTable(){
        return "create index if not exists " + indexOnNameTable + " ON subcategory_name" +
                 DatabaseSubCategoryName.columnsForIndex();
    }

    /**
     * Deleting a subcategory row also deletes its subcategory_name row with the same id.
     */
    public static String createTriggerOnDelete(){
        return "CREATE TRIGGER if not exists delete_subcategory_name " +
                "AFTER DELETE ON subcategory" +
                " BEGIN DELETE from subcategory_name WHERE subcategory_name.id = old.id;" +
                " END;";
    }

    public static String queringTime() {
        // Returns every row tied at the largest updated_time; the limit 1 applies to the outer
        // select, so only one of the tied rows comes back.
        return "select * from subcategory where subcategory."
                + "updated_time = " +
                "(select max(subcategory.updated_time)" +
                " from subcategory)" +
                " limit 1";
    }

    public static String whereClauseRecordUpdatedRecently(QueryToDatabase queryToDatabase){
        // The test is strict, so a row whose updated_time equals the parameter is not returned.
        return " WHERE subcategory.updated_time > " + numeric(queryToDatabase.getQueryExtraParam());
    }

    public static String whereClauseQueryAllSubcategory(){
        return " WHERE is_all = 1";
    }

    public static String querySubcategory(String where,QueryToDatabase query) {
        String whereClause = where;
        // An empty clause is replaced by a filter that keeps only subcategories with at least one
        // furniture row pointing at them; a non-empty one must start with a space and the word
        // where.
        if(whereClause.isEmpty()){
            whereClause = " where EXISTS (SELECT 1 FROM furniture WHERE furniture.subcategoryID = subcategory.id)";
        }
        // Example: where empty, extra param p1 and language en give select * ... ON subcategory.id
        // = subcategory_name.id and subcategory.parent_id = 'p1' where EXISTS (...) order by
        // subcategory.order_index, subcategory_name.en followed by the limit and offset.
        return "select * from subcategory JOIN subcategory_name ON "
                + "subcategory.id = " +
                "subcategory_name.id"
                // For "updated after" the extra param is the timestamp, not a parent id.
                + (query.type == QueryToDbType.RECORDS_UPDATED_RECENTLY ? "" : " and subcategory.parent_id = '" + quoted(query.getQueryExtraParam()) + "'")
                + whereClause + " order by "
                + "subcategory.order_index, subcategory_name." + query.getLanguage() + " " + query.getLimitOffset();
    }

    public static String queryAllSubcategoryRecords() {
        // No filter or order is added, so every subcategory that has a name row is returned.
        return "select * from subcategory JOIN subcategory_name ON "
                + "subcategory.id = " +
                "subcategory_name.id";
    }
}
