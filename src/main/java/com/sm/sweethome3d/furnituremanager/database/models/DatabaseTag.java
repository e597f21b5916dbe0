/*
 * Holds a tag row and the SQL fragments for the tag table, which stores an id, update stamps and a
 * user-tag flag. The CloudTag constructor fills those stored fields. The second constructor only
 * carries an id and a list of strings, and no column in CREATE_COMMAND holds that list.
 */
package com.sm.sweethome3d.furnituremanager.database.models;

import com.sm.sweethome3d.furnituremanager.network.models.CloudTag;

import java.util.List;

public class DatabaseTag implements DatabaseModel{
    public static final String TABLE_NAME = "tag";
    public static final String ID_COLUMN = TABLE_NAME + ".id";
    public static final String UPDATED_TIME_FIELD = "updated_time";
    public static final String UPDATED_TIME_COLUMN = TABLE_NAME + ".updated_time";
    public static final String UPDATED_DATE_COLUMN = "updated_at";
    /**
     * The qualified forms are for queries that span tables. CREATE_COMMAND and insertCommand use
     * the bare UPDATED_TIME_FIELD and UPDATED_DATE_COLUMN.
     */
    public static final String USER_TAG_COLUMN = TABLE_NAME + ".is_user_tag";
    String id;
    List<String> tagList;

    String updateDateString;
    Long updatedTime;
    Boolean isUserTag;

    public DatabaseTag(CloudTag cloudTag, boolean isUserTag){
        this.id = cloudTag.getId();
        this.updateDateString = cloudTag.getDateString();
        this.updatedTime = cloudTag.getDateTime();
        this.isUserTag = isUserTag;
    }

    public DatabaseTag(String id, List<String> tagList){
        this.id = id;
        this.tagList = tagList;
    }
    public static String CREATE_COMMAND = "(id string primary key,"+
            UPDATED_DATE_COLUMN +" string, " +
            UPDATED_TIME_FIELD + " long, " + "is_user_tag boolean)";

    @Override
    public String getDbId() {
        return id;
    }

    /**
     * Has four placeholders, in the order id, updated_at, updated_time, is_user_tag.
     */
    public static String insertCommand(){
        return "(id, " +
                UPDATED_DATE_COLUMN+
                ", " + UPDATED_TIME_FIELD + ", is_user_tag) values(?,?,?,?)";
    }

    public String getUpdatedDate(){
        return updateDateString;
    }

    /**
     * Unboxes updatedTime, which only the CloudTag constructor sets.
     */
    public long getUpdateTime(){
        return updatedTime;
    }

    @Override
    public String getUpdatedTime() {
        return updateDateString;
    }

    public static String updateTimeForIndex(){
        return "(updated_time)";
    }

    @Override
    public String getModelPath() {
        return null;
    }

    /**
     * Unboxes isUserTag, which is likewise set only by the CloudTag constructor.
     */
    public boolean getLocalUserTag(){
        return isUserTag;
    }

    @Override
    public String getIconPath(){
        return null;
    }
}
