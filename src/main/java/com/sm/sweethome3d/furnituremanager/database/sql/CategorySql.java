/*
 * Builds SQL text for the category table, named by DatabaseCategory.TABLE_NAME, and its companion
 * category_name table, which holds one text column per language code and is keyed by the same id.
 * queringCategories joins the two tables on id, then appends a WHERE clause from one of the
 * whereClause helpers, an ordering by DatabaseCategory.ORDER_COLUMN and the caller's language
 * column, and QueryToDatabase's limit and offset text. The delete trigger keeps the related tables
 * in step: deleting a category row also deletes its category_name row and every subcategory row
 * whose parent_id is that id. Rows with user_category = 1 are removed by deleteRecordsCommand and
 * left out of name searches.
 */
package com.sm.sweethome3d.furnituremanager.database.sql;

import com.sm.sweethome3d.furnituremanager.database.base.QueryToDatabase;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseCategory;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseCategoryName;

public class CategorySql {

    public static String indexOnNameTable = "idx_category_name";

    public static String indexOnUpdatedTime = "idx_category_updatedTime";

    public static String replaceCategoryCommand() {
        return "replace into " + DatabaseCategory.TABLE_NAME + " " + DatabaseCategory.insertCommand();
    }

    public static String replaceCategoryNameCommand() {
        return "replace into category_name " + DatabaseCategoryName.insertCommand();
    }

    public static String createTableIfNotExists() {
        return "create table if not exists " + DatabaseCategory.TABLE_NAME + " " + DatabaseCategory.CREATE_COMMAND;
    }

    public static String createIndexOnTimeIfNotExists() {
        return "create index if not exists "
                + indexOnUpdatedTime
                + " ON "
                + DatabaseCategory.TABLE_NAME
                + DatabaseCategory.updateTimeForIndex();
    }

    public static String createTableNameIfNotExists() {
        // The language columns are the same 21 codes as the fields of MultiLanguageTranslation,
        // and id is the key shared with category.id.
        return "create table if not exists category_name (id string primary key,bg string,cs string,de string,el string,en string,es string,fi string,fr string,hu string,ja string,it string,nl string,pt string,pt_BR string,pl string,ru string,sv string,tr string,vi string,zh_TW string,zh_CN string)";
    }

    public static String createIndexOnNameIfNotExists() {
        return "create index if not exists "
                + indexOnNameTable
                + " ON "
                + "category_name"
                + DatabaseCategoryName.columnsForIndex();
    }

    public static String createTriggerOnDeleteIfNotExists() {
        // Both deletes use old.id, the id of the category row that was just removed.
        return "CREATE TRIGGER if not exists delete_category_name_and_subcategory AFTER DELETE ON "
                + DatabaseCategory.TABLE_NAME + " BEGIN DELETE from " + "category_name" + " WHERE "
                + "category_name.id" + " = old.id;  DELETE from " + "subcategory" + " WHERE "
                + "subcategory.parent_id" + " = old.id; END;";
    }

    /**
     * With true, the maximum updated_time is taken over all rows. With false, the subquery ends in
     * "where user_category=0 ) limit 1", so the maximum comes only from non-user categories.
     */
    public static String queringTime(boolean includeUserCategories) {
        return "select * from " + DatabaseCategory.TABLE_NAME + " where " + "updated_time"
                + " = (select max(" + "updated_time" + ") from " + DatabaseCategory.TABLE_NAME
                + (includeUserCategories ? " ) limit 1" : " where user_category=0 ) limit 1");
    }

    public static String whereClauseForUpdatedRecently(QueryToDatabase queryToDatabase) {
        // Single quotes are doubled inside the quoted value. Example: 42 gives WHERE updated_time
        // > '42', a comparison against a quoted literal.
        return " WHERE updated_time > '"
                + String.valueOf(queryToDatabase.getQueryExtraParam()).replace("'", "''") + "'";
    }

    public static String whereClauseSingleRecordByName(QueryToDatabase queryToDatabase) {
        // Example: sofa builds the condition LIKE "%sofa%" and hands it to
        // DatabaseCategoryName.allColumnsSearch. Any % or _ in the parameter is not escaped, so it
        // still acts as a LIKE wildcard.
        return new StringBuilder().append(" WHERE (")
                .append(DatabaseCategoryName.allColumnsSearch("LIKE \"%"
                        + String.valueOf(queryToDatabase.getQueryExtraParam()).replace("\"", "\"\"") + "%\""))
                .append(") AND ")
                .append("user_category")
                .append(" = 0")
                .toString();
    }

    /**
     * whereClause is pasted in directly, so it must begin with a space, as the helpers' results
     * do, or be empty for no filter. Example: language de orders by ORDER_COLUMN, then
     * category_name."de". The join writes category.id literally, so it only works while TABLE_NAME
     * is category.
     */
    public static String queringCategories(QueryToDatabase queryToDatabase, String whereClause) {
        return "select * from " + DatabaseCategory.TABLE_NAME + " "
                + "JOIN " + "category_name" + " "
                + "ON " + "category.id" + " = " + "category_name.id"
                + whereClause
                + " order by "
                + DatabaseCategory.ORDER_COLUMN + ", "
                + "category_name.\"" + String.valueOf(queryToDatabase.getLanguage()).replace("\"", "\"\"") + "\" "
                + queryToDatabase.getLimitOffset();
    }

    /**
     * No filter and no ordering are applied, so user categories are included too.
     */
    public static String queryAllCategories() {
        return "select * from " + DatabaseCategory.TABLE_NAME + " "
                + "JOIN " + "category_name" + " "
                + "ON " + "category.id" + " = " + "category_name.id";
    }

    /**
     * Only user-created categories are deleted, and the delete trigger then removes their names
     * and subcategories.
     */
    public static String deleteRecordsCommand() {
        return "delete from " + DatabaseCategory.TABLE_NAME
                + " WHERE "
                + "user_category" + " = 1";
    }

    /**
     * The column is qualified because both joined tables have an id column, so a bare id would be
     * ambiguous.
     */
    public static String whereClauseSingleRecordById(QueryToDatabase queryToDatabase) {
        return " WHERE " + "category.id" + " = " + "\""
                + String.valueOf(queryToDatabase.getQueryExtraParam()).replace("\"", "\"\"") + "\"";
    }

    /**
     * Any category can be deleted this way, user-created or not. A null id turns into the literal
     * "null".
     */
    public static String deleteSingleRecord(String id) {
        return "delete from " + DatabaseCategory.TABLE_NAME
                + " WHERE "
                + "id"
                + " = "
                + "\""
                + String.valueOf(id).replace("\"", "\"\"")
                + "\"";
    }
}
