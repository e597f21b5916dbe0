/*
 * Holds the link from one furniture item to its brand, together with real-world dimensions, photo
 * and store links, product code, collection and available dimensions. The constructor parameters,
 * insertCommand and CREATE_COMMAND all follow the same eight-field order. Unlike the other models
 * here, it does not implement DatabaseModel.
 */
package com.sm.sweethome3d.furnituremanager.database.models;

import java.util.List;

public class DatabaseFurnitureToBrand {
    public static final String TABLE_NAME = "furniture_to_brand";
    public static final String ALL_COLUMNS = TABLE_NAME + ".*";
    public final static String ID_COLUMN = TABLE_NAME + ".id";
    public final static String FURNITURE_ID_COLUMN = TABLE_NAME + ".id_furniture";
    public final static String ID_BRAND_COLUMN = TABLE_NAME + ".id_brand";

    String idFurniture;
    String idBrand;
    String irlDims;
    String irlPhotoUrl;
    String urlOnStore;
    String brandProductCode;
    String collectionId;
    List<String> availableDims;

    public DatabaseFurnitureToBrand(String idFurniture, String idBrand, String irlDims, String irlPhotoUrl, String urlOnStore, String brandProductCode, String collectionId, List<String> availableDims){
        this.idFurniture = idFurniture;
        this.idBrand = idBrand;
        this.irlDims = irlDims;
        this.irlPhotoUrl = irlPhotoUrl;
        this.urlOnStore = urlOnStore;
        this.brandProductCode = brandProductCode;
        this.collectionId = collectionId;
        this.availableDims = availableDims;
    }
    /**
     * Because id_furniture is the primary key, the table holds at most one brand row per furniture
     * item. availableDims is declared as a single string column, while the object holds a list.
     */
    public static String CREATE_COMMAND = "(id_furniture string primary key, id_brand string, irl_dims string, irlPhotoUrl string, urlOnStore string, brandProductCode string, collectionId string, availableDims string)";

    public static String insertCommand(){
        StringBuilder builder = new StringBuilder();
        builder.append("(id_furniture, id_brand, irl_dims, irlPhotoUrl, urlOnStore, brandProductCode, collectionId, availableDims) values(?,?,?,?,?,?,?,?);");
        return builder.toString();
    }

    public String getFurnitureId(){
        return this.idFurniture;
    }

    public String getFurnitureBrandId(){
        return this.idBrand;
    }

    public String getIrlDims(){
        return this.irlDims;
    }

    public String geturlOnStore(){
        return this.urlOnStore;
    }

    public String getbrandProductCode(){
            return this.brandProductCode;
    }

    public String getcollectionId(){
            return this.collectionId;
    }

    public String getIrlPhotoUrl(){
        return this.irlPhotoUrl;
    }

    /**
     * Returns the same list object that was passed to the constructor, so changes made through
     * either reference are shared.
     */
    public List<String> getAvailableDims(){ return this.availableDims;}
}
