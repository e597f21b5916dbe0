/*
 * Holds a category row and the SQL fragments for the category table. That table stores an id,
 * update stamps, a user-category flag and an order index, but no name. Rows come from a
 * CloudCategory plus a flag that marks a local user category. The name is carried only by
 * instances made from an id and a translated name. The per-language texts sit in category_name,
 * where DatabaseCategoryName uses the same CloudCategory id.
 */
package com.sm.sweethome3d.furnituremanager.database.models;

import com.sm.sweethome3d.furnituremanager.network.models.CloudCategory;

public class DatabaseCategory implements DatabaseModel{
    String id;
    String nameInCurrentLang;
    String updateDate;
    Long updatedTime;
    Boolean userCategory;
    Long orderIndex;

    public static String TABLE_NAME = "category";

    public static final String UPDATED_TIME_COLUMN = "updated_time";
    public static final String UPDATED_DATE_COLUMN = "updated_at";
    public static final String USER_CATEGORY_COLUMN = "user_category";
    public static final String ID_COLUMN = "id";
    public static final String ORDER_COLUMN = TABLE_NAME + ".order_index";

    /**
     * insertCommand names these same five columns in the same order: id, updated_at, updated_time,
     * user_category, order_index.
     */
    public static String CREATE_COMMAND = "(" + ID_COLUMN + " string primary key, "
            + UPDATED_DATE_COLUMN + " string, "
            + UPDATED_TIME_COLUMN + " long, "
            + USER_CATEGORY_COLUMN + " boolean, "
            + "order_index" + " long)";

    public static String insertCommand(){
        StringBuilder builder = new StringBuilder();
        builder.append("(id, " + UPDATED_DATE_COLUMN + ", " + UPDATED_TIME_COLUMN + ", " + USER_CATEGORY_COLUMN + ", order_index) values(?,?,?,?,?);");
        return builder.toString();
    }

    public static String updateTimeForIndex(){
        return "(updated_time)";
    }

    public DatabaseCategory(CloudCategory category, boolean userCategory){
        this.id = category.getId();
        this.updateDate = category.getUpdatedTimestamp();
        this.updatedTime = category.getUpdatedTime();
        this.userCategory = userCategory;
        this.orderIndex = category.getOrderIndex();
    }

    /**
     * Fills only the id, the name and a fixed order index of 10000. The update fields and
     * userCategory stay null, so getUpdateTime and isLocalUserCategory, which unbox them, need an
     * instance from the CloudCategory constructor.
     */
    public DatabaseCategory(String categoryId, String nameInCurrentLang){
        this.id = categoryId;
        this.nameInCurrentLang = nameInCurrentLang;
        orderIndex = 10000L;
    }

    @Override
    public String getDbId() {
        return id;
    }

    public String getUpdateDate(){
        return updateDate;
    }

    public long getUpdateTime(){
        return updatedTime;
    }

    @Override
    public String toString(){
        return id + " " + nameInCurrentLang;
    }

    public String getName(){
        return nameInCurrentLang;
    }

    @Override
    public String getUpdatedTime() {
        return updateDate;
    }

    @Override
    public String getModelPath() {
        return null;
    }

    public boolean isLocalUserCategory(){ return userCategory; }

    public Long getOrderIndex(){
        return orderIndex;
    }

    @Override
    public String getIconPath(){
        // For example, id "sofa" gives "categories/sofa.png".
        return "categories/"+ getDbId() + ".png";
    }
}
