/*
 * Builds the SQL strings for the brand table: creating the table, an index on update time and a
 * delete trigger, a replace-style insert, and lookups. Column lists and index columns come from
 * DatabaseBrand. The trigger deletes the rows in furniture_to_brand whose id_brand equals a
 * deleted brand's id.
 */
package com.sm.sweethome3d.furnituremanager.database.sql;

import com.sm.sweethome3d.furnituremanager.database.base.QueryToDatabase;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseBrand;

public class BrandSql {
    public static String indexOnUpdatedTime = "idx_brand_updatedTime";

    public static String replaceBrandCommand() {
        // A key conflict replaces the existing row instead of failing the insert.
        return "replace into brand " + DatabaseBrand.insertCommand();
    }

    public static String createIndexOnUpdateIfNotExists() {
        return "create index if not exists "
                + indexOnUpdatedTime
                + " ON "
                + "brand"
                + DatabaseBrand.updateTimeForIndex();
    }

    public static String createTriggerOnDelete() {
        return "CREATE TRIGGER if not exists delete_brand_furniture AFTER DELETE ON brand BEGIN DELETE from furniture_to_brand WHERE furniture_to_brand.id_brand = old.id; END;";
    }

    public static String createTableIfNotExists() {
        return "create table if not exists brand " + DatabaseBrand.CREATE_COMMAND;
    }

    public static String queryLastUpdatedItem() {
        // When several brands share the newest updated_time, limit 1 keeps just one of them. An
        // empty table returns no rows.
        return "select * from brand where brand.updated_time = (select max(brand.updated_time) from brand) limit 1";
    }

    public static String queringAll() {
        return "select * from brand";
    }

    /**
     * Example: the id a"b becomes where brand.id = "a""b". A null parameter becomes the text
     * "null" through String.valueOf.
     */
    public static String queryBrand(QueryToDatabase queryToDatabase) {
        // double quotes inside the quoted value are escaped by doubling them
        return "select * from brand where brand.id = " + "\""
                + String.valueOf(queryToDatabase.getQueryExtraParam()).replace("\"", "\"\"") + "\"";
    }
}
