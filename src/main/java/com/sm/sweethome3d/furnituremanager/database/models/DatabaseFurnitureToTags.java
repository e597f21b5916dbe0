/*
 * Holds one furniture-to-tag link and the SQL fragments for the furniture_to_tags join table,
 * where a furniture item with several tags takes several rows.
 */
package com.sm.sweethome3d.furnituremanager.database.models;

public class DatabaseFurnitureToTags implements DatabaseModel {
    public final static String TABLE_NAME = "furniture_to_tags";
    public final static String FURNITURE_ID_COLUMN = TABLE_NAME + ".furniture_id";
    public final static String TAG_ID_COLUMN = TABLE_NAME + ".tag_id";

    String furnitureId;
    String tagId;

    public DatabaseFurnitureToTags(String furnitureId, String tagId){
        this.furnitureId = furnitureId;
        this.tagId = tagId;
    }

    /**
     * The composite key allows many tags per furniture item and many furniture items per tag, but
     * each pair only once.
     */
    public static final String CREATE_COMMAND = "(furniture_id string, tag_id string, primary key(furniture_id, tag_id))";

    @Override
    public String getDbId() {
        return null;
    }

    public static String insertCommand(){
        return "(furniture_id, tag_id) values(?,?);";
    }

    public String getFurnitureId(){
        return this.furnitureId;
    }

    public String getTagId(){
        return this.tagId;
    }

    @Override
    public String getUpdatedTime() {
        return null;
    }

    @Override
    public String getModelPath() {
        return null;
    }

    @Override
    public String getIconPath() {
        return null;
    }
}
