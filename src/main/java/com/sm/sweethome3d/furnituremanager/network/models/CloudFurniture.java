/*
 * Holds one furniture catalog entry, which can be filled in three ways: by Gson from the JSON keys
 * named in the @SerializedName annotations, by the static fromJson from a list of generic
 * key/value maps, or by the public constructor from a locally imported CatalogPieceOfFurniture
 * plus its ImportedFurnitureProperties. Most getters return stored values unchanged, while a few
 * turn nullable flags into fixed defaults and build relative paths under a models prefix.
 * Conversions between timestamps, transformation maps and their string forms go through the
 * FurnitureDatabaseHelperProvider singleton. For a locally imported piece, the Content setters
 * must run before updateIconAndModelUserFurniture, because that method reads the stored Content
 * objects to fill icon and model.
 */
package com.sm.sweethome3d.furnituremanager.network.models;

import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.Content;
import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.furnituremanager.base.DatabaseLinkedType;
import com.sm.sweethome3d.furnituremanager.base.FurnitureDatabaseHelperProvider;
import com.sm.sweethome3d.furnituremanager.base.ImportedFurnitureProperties;
import com.sm.sweethome3d.furnituremanager.database.models.LanguageTranslation;
import com.sm.sweethome3d.furnituremanager.network.NetworkModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Implements NetworkModel, whose getIconPath, getModelPath and getDatabaseLinkedType overrides tie
 * each entry to the MODEL database kind and to relative file paths.
 */
public class CloudFurniture implements NetworkModel {
    @SerializedName("id")
    String id;
    @SerializedName("categoryID")
    String categoryID;
    @SerializedName("subcategoryID")
    String subcategoryID;
    @SerializedName("name")
    List<LanguageTranslation> name;
    @SerializedName("tagsIDs")
    List<String> tags;

    List<LanguageTranslation> importedTags;

    @SerializedName("updated_at")
    String updatedTime;

    @SerializedName("creationDate")
    String creationDate;
    @SerializedName("icon")
    String icon;
    @SerializedName("model")
    String model;

    @SerializedName("width")
    float width;

    @SerializedName("depth")
    float depth;
    @SerializedName("height")
    float height;
    @SerializedName("movable")
    boolean movable;
    @SerializedName("doorOrWindow")
    boolean doorOrWindow;
    /**
     * These boxed flags stay null when their key is missing, and their getters return them as
     * stored, except horizontallyRotable, whose getter maps null to true.
     */
    @SerializedName("resizable")
    Boolean resizable;
    @SerializedName("deformable")
    Boolean deformable;
    @SerializedName("texturable")
    Boolean texturable;
    /**
     * The field name is spelled differently from its JSON key horizontallyRotatable; callers read
     * it through getHorizontallyRotatable.
     */
    @SerializedName("horizontallyRotatable")
    Boolean horizontallyRotable;

    @SerializedName("creator")
    String creator;
    @SerializedName("elevation")
    float elevation;

    @SerializedName("brandID")
    String brandID;

    @SerializedName("brandInfo")
    String brandInfo;

    @SerializedName("code")
    String brandProductCode;

    @SerializedName("collectionID")
    String collectionID;

    @SerializedName("irlPhoto")
    String irlPhotoURL;

    @SerializedName("purchaseURL")
    String purchaseURL;

    @SerializedName("availableDims")
    List<String> availableDims;

    @SerializedName("license")
    String license;

    @SerializedName("dropOnTopElevation")
    float dropOnTopElevation;
    @SerializedName("multiPartModel")
    boolean multiPartModel;
    @SerializedName("modelRotation")
    String modelRotation;

    /**
     * Nested map whose string form is produced and parsed by the helper singleton through the
     * NameJson accessors; the flat map below pairs with the plain Json accessors.
     */
    @SerializedName("modelPresetTransformationsName")
    Map<String, Map<String, String>> modelPresetTransformationsName;

    @SerializedName("modelPresetTransformations")
    Map<String, String> modelPresetTransformations;


    @SerializedName("modelSize")
    long modelSize;


    @SerializedName("doorOrWindowWallDistance")
    float doorOrWindowWallDistance;

    @SerializedName("libraryID")
    String libraryID;

