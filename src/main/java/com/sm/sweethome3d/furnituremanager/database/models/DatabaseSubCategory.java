/*
 * Holds a subcategory row and the SQL fragments for the subcategory table. That table records the
 * parent category id, an "all" flag, update stamps and an order index. One constructor copies
 * these values from a CloudSubCategory. The other takes an id, parent, flag, translated name and
 * order index directly and leaves the update fields null. Names are not stored in this table, and
 * translatedName exists only on instances built by the second constructor.
 */
package com.sm.sweethome3d.furnituremanager.database.models;

import com.sm.sweethome3d.furnituremanager.network.models.CloudSubCategory;

public class DatabaseSubCategory implements DatabaseModel{
    String id;
    String parentCategoryId;
    boolean isAllSubcategory;
    String translatedName;
    String updatedDate;
    Long updateTime;
    Long orderIndex;

    public final static String TABLE_NAME = "subcategory";

    /**
     * The qualified form is for queries over several tables. insertCommand uses the bare
     * UPDATED_TIME_FIELD in its column list.
     */
    public final static String UPDATED_TIME_COLUMN = TABLE_NAME + ".updated_time";
    public final static String UPDATED_TIME_FIELD = "updated_time";
    public final static String UPDATED_DATE_COLUMN = "updated_at";
    public final static String ALL_COLUMN = "is_all";
    public final static String PARENT_COLUMN = TABLE_NAME + ".parent_id";
    public final static String ORDER_COLUMN = TABLE_NAME + ".order_index";

    public static String CREATE_COMMAND = "(id string primary key, " +
            "parent_id string, " +
            "is_all boolean, " +
            "updated_at string, " +
            "updated_time long, " +
            "order_index long)";

    public DatabaseSubCategory(CloudSubCategory cloudSubCategory){
        this.id = cloudSubCategory.getId();
        this.parentCategoryId = cloudSubCategory.getParentId();
        this.isAllSubcategory = cloudSubCategory.isAll();
        this.updatedDate = cloudSubCategory.getUpdatedTimestamp();
        this.updateTime = cloudSubCategory.getUpdatedTime();
        this.orderIndex = cloudSubCategory.getOrderIndex();
    }

    public DatabaseSubCategory(String id, String parentCategoryId, boolean isAllSubcategory, String translatedName, long orderIndex){
        this.id = id;
        this.parentCategoryId = parentCategoryId;
        this.isAllSubcategory = isAllSubcategory;
        this.translatedName = translatedName;
        this.orderIndex = orderIndex;
    }

    /**
     * The columns bind in the order id, parent_id, is_all, updated_at, updated_time, order_index,
     * which matches CREATE_COMMAND.
     */
    public static String insertCommand(){
        StringBuilder insertCommandBuilder = new StringBuilder();
        insertCommandBuilder.append("(id, parent_id, " +
                ALL_COLUMN + ", " +
                UPDATED_DATE_COLUMN + ", " +
                UPDATED_TIME_FIELD + ", " +
                "order_index) values(?,?,?,?,?,?);");
        return insertCommandBuilder.toString();
    }

    @Override
    public String getDbId() {
        return id;
    }

    public String getParentId(){
        return parentCategoryId;
    }

    public boolean getIsAll(){
        return isAllSubcategory;
    }

    public String getUpdatedAtDate(){
        return updatedDate;
    }

    /**
     * Unboxes updateTime, so it needs an instance from the CloudSubCategory constructor; the other
     * constructor leaves that field null.
     */
    public long getUpdatedTimestamp(){
        return updateTime;
    }

    public String getName(){
        return translatedName;
    }

    @Override
    public String getUpdatedTime() {
        return updatedDate;
    }

    public static String updateTimeForIndex(){
        return "(updated_time)";
    }

    @Override
    public String getModelPath() {
        return null;
    }

    /**
     * Both constructors assign orderIndex. The second boxes a primitive long, so the value is
     * never null there.
     */
    public long getOrderIndex(){
        return orderIndex;
    }

    @Override
    public String getIconPath(){
        // For example, id "chairs" gives "categories/chairs.png", the same folder scheme that
        // DatabaseCategory uses.
        return "categories/" + this.getDbId() + ".png";
    }
}
