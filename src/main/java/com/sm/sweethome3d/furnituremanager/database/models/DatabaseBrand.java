/*
 * Holds one brand row and builds the SQL fragments for the brand table. A brand is built either
 * from stored column values or from a CloudBrand, and the getters and the DatabaseModel methods
 * read it back. CREATE_COMMAND and insertCommand list the same six columns in the same order as
 * the first constructor's parameters. A column added to one of them has to be added to the other
 * two.
 */
package com.sm.sweethome3d.furnituremanager.database.models;

import com.sm.sweethome3d.furnituremanager.network.models.CloudBrand;

public class DatabaseBrand implements DatabaseModel{
    // Fields
    public static final String TABLE_NAME = "brand";
    /**
     * Table-qualified forms such as brand.id stay unambiguous when brand is queried alongside
     * other tables that also have id or updated_time columns; UPDATED_DATE_COLUMN is left bare.
     */
    public static final String ALL_COLUMNS = TABLE_NAME + ".*";
    public static final String ID_COLUMN = TABLE_NAME + ".id";
    public static final String UPDATED_TIME_COLUMN = TABLE_NAME + ".updated_time";
    public static final String UPDATED_DATE_COLUMN = "updated_at";

    String id;
    String name;
    String logo;
    String website;
    String updateDateString;
    Long updatedTime;

    // Fields - End
    public DatabaseBrand(String id, String name, String logo, String website, String updateDateString, Long updatedTime){
        this.id = id;
        this.name = name;
        this.logo = logo;
        this.website = website;
        this.updateDateString = updateDateString;
        this.updatedTime = updatedTime;
    }

    public DatabaseBrand(CloudBrand brand){
        this.id = brand.getId();
        this.name = brand.getName();
        // The cloud icon path is stored as the logo, and getIconPath later returns it.
        this.logo = brand.getIconPath();
        this.website = brand.getWebsite();
        this.updateDateString = brand.getDateString();
        this.updatedTime = brand.getDateTime();
    }

    public static String CREATE_COMMAND = "(id string primary key, name string, logo string, website string, updated_at string, updated_time long)";
    public static String insertCommand(){
        StringBuilder builder = new StringBuilder();
        builder.append("(id, name, logo, website, updated_at, updated_time) values(?,?,?,?,?,?);");
        return builder.toString();
    }

    @Override
    public String getDbId() {
        return id;
    }

    @Override
    public String getUpdatedTime() {
        return updateDateString;
    }

    @Override
    public String getModelPath() {
        return null;
    }

    public String getName(){
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getWebsite() {
        return website;
    }

    public long getUpdatedTimestamp(){
        return updatedTime;
    }

    public static String updateTimeForIndex(){
        return "(updated_time)";
    }

    @Override
    public String getIconPath(){
        return logo;
    }
}
