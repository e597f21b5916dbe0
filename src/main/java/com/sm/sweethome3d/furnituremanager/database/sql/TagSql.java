/*
 * Builds SQL text for the tag and tag_name tables: create, index, trigger and REPLACE statements,
 * a latest-update query, listing queries that join each tag to its name row, and a delete of user
 * tags. The language from the query is inserted unquoted as the tag_name column used for sorting.
 */
package com.sm.sweethome3d.furnituremanager.database.sql;

import com.sm.sweethome3d.furnituremanager.database.base.QueryToDatabase;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseTag;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseTagName;

public class TagSql {

    /**
     * Each name is used with create index if not exists, so renaming one on an existing database
     * adds a second index.
     */
    public static String indexOnTagsTable = "idx_furniture_tags";

    public static String indexOnUpdatedTime = "idx_tag_updatedTime";

    public static String replaceTagCommand(){
        // replace into deletes any row that conflicts on a unique key and then inserts the new
        // one, so writing the same tag again overwrites it.
        return "replace into tag " + DatabaseTag.insertCommand();
    }

    public static String replaceTagNameCommand(){
        return "replace into tag_name " + DatabaseTagName.insertCommand();
    }

    public static String createTableIfNotExists(){
        return "create table if not exists tag " + DatabaseTag.CREATE_COMMAND;
    }

    public static String createIndexOnUpdateIfNotExists(){
        return "create index if not exists " + indexOnUpdatedTime + " ON tag" +
                DatabaseTag.updateTimeForIndex();
    }

    public static String createNameTableIfNotExists(){
        return "create table if not exists tag_name " + DatabaseTagName.CREATE_COMMAND;
    }

    public static String createIndexOnTagName(){
        return "create index if not exists " + indexOnTagsTable + " ON tag_name" +
                 DatabaseTagName.columnsForIndex();
    }

    /**
     * Deleting a tag row also deletes its tag_name row with the same id.
     */
    public static String createTriggerOnDelete(){
        return "CREATE TRIGGER if not exists delete_tag_name " +
                "AFTER DELETE ON tag" +
                " BEGIN DELETE from tag_name WHERE tag_name.id = old.id;" +
                " END;";
    }

    public static String queryLastUpdatedItem() {
        // Returns the tag row with the largest updated_time; if several tie, the outer limit 1
        // keeps one of them.
        return "select * from tag where tag."
                + "updated_time = " +
                "(select max(tag.updated_time)" +
                " from tag)" +
                " limit 1";    }

    public static String queryTag(QueryToDatabase query) {
        // Tags without a tag_name row are left out by the join, and the rest are sorted by the
        // name column for the query's language before getLimitOffset is applied.
        return "select * from tag JOIN tag_name ON "
                + "tag.id = tag_name"
                + ".id order by tag_name." + query.getLanguage() + " " + query.getLimitOffset();
    }

    public static String queringAll(){
        // The select ends with no where clause, so a fragment such as whereClauseForNonUserTags
        // can be appended to it.
        return "select * from tag JOIN tag_name ON "
                + "tag.id = tag_name"
                + ".id";
    }

    public static String whereClauseForNonUserTags(){
        return " where tag.is_user_tag = 0";
    }

    /**
     *For deleting Custom tags
     */
    public static String deleteRecords(){
        // Only tags marked is_user_tag = 1 are deleted, and the trigger then removes their
        // tag_name rows.
        return "delete from tag WHERE tag.is_user_tag = 1" ;
    }
}