    @SerializedName("staircaseCutOutShape")
    String staircaseCutOutShape;

    /**
     * Encodes the nested transformation-name map to a string through the shared helper; the
     * package-private setter below is its inverse and replaces the whole map with the parsed
     * result.
     */
    public String getModelPresetTransformationsNameJson() {
        return FurnitureDatabaseHelperProvider.getInstance().encodeModelTransformationNames(modelPresetTransformationsName);
    }

    void setModelPresetTransformationsNameJson(String json) {
        this.modelPresetTransformationsName = FurnitureDatabaseHelperProvider
                .getInstance()
                .parseModelTransformationNames(json);
    }


    /**
     * Same string round trip for the flat transformation map, again delegated to the helper
     * singleton.
     */
    public String getModelPresetTransformationsJson() {
        return FurnitureDatabaseHelperProvider.getInstance().encodeModelTransformations(modelPresetTransformations);
    }

    void setModelPresetTransformationsJson(String json) {
        this.modelPresetTransformations = FurnitureDatabaseHelperProvider.getInstance().parseModelTransformations(json);
    }


    public String getId() {
        return id;
    }

    public List<LanguageTranslation> getTranslations() {
        return this.name;
    }


    @SerializedName("doorOrWindowWallThickness")
    float doorOrWindowWallThickness;

    @SerializedName("doorOrWindowCutOutShape")
    String doorOrWindowCutOutShape;
    @SerializedName("doorOrWindowWidthDepthDeformable")
    Boolean doorOrWindowWidthDepthDeformable;

    @SerializedName("doorOrWindowSashXAxis")
    String doorOrWindowSashXAxis;
    @SerializedName("doorOrWindowSashYAxis")
    String doorOrWindowSashYAxis;
    @SerializedName("doorOrWindowSashWidth")
    String doorOrWindowSashWidth;
    @SerializedName("doorOrWindowSashStartAngle")
    String doorOrWindowSashStartAngle;
    @SerializedName("doorOrWindowSashEndAngle")
    String doorOrWindowSashEndAngle;

    @SerializedName("lightSourceX")
    String lightSourceX;
    @SerializedName("lightSourceY")
    String lightSourceY;
    @SerializedName("lightSourceZ")
    String lightSourceZ;
    @SerializedName("lightSourceColor")
    String lightSourceColor;
    @SerializedName("lightSourceDiameter")
    String lightSourceDiameter;
    @SerializedName("lightSourceMaterialName")
    String lightSourceMaterialName;

    @SerializedName("shelfElevations")
    String shelfElevations;
    @SerializedName("shelfBoxes")
    String shelfBoxes;

    @SerializedName("doorOrWindowWallCutOutOnBothSides")
    Boolean doorOrWindowWallCutOutOnBothSides;

    /**
     * Read through getProFurniture, which treats a missing value as false.
     */
    @SerializedName("pro")
    Boolean isProFurniture;
    /**
     * Read through getHiddenFromCloud, which reports it as the integer 1 only when it is present
     * and true.
     */
    @SerializedName("hiddenFromCloud")
    Boolean hiddenFromCloud;
    /**
     * This default survives only when an instance starts from the no-argument constructor, which
     * Gson uses when present, and the key is absent; the importing constructor sets 10000,
     * updateIconAndModelUserFurniture sets 950 and fromJson overwrites it from the map.
     */
    @SerializedName("orderIndex")
    int orderIndex = 1000;

    /**
     * Set to true only by the importing constructor and reported by getUserCatalogFurniture.
     */
    boolean userLocalCatalog = false;
    /**
     * Local contents stored by the setUp methods; getLocalContent returns one of them, and
     * updateIconAndModelUserFurniture turns them into the icon and model strings.
     */
    Content iconContent;
    Content modelContent;

    /**
     * modifiable is copied from the imported piece; fromDefaultCatalog is set together with the
     * model content.
     */
    boolean modifiable = false;
    boolean fromDefaultCatalog = false;

    public float getDepth() {
        return depth;
    }

    public boolean getDoorOrWindow() {
        return doorOrWindow;
    }

    public float getHeight() {
        return height;
    }


    public String getIcon() {
        return icon;
    }

    public String getLibraryId() {
        return libraryID;
    }

