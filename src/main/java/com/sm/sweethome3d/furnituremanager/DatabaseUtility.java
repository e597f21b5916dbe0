/*
 * Binds model objects to insert statements and builds model objects back from query rows. Each
 * setUpInsertCommand overload asks DatabaseUtilityBase for the ordered parameter list of its model
 * type. It then hands that list, with the caller's PreparedStatement, to setupStatement, which
 * binds each value by its declared type; the caller prepares and executes the SQL. The parse
 * methods read the row at the result set's current position by column label and split packed
 * string columns into lists through DatabaseUtilityBase. The class holds no state.
 */
package com.sm.sweethome3d.furnituremanager;

import com.sm.sweethome3d.furnituremanager.base.DatabaseUtilityBase;
import com.sm.sweethome3d.furnituremanager.database.base.SqlParam;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseBrand;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseCategory;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseCategoryName;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseFurniture;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseFurnitureName;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseFurnitureToBrand;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseFurnitureToTags;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseSubCategory;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseSubCategoryName;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseTag;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseTagName;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class DatabaseUtility {

    /**
     * Binds list entries to placeholders by position: the entry at list index i is set as JDBC
     * parameter i, which counts from 1, so the entry at index 0 is never bound and a list of n
     * entries fills placeholders 1 to n-1. For example, a three-entry list binds entries 1 and 2
     * to placeholders 1 and 2. The statement is changed in place and nothing is executed here.
     */
    private static void setupStatement(PreparedStatement statement, List<SqlParam> list) throws SQLException {
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                SqlParam param = list.get(i);

                // The declared type from getType chooses the setter, compared by exact class. An
                // entry of any other type is passed over without error, and its placeholder stays
                // unset. For the four boxed types the value is unboxed, so a null value throws
                // NullPointerException, while a null String goes to setString as is.
                if (param.getType().equals(String.class)) {
                    statement.setString(i, (String) param.getValue());
                } else if (param.getType().equals(Boolean.class)) {
                    statement.setBoolean(i, (Boolean)param.getValue());
                } else if (param.getType().equals(Long.class)) {
                    // Casting the Object value to long unboxes it as a Long, so a value that is
                    // really an Integer under a Long type throws ClassCastException; the float
                    // cast below behaves the same way.
                    statement.setLong(i, (long)param.getValue());
                } else if (param.getType().equals(Float.class)) {
                    statement.setFloat(i, (float)param.getValue());
                } else if (param.getType().equals(Integer.class)) {
                    statement.setInt(i, (Integer) param.getValue());
                }
            }
        }
    }

    /**
     * Every overload follows this pattern and differs only in which DatabaseUtilityBase builder
     * supplies the list. That list's order must match the placeholder order in the caller's insert
     * SQL.
     */
    public static void setUpInsertCommand(DatabaseCategory databaseCategory, PreparedStatement ps) throws SQLException {
        setupStatement(ps, DatabaseUtilityBase.categoryInsertParams(databaseCategory));
    }

    public static void setUpInsertCommand(DatabaseCategoryName databaseCategoryName, PreparedStatement ps) throws SQLException {
        setupStatement(ps, DatabaseUtilityBase.categoryNameInsertParams(databaseCategoryName));
    }

    public static void setUpInsertCommand(DatabaseSubCategory databaseSubCategory, PreparedStatement ps) throws SQLException {
        setupStatement(ps, DatabaseUtilityBase.subcategoryInsertParams(databaseSubCategory));
    }

    public static void setUpInsertCommand(DatabaseSubCategoryName databaseSubCategoryName, PreparedStatement ps) throws SQLException {
        setupStatement(ps, DatabaseUtilityBase.subcategoryNameInsertParams(databaseSubCategoryName));
    }

    public static void setUpInsertCommand(DatabaseTag databaseTag, PreparedStatement ps) throws SQLException {
        setupStatement(ps, DatabaseUtilityBase.tagInsertParams(databaseTag));
    }

    public static void setUpInsertCommand(DatabaseTagName databaseTagName, PreparedStatement ps) throws SQLException {
        setupStatement(ps, DatabaseUtilityBase.tagNameInsertParams(databaseTagName));
    }

    public static void setUpInsertCommand(DatabaseFurnitureName databaseFurnitureName, PreparedStatement ps) throws SQLException {
        setupStatement(ps, DatabaseUtilityBase.furnitureNameInsertParams(databaseFurnitureName));
    }

    public static void setUpInsertCommand(DatabaseFurniture databaseFurniture, PreparedStatement ps) throws SQLException {
        setupStatement(ps, DatabaseUtilityBase.furnitureInsertParams(databaseFurniture));
    }

    public static void setUpInsertCommand(DatabaseFurnitureToTags databaseFurnitureToTags, PreparedStatement ps) throws SQLException {
        setupStatement(ps, DatabaseUtilityBase.tagToFurnitureInsertParams(databaseFurnitureToTags));
    }

    public static void setUpInsertCommand(DatabaseFurnitureToBrand databaseFurnitureToBrand, PreparedStatement ps) throws SQLException {
        setupStatement(ps, DatabaseUtilityBase.brandToFurnitureInsertParams(databaseFurnitureToBrand));
    }

    public static void setUpInsertCommand(DatabaseBrand databaseBrand, PreparedStatement ps) throws SQLException {
        setupStatement(ps, DatabaseUtilityBase.brandInsertParams(databaseBrand));
    }

    /**
     * Reads the current row without moving the cursor. The id comes from the fixed "id" column,
     * while name is the label of the column read into the model's name, so the caller chooses that
     * column.
     */
    public static DatabaseCategory parseCategory(ResultSet resultSet, String name) throws SQLException {
        return new DatabaseCategory(
                resultSet.getString("id"),
                resultSet.getString(name)
        );
    }

    /**
     * Uses the same caller-chosen name column as parseCategory. When is_all or order_index is SQL
     * NULL, getBoolean yields false and getLong yields 0, so a missing value reads the same as a
     * real false or 0.
     */
    public static DatabaseSubCategory parseSubCategory(ResultSet resultSet, String name) throws SQLException {
        return new DatabaseSubCategory(
                resultSet.getString("id"),
                resultSet.getString("parent_id"),
                resultSet.getBoolean("is_all"),
                resultSet.getString(name),
                resultSet.getLong("order_index")
        );
    }

    /**
     * Maps one row onto the DatabaseFurniture constructor by label. The argument order must follow
     * that constructor, and every label must exist in the query or the getter throws SQLException.
     * Numeric and boolean columns read as 0 or false when NULL, while string columns stay null.
     * allTags and availableDims are stored as single strings and are expanded into lists.
     */
    public static DatabaseFurniture parseFurniture(ResultSet resultSet) throws SQLException {
        return new DatabaseFurniture(
                resultSet.getString("id"),
                resultSet.getString("categoryID"),
                resultSet.getString("creationDate"),
                resultSet.getString("creator"),
                resultSet.getFloat("depth"),
                resultSet.getBoolean("doorOrWindow"),
                resultSet.getFloat("height"),
                resultSet.getString("icon"),
                resultSet.getString("libraryID"),
                resultSet.getString("license"),
                resultSet.getString("model"),
                resultSet.getBoolean("movable"),
                resultSet.getBoolean("multiPartModel"),
                resultSet.getString("nameTrans"),
                resultSet.getString("subcategoryID"),
                DatabaseUtilityBase.expandStringToList(resultSet.getString("allTags")),
                resultSet.getString("updated_at"),
                resultSet.getFloat("width"),
                resultSet.getInt("modelSize"),
                resultSet.getString("doorOrWindowCutOutShape"),
                resultSet.getFloat("doorOrWindowWallThickness"),
                resultSet.getFloat("doorOrWindowWallDistance"),
                resultSet.getBoolean("doorOrWindowWidthDepthDeformable"),
                resultSet.getString("doorOrWindowSashXAxis"),
                resultSet.getString("doorOrWindowSashYAxis"),
                resultSet.getString("doorOrWindowSashWidth"),
                resultSet.getString("doorOrWindowSashStartAngle"),
                resultSet.getString("doorOrWindowSashEndAngle"),
                resultSet.getString("lightSourceX"),
                resultSet.getString("lightSourceY"),
                resultSet.getString("lightSourceZ"),
                resultSet.getString("lightSourceColor"),
                resultSet.getString("lightSourceDiameter"),
                resultSet.getString("lightSourceMaterialName"),
                resultSet.getString("staircaseCutOutShape"),
                resultSet.getFloat("elevation"),
                resultSet.getFloat("dropOnTopElevation"),
                resultSet.getString("shelfElevations"),
                resultSet.getString("shelfBoxes"),
                resultSet.getString("modelRotation"),
                resultSet.getString("modelPresetTransformations"),
                resultSet.getString("modelPresetTransformationsName"),
                resultSet.getBoolean("resizable"),
                resultSet.getBoolean("deformable"),
                resultSet.getBoolean("texturable"),
                resultSet.getBoolean("doorOrWindowWallCutOutOnBothSides"),
                resultSet.getLong("updated_time_mills"),
                resultSet.getInt("hiddenFromCloud"),
                resultSet.getBoolean("proFurniture"),
                resultSet.getInt("orderIndex"),
                resultSet.getBoolean("userFurniture"),
                resultSet.getBoolean("modifiable"),
                resultSet.getBoolean("horizontalRotatable"),
                resultSet.getString("id_brand"),
                resultSet.getString("irl_dims"),
                resultSet.getString("brandProductCode"),
                resultSet.getString("collectionId"),
                resultSet.getString("urlOnStore"),
                resultSet.getString("irlPhotoUrl"),
                DatabaseUtilityBase.expandStringToList(resultSet.getString("availableDims"))
        );
    }

    /**
     * The caller-chosen name column holds one packed string, which expandStringToList turns into
     * the tag's list.
     */
    public static DatabaseTag parseTag(ResultSet resultSet, String name) throws SQLException {
        return new DatabaseTag(
                resultSet.getString("id"),
                DatabaseUtilityBase.expandStringToList(resultSet.getString(name))
        );
    }

    /**
     * Reads fixed labels only: updated_at stays text, and updated_time is read as a long, giving 0
     * when NULL.
     */
    public static DatabaseBrand parseBrand(ResultSet resultSet) throws SQLException {
        return new DatabaseBrand(
                resultSet.getString("id"),
                resultSet.getString("name"),
                resultSet.getString("logo"),
                resultSet.getString("website"),
                resultSet.getString("updated_at"),
                resultSet.getLong("updated_time")
        );
    }

}