    public String getLicense() {
        return license;
    }

    public String getModel() {
        return model
                ;
    }

    public boolean getMovable() {
        return movable;
    }

    public boolean getMultiPartModel() {
        return multiPartModel;
    }

    public String getSubCategoryId() {
        return subcategoryID;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }


    public float getWidth() {
        return width;
    }

    public long getModelSize() {
        return modelSize;
    }

    public String getDoorOrWindowCutOutShape() {
        return doorOrWindowCutOutShape;
    }

    public float getDoorOrWindowWallThickness() {
        return doorOrWindowWallThickness;
    }

    public float getDoorOrWindowWallDistance() {
        return doorOrWindowWallDistance;
    }

    public Boolean getDoorOrWindowWidthDepthDeformable() {
        return doorOrWindowWidthDepthDeformable;
    }

    /**
     * A missing value counts as rotatable: null yields true, otherwise the stored flag is
     * returned.
     */
    public Boolean getHorizontallyRotatable() {
        if (horizontallyRotable == null)
            return true;

        return horizontallyRotable;
    }

    public String getDoorOrWindowSashXAxis() {
        return doorOrWindowSashXAxis;
    }

    public String getDoorOrWindowSashYAxis() {
        return doorOrWindowSashYAxis;
    }

    public String getDoorOrWindowSashWidth() {
        return doorOrWindowSashWidth;
    }

    public String getDoorOrWindowSashStartAngle() {
        return doorOrWindowSashStartAngle;
    }

    public String getDoorOrWindowSashEndAngle() {
        return doorOrWindowSashEndAngle;
    }

    public String getLightSourceX() {
        return lightSourceX;
    }

    public String getLightSourceY() {
        return lightSourceY;
    }

    public String getLightSourceZ() {
        return lightSourceZ;
    }

    public String getLightSourceColor() {
        return lightSourceColor;
    }

    public String getLightSourceDiameter() {
        return lightSourceDiameter;
    }

    public String getLightSourceMaterialName() {
        return lightSourceMaterialName;
    }

    public String getStaircaseCutOutShape() {
        return staircaseCutOutShape;
    }

    public float getElevation() {
        return elevation;
    }

    public float getDropOnTopElevation() {
        return dropOnTopElevation;
    }

    public String getShelfElevations() {
        return shelfElevations;
    }

    public String getShelfBoxes() {
        return shelfBoxes;
    }

    public String getModelRotation() {
        return modelRotation;
    }

    public Map<String, String> getModelPresetTransformations() {
        return this.modelPresetTransformations;
    }

    public Map<String, Map<String, String>> getModelPresetTransformationName() {
        return this.modelPresetTransformationsName;
    }

    public Boolean getResizable() {
        return resizable;
    }

    public Boolean getDeformable() {
        return deformable;
    }

    public Boolean getTexturable() {
        return texturable;
    }

    public Boolean getDoororWindowWallCutOutOnBothSides() {
        return doorOrWindowWallCutOutOnBothSides;
    }

    /**
     * Converts the raw updated_at string into a long through the helper, whereas getUpdatedTime
     * returns the raw string.
     */
    public long getUpdateTime() {
        return FurnitureDatabaseHelperProvider.getInstance().decodeTimeFromTimestamp(this.updatedTime);
    }


    /**
     * Never returns null: a missing tag list becomes an immutable empty list, so callers must not
     * add to the result.
     */
    public List<String> getTagsId() {
        if (tags == null)
            return Collections.emptyList();
        else return tags;
    }

    public String getCategoryId() {
        return categoryID;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getCreator() {
        return creator;
    }

    /**
     * Builds a user-catalog entry from a local piece. Size, flags, creator, license, elevations
     * and model size come from the piece; door, window, sash, light, shelf and transformation data
     * come from the imported properties; category, subcategory, names and imported tags come from
     * the arguments. icon, model and libraryID start empty, and updateIconAndModelUserFurniture
     * fills icon and model later.
     */
    public CloudFurniture(String categoryId,
                          String subcatId,
                          List<LanguageTranslation> translations,
                          List<LanguageTranslation> importedTags,
                          CatalogPieceOfFurniture piece,
                          ImportedFurnitureProperties importedFurnitureProperties
    ) {
        this.id = piece.getId();
        this.categoryID = categoryId;
        // creationDate is stamped with the current time from the helper, while updatedTime below
        // gets a fixed constant.
        this.creationDate = FurnitureDatabaseHelperProvider.getInstance().getFormattedNowDate();
        this.creator = piece.getCreator();
        this.depth = piece.getDepth();
        this.doorOrWindow = piece.isDoorOrWindow();
        this.height = piece.getHeight();
        this.icon = "";
        this.libraryID = "";
        this.license = piece.getLicense();
        this.model = "";
        this.movable = piece.isMovable();
        // Imported pieces are always marked multi-part here, whereas fromJson reads this flag from
        // the map.
        this.multiPartModel = true;
        this.subcategoryID = subcatId;
        this.name = translations;
        // tags starts as an immutable empty list, so setUpTagIds must replace it rather than add
        // to it.
        this.tags = Collections.emptyList();
        this.importedTags = importedTags;
        this.updatedTime = "2000-04-03T11:49:25.121315Z";
        this.width = piece.getWidth();
        this.modelSize = piece.getModelSize();
        this.doorOrWindowCutOutShape = importedFurnitureProperties.getDoorOrWindowCutOutShape();
        this.doorOrWindowWallThickness = importedFurnitureProperties.getDoorOrWindowWallThickness();
        this.doorOrWindowWallDistance = importedFurnitureProperties.getDoorOrWindowWallDistance();
        this.doorOrWindowWidthDepthDeformable = importedFurnitureProperties.isDoorOrWindowWidthDepthDeformable();
        this.doorOrWindowSashXAxis = importedFurnitureProperties.getDoorOrWindowSashX();
        this.doorOrWindowSashYAxis = importedFurnitureProperties.getDoorOrWindowSashY();
        this.doorOrWindowSashWidth = importedFurnitureProperties.getDoorOrWindowSashWidth();
        this.doorOrWindowSashStartAngle = importedFurnitureProperties.getDoorOrWindowSashStartAngle();
        this.doorOrWindowSashEndAngle = importedFurnitureProperties.getDoorOrWindowSashEndAngle();
        this.lightSourceX = importedFurnitureProperties.getLightSourceX();
        this.lightSourceY = importedFurnitureProperties.getLightSourceY();
        this.lightSourceZ = importedFurnitureProperties.getLightSourceZ();
        this.lightSourceColor = importedFurnitureProperties.getLightSourceColor();
        this.lightSourceDiameter = importedFurnitureProperties.getLightSourceDiameter();
        this.lightSourceMaterialName = importedFurnitureProperties.getLightSourceMaterialName();
        this.staircaseCutOutShape = piece.getStaircaseCutOutShape();
        this.elevation = piece.getElevation();
        this.dropOnTopElevation = piece.getDropOnTopElevation();
        this.shelfElevations = importedFurnitureProperties.getShelfElevations();
        this.shelfBoxes = importedFurnitureProperties.getShelfBoxes();
        this.modelRotation = importedFurnitureProperties.getModelRotation();
        this.modelPresetTransformations = importedFurnitureProperties.getmodelPresetTransformations();
        this.modelPresetTransformationsName = importedFurnitureProperties.getmodelPresetTransformationsName();
        this.resizable = piece.isResizable();
        this.deformable = piece.isDeformable();
        this.texturable = piece.isTexturable();
        this.doorOrWindowWallCutOutOnBothSides = importedFurnitureProperties.isDoorOrWindowWallCutOutOnBothSides();
        // Marks the entry as user-local, not pro and not hidden, with its own order index.
        this.userLocalCatalog = true;
        this.isProFurniture = false;
        this.hiddenFromCloud = false;
        this.modifiable = piece.isModifiable();
        this.orderIndex = 10000;
        this.horizontallyRotable = piece.isHorizontallyRotatable();
    }

    public void setSubcategoryId(String newSubcatId) {
        this.subcategoryID = newSubcatId;
    }

    public void setCategoryId(String newCatId) {
        this.categoryID = newCatId;
    }

    @Override
    public String toString() {
        return this.id + " " + this.name + " " + this.tags + " " + this.importedTags;
    }

    /**
     * True only for entries built by the importing constructor.
     */
    public boolean getUserCatalogFurniture() {
        return this.userLocalCatalog;
    }

    /**
     * Null means not pro, so the unboxing in the else branch never meets a null.
     */
    public boolean getProFurniture() {
        if (this.isProFurniture == null)
            return false;
        else
            return this.isProFurniture;
    }

    /**
     * Returns an int flag: null or false gives 0, and true gives 1.
     */
    public int getHiddenFromCloud() {
        if (this.hiddenFromCloud != null && this.hiddenFromCloud)
            return 1;
        else
            return 0;
    }

    public int getOrderIndex() {
        return this.orderIndex;
    }

    public void setUpTagIds(List<String> tagIds) {
        this.tags = tagIds;
    }

    public void updateIdForUserCatalog(String catalogId) {
        // fall back to the given id when none is set yet
        if (this.id == null)
            this.id = catalogId;

        // Replaces every # and every space with an underscore, then appends _usr, so Oak Desk#2
        // becomes Oak_Desk_2_usr; both patterns are literal as regular expressions, and each
        // further call appends another suffix.
        this.id = this.id.replaceAll("#", "_").replaceAll(" ", "_") + "_usr";
    }

    public void setUpLocalIconContent(Content iconContent) {
        this.iconContent = iconContent;
    }

    /**
     * Stores the model content together with the flag saying it came from the default catalog;
     * isFromDefaultCatalog reports that flag.
     */
    public void setUpLocalModelContent(Content modelContent, boolean fromDefaultCatalog) {
        this.modelContent = modelContent;
        this.fromDefaultCatalog = fromDefaultCatalog;
    }

    /**
     * true selects the icon content and false the model content; either can still be null if its
     * setter was not called.
     */
    public Content getLocalContent(boolean iconContent) {
        if (iconContent)
            return this.iconContent;

        return this.modelContent;
    }

    /**
     * Must follow the two Content setters: it passes the stored contents, along with the current
     * icon and model strings, to the helper, assigns the results, and then sets the order index to
     * 950.
     */
    public void updateIconAndModelUserFurniture() {
        this.icon = FurnitureDatabaseHelperProvider.getInstance().getUrlFromContentIfThere(iconContent, icon);
        this.model = FurnitureDatabaseHelperProvider.getInstance().getUrlFromContentIfThere(modelContent, model);
        this.orderIndex = 950;
    }


    public Boolean isModifiable() {
        return this.modifiable;
    }

    @Override
    public String getIconPath() {
        // Prefixes the icon string with models and adds no separator, so an icon of /a/b.png
        // yields models/a/b.png.
        return "models" + this.icon;
    }

    @Override
    public String getModelPath() {
        if (model == null)
            return null;
        // Keeps the model string up to and including its first .zip and drops the rest. For
        // example, /m/sofa.zip?v=2 has .zip at index 7, so the substring ends at 11 and the result
        // is models/m/sofa.zip. A null model, or one without .zip, yields null.
        int end = model.indexOf(".zip");
        if (end == -1)
            return null;
        return "models" + model.substring(0, end + 4);
    }

    public boolean isFromDefaultCatalog() {
        return this.fromDefaultCatalog;
    }


    /**
     * Builds one entry per map by direct casts, so every key read into a primitive field must be
     * present with exactly the boxed type it is cast to (Float, Long, Integer or Boolean); a
     * missing key fails on unboxing, and a different numeric type fails the cast. Brand,
     * collection, purchase, photo, dimension and imported-tag fields are not read and stay null.
     */
    static List<CloudFurniture> fromJson(List<Map<String, Object>> jsonList) {
        List<CloudFurniture> result = new ArrayList<>();
        for (Map<String, Object> item : jsonList) {
            CloudFurniture f = new CloudFurniture();
            f.id = (String) item.get("id");
            f.categoryID = (String) item.get("categoryID");
            f.creationDate = (String) item.get("creationDate");
            f.creator = (String) item.get("creator");
            f.depth = (Float) item.get("depth");
            f.doorOrWindow = (Boolean) item.get("doorOrWindow");
            f.height = (Float) item.get("height");
            f.icon = (String) item.get("icon");
            f.libraryID = (String) item.get("libraryID");
            f.license = (String) item.get("license");
            f.model = (String) item.get("model");
            f.movable = (Boolean) item.get("movable");
            f.multiPartModel = (Boolean) item.get("multiPartModel");
            /**
             * LanguageTranslations fetched from Cloud;
             */
            f.name = LanguageTranslation.fromJson((List<Map<String, Object>>) item.get("name"));
            f.subcategoryID = (String) item.get("subcategoryID");
            f.tags = (List<String>) item.get("tagsIDs");
            f.updatedTime = (String) item.get("updated_at");
            f.width = (Float) item.get("width");
            f.modelSize = (Long) item.get("modelSize");
            f.doorOrWindowCutOutShape = (String) item.get("doorOrWindowCutOutShape");
            f.doorOrWindowWallThickness = (Float) item.get("doorOrWindowWallThickness");
            f.doorOrWindowWallDistance = (Float) item.get("doorOrWindowWallDistance");
            f.doorOrWindowWidthDepthDeformable = (Boolean) item.get("doorOrWindowWidthDepthDeformable");
            f.doorOrWindowSashXAxis = (String) item.get("doorOrWindowSashXAxis");
            f.doorOrWindowSashYAxis = (String) item.get("doorOrWindowSashYAxis");
            f.doorOrWindowSashWidth = (String) item.get("doorOrWindowSashWidth");
            f.doorOrWindowSashStartAngle = (String) item.get("doorOrWindowSashStartAngle");
            f.doorOrWindowSashEndAngle = (String) item.get("doorOrWindowSashEndAngle");
            f.lightSourceX = (String) item.get("lightSourceX");
            f.lightSourceY = (String) item.get("lightSourceY");
            f.lightSourceZ = (String) item.get("lightSourceZ");
            f.lightSourceColor = (String) item.get("lightSourceColor");
            f.lightSourceDiameter = (String) item.get("lightSourceDiameter");
            f.lightSourceMaterialName = (String) item.get("lightSourceMaterialName");
            f.staircaseCutOutShape = (String) item.get("staircaseCutOutShape");
            f.elevation = (Float) item.get("elevation");
            f.dropOnTopElevation = (Float) item.get("dropOnTopElevation");
            f.shelfElevations = (String) item.get("shelfElevations");
            f.shelfBoxes = (String) item.get("shelfBoxes");
            f.modelRotation = (String) item.get("modelRotation");
            f.modelPresetTransformations = (Map<String, String>) item.get("modelPresetTransformations");
            f.modelPresetTransformationsName = (Map<String, Map<String, String>>) item.get("modelPresetTransformationsName");
            f.resizable = (Boolean) item.get("resizable");
            f.deformable = (Boolean) item.get("deformable");
            f.texturable = (Boolean) item.get("texturable");
            f.doorOrWindowWallCutOutOnBothSides = (Boolean) item.get("doorOrWindowWallCutOutOnBothSides");
            f.hiddenFromCloud = (Boolean) item.get("hiddenFromCloud");
            f.isProFurniture = (Boolean) item.get("pro");
            // orderIndex is always overwritten here, so the field default of 1000 never survives
            // this path.
            f.orderIndex = (Integer) item.get("orderIndex");
            f.horizontallyRotable = (Boolean) item.get("horizontallyRotatable");

            result.add(f);
        }
        return result;
    }

    /**
     * No-argument constructor used by fromJson and available to Gson; field initializers still
     * apply, so orderIndex starts at 1000 and the local flags start at false.
     */
    public CloudFurniture() {
    }

    /**
     * Tags this entry as the MODEL kind of the shared database link enumeration.
     */
    @Override
    public DatabaseLinkedType getDatabaseLinkedType() {
        return DatabaseLinkedType.MODEL;
    }


    public String getBrandId() {
        return brandID;
    }

    public String getBrandInfo() {
        return brandInfo;
    }

    public String getBrandProductCode() {
        return brandProductCode;
    }

    public String getCollectionID() {
        return collectionID;
    }


    public String getPurchaseURL() {
        return purchaseURL;
    }

    public String getIrlPhotoURL() {
        return irlPhotoURL;
    }


    public List<String> getAvailableDims() {
        return availableDims;
    }
}
