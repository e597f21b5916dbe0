/*
 * Holds one furniture catalog entry as kept in the local "furniture" table and turns its
 * text-encoded columns into typed values for the app's model classes. An instance is built either
 * from a database row, where the two preset-transformation columns arrive as JSON and are decoded
 * through the FurnitureDatabaseHelperProvider singleton, or from a CloudFurniture, whose getter
 * results are copied one by one. Static members supply the table and column names, the column
 * definitions for creation, the column and placeholder list for inserts and the column lists for
 * three indexes. Sash, light, shelf and rotation data stay as space-separated number strings and
 * are parsed anew, and divided by the caller's scale factors, on every call.
 */
package com.sm.sweethome3d.furnituremanager.database.models;

import com.ralranor.sweethome3d.model.BoxBounds;
import com.ralranor.sweethome3d.model.Content;
import com.ralranor.sweethome3d.model.LightSource;
import com.ralranor.sweethome3d.model.Sash;
import com.sm.sweethome3d.furnituremanager.base.FurnitureDatabaseHelperProvider;
import com.sm.sweethome3d.furnituremanager.network.models.CloudFurniture;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

public class DatabaseFurniture implements DatabaseModel {


    /**
     * ALL_COLUMNS, "furniture.*", selects every column of this table only, even when a query joins
     * other tables.
     */
    public static final String TABLE_NAME = "furniture";
    public static final String ALL_COLUMNS = TABLE_NAME + ".*";
    /**
     * Constants ending in _COLUMN carry the table prefix, so ID_COLUMN is "furniture.id", while
     * those ending in _COLUMN_NAME, and UPDATED_DATE_COLUMN, are bare names; the prefixed form
     * stays unambiguous where a joined table has a column of the same name.
     */
    public static final String ID_COLUMN = TABLE_NAME + ".id";
    public static final String CATEGORY_COLUMN_NAME = "categoryID";
    public static final String CATEGORY_COLUMN = TABLE_NAME + "." + CATEGORY_COLUMN_NAME;
    public static final String SUBCATEGORY_COLUMN_NAME = "subcategoryID";
    public static final String SUBCATEGORY_COLUMN = TABLE_NAME + "." + SUBCATEGORY_COLUMN_NAME;
    /**
     * Two update columns exist: updated_time_mills holds the long updateTimeMillis, and updated_at
     * holds the updatedTime string.
     */
    public static final String UPDATED_TIME_COLUMN = TABLE_NAME + ".updated_time_mills";
    public static final String UPDATED_DATE_COLUMN = "updated_at";
    public static final String USER_LOCAL_COLUMN = TABLE_NAME + ".userFurniture";
    public static final String ORDER_COLUMN = TABLE_NAME + ".orderIndex";
    /**
     * hiddenFromCloud is an integer column, matching the int field, not a boolean like the other
     * flags.
     */
    public static final String HIDDEN_FROM_CLOUD_COLUMN_NAME = "hiddenFromCloud";
    public static final String HIDDEN_FROM_CLOUD_COLUMN = TABLE_NAME + "." + HIDDEN_FROM_CLOUD_COLUMN_NAME;
    /**
     * Holds only the parenthesized column definitions, 51 of them, so the caller puts the create
     * statement and table name in front. Its column order matches the list in insertCommand, so a
     * new column has to be added to both. nameInCurrentLanguage, the tag lists and the brand,
     * collection, URL and dimension fields have no column here.
     */
    public static String CREATE_COMMAND = "(id string primary key, categoryID string, creationDate string, creator string, depth real, doorOrWindow boolean, " +
            "height real, icon string, libraryID string, license string, model string, movable boolean, multiPartModel boolean, subcategoryID string, " +
            "updated_at string, width real, modelSize real, doorOrWindowCutOutShape string, doorOrWindowWallThickness real, doorOrWindowWallDistance real, " +
            "doorOrWindowWidthDepthDeformable boolean, doorOrWindowSashXAxis string, doorOrWindowSashYAxis string, doorOrWindowSashWidth string, " +
            "doorOrWindowSashStartAngle string, doorOrWindowSashEndAngle string, lightSourceX string, lightSourceY string, lightSourceZ string, " +
            "lightSourceColor string, lightSourceDiameter string, lightSourceMaterialName string, staircaseCutOutShape string, elevation real, " +
            "dropOnTopElevation real, shelfElevations string, shelfBoxes string, modelRotation string, " +
            "modelPresetTransformations string, modelPresetTransformationsName string, resizable boolean, " +
            "deformable boolean, texturable boolean, doorOrWindowWallCutOutOnBothSides boolean, " +
            "hiddenFromCloud integer, proFurniture boolean, orderIndex long, userFurniture boolean, " +
            "modifiable boolean, horizontalRotatable boolean, updated_time_mills long)";
    String id;
    String categoryID;
    String creationDate;
    String creator;
    float depth;
    boolean doorOrWindow;
    float height;
    String icon;
    String libraryID;
    String license;
    String model;
    boolean movable;
    boolean multiPartModel;
    /**
     * Set only by the row constructor; an instance built from CloudFurniture leaves it null.
     */
    String nameInCurrentLanguage;
    String subcategoryID;
    /**
     * Tag ids, set only by the CloudFurniture constructor; null for an instance built from a row.
     */
    List<String> tags;
    /**
     * Translated tags, set only by the row constructor; getTranslationTagsFor needs it non-null.
     */
    List<String> tagsInCurrentLanguage;
    /**
     * Text of the updated_at column, returned by both getUpdatedDate and getUpdatedTime.
     */
    String updatedTime;
    float width;
    long modelSize;
    String doorOrWindowCutOutShape;
    /**
     * A value of 0 here is read as unset by getDoorWallThickness and getWallDistance, which then
     * return the caller's value instead.
     */
    float doorOrWindowWallThickness;
    float doorOrWindowWallDistance;
    /**
     * Boxed so that null can mean unset; getWidthDepthDeformable turns null into true.
     */
    Boolean doorOrWindowWidthDepthDeformable;
    /**
     * These five strings hold one space-separated value per sash, and getSashes requires all five
     * to have the same count.
     */
    String doorOrWindowSashXAxis;
    String doorOrWindowSashYAxis;
    String doorOrWindowSashWidth;
    String doorOrWindowSashStartAngle;
    String doorOrWindowSashEndAngle;
    /**
     * One space-separated value per light source in each of X, Y, Z and color, and optionally in
     * diameter.
     */
    String lightSourceX;
    String lightSourceY;
    String lightSourceZ;
    String lightSourceColor;
    String lightSourceDiameter;
    String lightSourceMaterialName;
    String staircaseCutOutShape;
    float elevation;
    float dropOnTopElevation;
    /**
     * Space-separated elevations, one per shelf.
     */
    String shelfElevations;
    /**
     * Space-separated numbers in groups of six, one group per shelf box.
     */
    String shelfBoxes;
    /**
     * Nine space-separated numbers forming a 3x3 matrix, parsed by getModelRotation.
     */
    String modelRotation;
    /**
     * Maps a transformation key to its value; the names map below maps the same kind of key to a
     * locale-to-name map, and getAdditionalProperties reads both together.
     */
    Map<String, String> modelPresetTransformations;
    Map<String, Map<String, String>> modelPresetTransformationsName;
    Boolean resizable;
    Boolean deformable;
    Boolean texturable;
    Boolean doorOrWindowWallCutOutOnBothSides;
    /**
     * Update time in milliseconds, stored in updated_time_mills and returned by getTimeMillis.
     */
    long updateTimeMillis;
    int hiddenFromCloud;
    Boolean proFurniture;
    int orderIndex;
    Boolean userFurniture;
    Boolean modifiable;
    Boolean horizontalRotatable;
    /**
     * The brand, collection, URL and dimension fields below have no column in CREATE_COMMAND and
     * are set by the constructors.
     */
    String brandID;
    String brandInfo;
    String brandProductCode;
    String collectionID;
    String purchaseURL;
    String irlPhotoURL;
    List<String> availableProductDims;

    /**
     * Builds an entry from the values of a stored row; every argument is assigned as given except
     * the two preset-transformation strings, which are JSON and are decoded into maps. The tags
     * field stays null here; only the translated tag list is set.
     */
    public DatabaseFurniture(String id, String categoryID, String creationDate, String creator, float depth, boolean doorOrWindow,
                             float height, String icon, String libraryID, String license, String model, boolean movable, boolean multiPartModel,
                             String nameInCurrentLanguage, String subcategoryID, List<String> tagsInCurrentLanguage, String updatedTime,
                             float width, long modelSize, String doorOrWindowCutOutShape, float doorOrWindowWallThickness,
                             float doorOrWindowWallDistance, Boolean doorOrWindowWidthDepthDeformable, String doorOrWindowSashXAxis,
                             String doorOrWindowSashYAxis, String doorOrWindowSashWidth, String doorOrWindowSashStartAngle,
                             String doorOrWindowSashEndAngle, String lightSourceX, String lightSourceY, String lightSourceZ,
                             String lightSourceColor, String lightSourceDiameter, String lightSourceMaterialName, String staircaseCutOutShape,
                             float elevation, float dropOnTopElevation, String shelfElevations, String shelfBoxes,
                             String modelRotation, String modelPresetTransformations, String modelPresetTransformationsName,
                             Boolean resizable, Boolean deformable, Boolean texturable, Boolean doorOrWindowWallCutOutOnBothSides,
                             long updateTimeMillis, int hiddenFromCloud, Boolean proFurniture, int orderIndex,
                             Boolean userFurniture, Boolean modifiable, Boolean horizontalRotatable, String brandID,
                             String brandInfo, String brandProductCode, String collectionID, String purchaseURL,
                             String irlPhotoURL, List<String> availableProductDims) {
        this.id = id;
        this.categoryID = categoryID;
        this.creationDate = creationDate;
        this.creator = creator;
        this.depth = depth;
        this.doorOrWindow = doorOrWindow;
        this.height = height;
        this.icon = icon;
        this.libraryID = libraryID;
        this.license = license;
        this.model = model;
        this.movable = movable;
        this.multiPartModel = multiPartModel;
        this.nameInCurrentLanguage = nameInCurrentLanguage;
        this.subcategoryID = subcategoryID;
        this.tagsInCurrentLanguage = tagsInCurrentLanguage;
        this.updatedTime = updatedTime;
        this.width = width;
        this.modelSize = modelSize;
        this.doorOrWindowCutOutShape = doorOrWindowCutOutShape;
        this.doorOrWindowWallThickness = doorOrWindowWallThickness;
        this.doorOrWindowWallDistance = doorOrWindowWallDistance;
        this.doorOrWindowWidthDepthDeformable = doorOrWindowWidthDepthDeformable;
        this.doorOrWindowSashXAxis = doorOrWindowSashXAxis;
        this.doorOrWindowSashYAxis = doorOrWindowSashYAxis;
        this.doorOrWindowSashWidth = doorOrWindowSashWidth;
        this.doorOrWindowSashStartAngle = doorOrWindowSashStartAngle;
        this.doorOrWindowSashEndAngle = doorOrWindowSashEndAngle;
        this.lightSourceX = lightSourceX;
        this.lightSourceY = lightSourceY;
        this.lightSourceZ = lightSourceZ;
        this.lightSourceColor = lightSourceColor;
        this.lightSourceDiameter = lightSourceDiameter;
        this.lightSourceMaterialName = lightSourceMaterialName;
        this.staircaseCutOutShape = staircaseCutOutShape;
        this.elevation = elevation;
        this.dropOnTopElevation = dropOnTopElevation;
        this.shelfElevations = shelfElevations;
        this.shelfBoxes = shelfBoxes;
        this.modelRotation = modelRotation;
        // Both decoding calls go through FurnitureDatabaseHelperProvider.getInstance(), so
        // building an instance from a row depends on that singleton.
        setModelPresetTransformationsJson(modelPresetTransformations);
        setModelPresetTransformationsNameJson(modelPresetTransformationsName);
        this.resizable = resizable;
        this.deformable = deformable;
        this.texturable = texturable;
        this.doorOrWindowWallCutOutOnBothSides = doorOrWindowWallCutOutOnBothSides;
        this.updateTimeMillis = updateTimeMillis;
        this.hiddenFromCloud = hiddenFromCloud;
        this.proFurniture = proFurniture;
        this.orderIndex = orderIndex;
        this.userFurniture = userFurniture;
        this.modifiable = modifiable;
        this.horizontalRotatable = horizontalRotatable;
        this.brandID = brandID;
        this.brandInfo = brandInfo;
        this.brandProductCode = brandProductCode;
        this.collectionID = collectionID;
        this.purchaseURL = purchaseURL;
        this.irlPhotoURL = irlPhotoURL;
        this.availableProductDims = availableProductDims;
    }

    /**
     * Builds an entry from a CloudFurniture by copying each getter's result. nameInCurrentLanguage
     * and tagsInCurrentLanguage are not set and stay null; tags gets the cloud's tag id list.
     */
    public DatabaseFurniture(CloudFurniture furniture){
        this.id = furniture.getId();
        this.categoryID = furniture.getCategoryId();
        this.creationDate = furniture.getCreationDate();
        this.creator = furniture.getCreator();
        this.depth = furniture.getDepth();
        this.doorOrWindow = furniture.getDoorOrWindow();
        this.height = furniture.getHeight();
        this.icon = furniture.getIcon();
        this.libraryID = furniture.getLibraryId();
        this.license = furniture.getLicense();
        this.model = furniture.getModel();
        this.movable = furniture.getMovable();
        this.multiPartModel = furniture.getMultiPartModel();
        this.subcategoryID = furniture.getSubCategoryId();
        this.tags = furniture.getTagsId();
        this.updatedTime = furniture.getUpdatedTime();
        this.width = furniture.getWidth();
        this.modelSize = furniture.getModelSize();
        this.doorOrWindowCutOutShape = furniture.getDoorOrWindowCutOutShape();
        this.doorOrWindowWallThickness = furniture.getDoorOrWindowWallThickness();
        this.doorOrWindowWallDistance = furniture.getDoorOrWindowWallDistance();
        this.doorOrWindowWidthDepthDeformable = furniture.getDoorOrWindowWidthDepthDeformable();
        this.doorOrWindowSashXAxis = furniture.getDoorOrWindowSashXAxis();
        this.doorOrWindowSashYAxis = furniture.getDoorOrWindowSashYAxis();
        this.doorOrWindowSashWidth = furniture.getDoorOrWindowSashWidth();
        this.doorOrWindowSashStartAngle = furniture.getDoorOrWindowSashStartAngle();
        this.doorOrWindowSashEndAngle = furniture.getDoorOrWindowSashEndAngle();
        this.lightSourceX = furniture.getLightSourceX();
        this.lightSourceY = furniture.getLightSourceY();
        this.lightSourceZ = furniture.getLightSourceZ();
        this.lightSourceColor = furniture.getLightSourceColor();
        this.lightSourceDiameter = furniture.getLightSourceDiameter();
        this.lightSourceMaterialName = furniture.getLightSourceMaterialName();
        this.staircaseCutOutShape = furniture.getStaircaseCutOutShape();
        this.elevation = furniture.getElevation();
        this.dropOnTopElevation = furniture.getDropOnTopElevation();
        this.shelfElevations = furniture.getShelfElevations();
        this.shelfBoxes = furniture.getShelfBoxes();
        this.modelRotation = furniture.getModelRotation();
        // The maps are taken as returned by CloudFurniture, with no JSON step and without the
        // empty-map substitute that setModelPresetTransformationsJson applies.
        this.modelPresetTransformations = furniture.getModelPresetTransformations();
        this.modelPresetTransformationsName = furniture.getModelPresetTransformationName();
        this.resizable = furniture.getResizable();
        this.deformable = furniture.getDeformable();
        this.texturable = furniture.getTexturable();
        this.doorOrWindowWallCutOutOnBothSides = furniture.getDoororWindowWallCutOutOnBothSides();
        this.updateTimeMillis = furniture.getUpdateTime();
        this.userFurniture = furniture.getUserCatalogFurniture();
        this.proFurniture = furniture.getProFurniture();
        this.hiddenFromCloud = furniture.getHiddenFromCloud();
        this.orderIndex = furniture.getOrderIndex();
        this.modifiable = furniture.isModifiable();
        this.horizontalRotatable = furniture.getHorizontallyRotatable();
        this.brandID = furniture.getBrandId();
        this.brandInfo = furniture.getBrandInfo();
        this.brandProductCode = furniture.getBrandProductCode();
        this.collectionID = furniture.getCollectionID();
        this.purchaseURL = furniture.getPurchaseURL();
        this.irlPhotoURL = furniture.getIrlPhotoURL();
        this.availableProductDims = furniture.getAvailableDims();
    }

    /**
     * Builds the column list and value placeholders for an insert, in the form "(id, ...,
     * updated_time_mills) values (?,...,?)"; the statement head and table name come from the
     * caller. Values must be bound in this column order.
     */
    public static String insertCommand() {
        String commandNames = "(id, categoryID, creationDate, creator, depth, doorOrWindow, " +
                "height, icon, libraryID, license, model, movable, multiPartModel, subcategoryID, " +
                "updated_at, width, modelSize, doorOrWindowCutOutShape, doorOrWindowWallThickness, doorOrWindowWallDistance, " +
                "doorOrWindowWidthDepthDeformable, doorOrWindowSashXAxis, doorOrWindowSashYAxis, doorOrWindowSashWidth, " +
                "doorOrWindowSashStartAngle, doorOrWindowSashEndAngle, lightSourceX, lightSourceY, lightSourceZ, " +
                "lightSourceColor, lightSourceDiameter, lightSourceMaterialName, staircaseCutOutShape, elevation, " +
                "dropOnTopElevation, shelfElevations, shelfBoxes, modelRotation, " +
                "modelPresetTransformations, modelPresetTransformationsName, resizable, " +
                "deformable, texturable, doorOrWindowWallCutOutOnBothSides, " +
                "hiddenFromCloud, proFurniture, orderIndex, userFurniture, " +
                "modifiable, horizontalRotatable, updated_time_mills)";

        StringBuilder placeholders = new StringBuilder();
        // Splitting on commas gives one piece per column, 51 here, with the parentheses left
        // inside the first and last pieces, which does not change the count; so the placeholder
        // count follows the column list whenever it is edited.
        String[] columnNames = commandNames.split(",");
        for (int i = 0; i < columnNames.length; i++) {
            placeholders.append("?");
            // The comma is skipped after the last placeholder, so 3 columns would give "?,?,?".
            if (i != columnNames.length - 1) {
                placeholders.append(",");
            }
        }

        return commandNames + " values (" + placeholders.toString() + ")";
    }

    @Override
    public String getDbId() {
        return id;
    }

    public String getNameInCurrentLang() {
        return nameInCurrentLanguage;
    }

    public String getDescription() {
        return null;
    }

    public String getInformation() {
        return null;
    }

    public String getLicense() {
        return license;
    }

    /**
     * Copies tagsInCurrentLanguage into a new array of the same size and order; the list must be
     * non-null, which holds only for instances made by the row constructor.
     */
    public String[] getTranslationTagsFor() {
        String[] translatedArray = new String[tagsInCurrentLanguage.size()];
        for(int i = 0; i < tagsInCurrentLanguage.size(); i++){
            translatedArray[i] = tagsInCurrentLanguage.get(i);
        }
        return translatedArray;
    }

    public String getGradeString() {
        return null;
    }

    public String getCreationDateString() {
        return creationDate;
    }

    public boolean getMultiPart(boolean multiPart) {
        return multiPartModel;
    }

    public float getWidth() {
        return width;
    }

    public float getDepth() {
        return depth;
    }

    public float getHeight() {
        return height;
    }

    public float getElevation() {
        return elevation;
    }

    public float getDropOnTopElevation() {
        return dropOnTopElevation;
    }

    public boolean getMovable() {
        return movable;
    }

    public boolean getDoorOrWindow() {
        return doorOrWindow;
    }

    /**
     * An empty string is turned into null, so callers see either null or a non-empty shape; a null
     * stays null.
     */
    public String getStairCaseCutOutShape() {
        return (this.staircaseCutOutShape == null || !this.staircaseCutOutShape.isEmpty())? this.staircaseCutOutShape : null;
    }

    /**
     * Returns the 3x3 rotation matrix of the 3D model parsed from the nine space separated values
     * stored in {@code modelRotation}.
     *
     * @return the rotation matrix, or null if the value is missing or malformed.
     */
    public float[][] getModelRotation() {
        try {
            if (modelRotation == null) {
                return null;
            }
            // The limit of 9 caps the split at nine pieces with any excess left in the ninth, so
            // "1 0 0 0 1 0 0 0 1" yields nine values, while ten numbers make the ninth piece "1
            // 5", which fails to parse and gives null; fewer than nine give null at the length
            // check. A leading space yields an empty first piece that also fails to parse.
            String[] values = modelRotation.split(" +", 9);
            if (values.length != 9) {
                return null;
            }
            // Values fill the matrix row by row: values 0 to 2 form row 0, 3 to 5 row 1 and 6 to 8
            // row 2.
            return new float[][]{
                    new float[]{Float.parseFloat(values[0]), Float.parseFloat(values[1]), Float.parseFloat(values[2])},
                    new float[]{Float.parseFloat(values[3]), Float.parseFloat(values[4]), Float.parseFloat(values[5])},
                    new float[]{Float.parseFloat(values[6]), Float.parseFloat(values[7]), Float.parseFloat(values[8])}};
        } catch (MissingResourceException ex) {
            return null;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    public String getModelFlagsString() {
        return null;
    }

    /**
     * Boxed from the primitive field, so the result is never null.
     */
    public Long getModelSize() {
        return modelSize;
    }

    public String getCreator() {
        return creator;
    }

    /**
     * This getter and the three after it treat a null flag as true, so a row with no value in
     * those columns allows resizing, deformation, texturing and horizontal rotation.
     */
    public boolean getResizable() {
        return (this.resizable == null)? true : this.resizable;
    }

    public boolean getDeformable() {
        return (this.deformable == null)? true : this.deformable;
    }

    public boolean getTexturable() {
        return (this.texturable == null)? true : this.texturable;
    }

    public boolean getHorizontalRotatable() {
        return (this.horizontalRotatable == null)? true : this.horizontalRotatable;
    }

    public String getPriceString() {
        return null;
    }

    public String getValueAddedTaxPercentage() {
        return null;
    }

    public String getCurrency() {
        return null;
    }

    /**
     * Merges both preset maps into one flat map under prefixed keys, but only when both are
     * non-null; otherwise an empty map is returned. A new HashMap is built on each call.
     */
    public Map<String, String> getAdditionalProperties(String currentLocale) {
        if (this.modelPresetTransformations != null && this.modelPresetTransformationsName != null) {
            Map<String, String> propertiesMap = new HashMap<String, String>();
            for(Map.Entry<String, String> entry: this.modelPresetTransformations.entrySet()){
                // Each transformation entry keeps its value under "modelPresetTransformations_"
                // plus its key.
                propertiesMap.put("modelPresetTransformations_" + entry.getKey(), entry.getValue());
            }
            for(Map.Entry<String, Map<String, String>> entry: this.modelPresetTransformationsName.entrySet()){
                // The name is chosen in order: the requested locale, then "en", then "--". For
                // names {"open": {"fr": "Ouvert", "en": "Open"}} and locale "de", the key
                // "modelPresetTransformationsName_open" gets "Open"; with locale "fr" it gets
                // "Ouvert".
                String value = "--";
                if(entry.getValue().containsKey(currentLocale)) {
                    value = entry.getValue().get(currentLocale);
                }else if(entry.getValue().containsKey("en")){
                    value = entry.getValue().get("en");
                }
                propertiesMap.put("modelPresetTransformationsName_" + entry.getKey(), value);
            }
            return propertiesMap;

        }
        // Collections.emptyMap is immutable, so callers cannot add to the result in this case.
        return Collections.emptyMap();
    }

    public Map<String, Content> getAdditionalContents() {
        return Collections.emptyMap();
    }

    public String getDoorOrWindowCutOutShape() {
        return doorOrWindowCutOutShape;
    }

    /**
     * A stored thickness of 0 means unset and the caller's value is returned: stored 0 with
     * argument 12.5 gives 12.5, while stored 8 gives 8 whatever the argument.
     */
    public float getDoorWallThickness(float wallThickness) {
        return (doorOrWindowWallThickness == 0)? wallThickness: doorOrWindowWallThickness;
    }

    /**
     * Same 0-means-unset rule, with the int argument widened to float: stored 0 and argument 3
     * give 3.0.
     */
    public float getWallDistance(int wallDistance) {
        return (doorOrWindowWallDistance == 0)? wallDistance: doorOrWindowWallDistance;
    }

    /**
     * Both this and getWidthDepthDeformable read null as true.
     */
    public boolean getWallCutOutOnBothSide() {
        return (doorOrWindowWallCutOutOnBothSides == null)? true : doorOrWindowWallCutOutOnBothSides;
    }

    public boolean getWidthDepthDeformable() {
        return (doorOrWindowWidthDepthDeformable == null)? true : doorOrWindowWidthDepthDeformable;
    }

    /**
     * Parses the five sash strings in parallel into one Sash per position. X coordinate and width
     * are divided by xScale, Y by yScale, and both angles are read in degrees and converted to
     * radians.
     */
    public Sash[] getSashes(float xScale, float yScale) {
        Sash[] sashes;
        // No X values means no sashes, returned as an empty array rather than null, unlike
        // getLightSources and the shelf methods.
        if (doorOrWindowSashXAxis == null || doorOrWindowSashXAxis.isEmpty()) {
            sashes = new Sash[0];
        } else {
            // Once X values exist the other four strings must be non-null, as they are split
            // without a null check.
            String[] xAxisValues = doorOrWindowSashXAxis.split(" +");
            String[] yAxisValues = doorOrWindowSashYAxis.split(" +");
            // Each count check throws IllegalArgumentException whose message quotes the offending
            // string itself, not a column name.
            if (yAxisValues.length != xAxisValues.length) {
                throw new IllegalArgumentException("Expected " + xAxisValues.length
                        + " values in " + doorOrWindowSashYAxis + " key");
            }
            String[] widthValues = doorOrWindowSashWidth.split(" +");
            if (widthValues.length != xAxisValues.length) {
                throw new IllegalArgumentException("Expected " + xAxisValues.length
                        + " values in " + doorOrWindowSashWidth + " key");
            }
            String[] startAngleValues = doorOrWindowSashStartAngle.split(" +");
            if (startAngleValues.length != xAxisValues.length) {
                throw new IllegalArgumentException("Expected " + xAxisValues.length
                        + " values in " + doorOrWindowSashStartAngle + " key");
            }
            String[] endAngleValues = doorOrWindowSashEndAngle.split(" +");
            if (endAngleValues.length != xAxisValues.length) {
                throw new IllegalArgumentException("Expected " + xAxisValues.length
                        + " values in " + doorOrWindowSashEndAngle + " key");
            }

            sashes = new Sash[xAxisValues.length];
            for (int i = 0; i < sashes.length; i++) {
                // With X "10 50", Y "0 0", width "40 40", start "0 0", end "90 -90" and both
                // scales 2, the first sash gets x 5, y 0, width 20, start 0 and end about 1.5708
                // radians; the second gets x 25 and end about -1.5708.
                sashes[i] = new Sash(Float.parseFloat(xAxisValues [i]) / xScale,
                        Float.parseFloat(yAxisValues [i]) / yScale,
                        Float.parseFloat(widthValues [i]) / xScale,
                        (float)Math.toRadians(Float.parseFloat(startAngleValues [i])),
                        (float)Math.toRadians(Float.parseFloat(endAngleValues [i])));
            }
        }
        return sashes;
    }

    /**
     * Parses parallel X, Y, Z, color and optional diameter strings into one LightSource per
     * position, dividing X, Y and Z by their own scale factors and the diameter by scaleX.
     */
    public LightSource[] getLightSources(float scaleX, float scaleY, float scaleZ) {
        // Stays null, not an empty array, when there is no X value.
        LightSource[] lightSources = null;
        if (lightSourceX != null && !lightSourceX.isEmpty()) {

            String[] xAxisValues = lightSourceX.split(" +");
            String[] yAxisValues = lightSourceY.split(" +");
            if (yAxisValues.length != xAxisValues.length) {
                throw new IllegalArgumentException("Expected " + xAxisValues.length
                        + " values in " + lightSourceY + " key");
            }
            String[] zAxisValues = lightSourceZ.split(" +");
            if (zAxisValues.length != xAxisValues.length) {
                throw new IllegalArgumentException("Expected " + xAxisValues.length
                        + " values in " + lightSourceZ + " key");
            }
            String[] colorValues = lightSourceColor.split(" +");
            if (colorValues.length != xAxisValues.length) {
                throw new IllegalArgumentException("Expected " + xAxisValues.length
                        + " values in " + lightSourceColor + " key");
            }
            // Diameter is the only optional list: when absent each light gets a null diameter,
            // when present it must have the same count as X.
            String[] diameterValues = null;
            if (lightSourceDiameter != null && !lightSourceDiameter.isEmpty()) {
                diameterValues = lightSourceDiameter.split(" +");
                if (diameterValues.length != xAxisValues.length) {
                    throw new IllegalArgumentException("Expected " + xAxisValues.length
                            + " values in " + lightSourceDiameter + " key");
                }
            }

            lightSources = new LightSource[xAxisValues.length];
            for (int i = 0; i < lightSources.length; i++) {
                // A leading "#" marks hexadecimal: "#FFFFFF" gives 16777215, "255" gives 255.
                // Eight hex digits above 7FFFFFFF, such as "#FFFFFFFF", exceed the int range and
                // Integer.parseInt throws NumberFormatException.
                int color = colorValues [i].startsWith("#")
                        ? Integer.parseInt(colorValues [i].substring(1), 16)
                        : Integer.parseInt(colorValues [i]);
                lightSources [i] = new LightSource(Float.parseFloat(xAxisValues [i]) / scaleX,
                        Float.parseFloat(yAxisValues [i]) / scaleY,
                        Float.parseFloat(zAxisValues [i]) / scaleZ,
                        color,
                        diameterValues != null
                                ? Float.valueOf(Float.parseFloat(diameterValues [i]) / scaleX)
                                : null);
            }
        }
        return lightSources;
    }

    public String getLightSourceMaterialNames() {
        return lightSourceMaterialName;
    }

    /**
     * Splits the elevations on spaces and divides each by scale: "10 40" with scale 2 gives {5,
     * 20}; null or empty gives null.
     */
    public float[] getShelfElevations(float scale) {
        float[] shelfElevations = null;
        if (this.shelfElevations != null && !this.shelfElevations.isEmpty()) {
            String[] elevationValues = this.shelfElevations.split(" +");
            shelfElevations = new float[elevationValues.length];
            for (int i = 0; i < elevationValues.length; i++) {
                shelfElevations [i] = Float.parseFloat(elevationValues [i]) / scale;
            }
        }
        return shelfElevations;
    }

    /**
     * Reads shelf boxes six numbers at a time; in each group values 0 to 2, and again 3 to 5, are
     * divided by scaleX, scaleY and scaleZ respectively. Null or empty gives null.
     */
    public BoxBounds[] getShelfBoxes(float scaleX, float scaleY, float scaleZ) {
        BoxBounds[] shelfBoxes = null;
        if (this.shelfBoxes != null && !this.shelfBoxes.isEmpty()) {
            String[] shelfBoxesValues = this.shelfBoxes.split(" +");
            // Twelve values make two boxes; eleven throw IllegalArgumentException before any box
            // is built.
            if (shelfBoxesValues.length % 6 != 0) {
                throw new IllegalArgumentException("Expected a multiple of 6 values in " + this.shelfBoxes + " key");
            }
            shelfBoxes = new BoxBounds[shelfBoxesValues.length / 6];
            for (int i = 0; i < shelfBoxes.length; i++) {
                shelfBoxes [i] = new BoxBounds(
                        Float.parseFloat(shelfBoxesValues [i * 6]) / scaleX,
                        Float.parseFloat(shelfBoxesValues [i * 6 + 1]) / scaleY,
                        Float.parseFloat(shelfBoxesValues [i * 6 + 2]) / scaleZ,
                        Float.parseFloat(shelfBoxesValues [i * 6 + 3]) / scaleX,
                        Float.parseFloat(shelfBoxesValues [i * 6 + 4]) / scaleY,
                        Float.parseFloat(shelfBoxesValues [i * 6 + 5]) / scaleZ);
            }
        }
        return shelfBoxes;
    }

    /**
     * Returns the same updated_at text as getUpdatedTime.
     */
    public String getUpdatedDate() {
        return updatedTime;
    }

    public String getModel() {
        return model;
    }

    /**
     * Swaps the file name for ".zip" by cutting at the last slash: "/lib/chair/chair.obj" gives
     * "/lib/chair.zip". With no slash, lastIndexOf returns -1 and substring throws
     * StringIndexOutOfBoundsException, so the model path must contain a slash.
     */
    public String getZipPath() {
        return (this.model != null)? this.model.substring(0, this.model.lastIndexOf("/")) + ".zip": null;
    }

    public String getIcon() {
        return icon;
    }

    public String getCategoryId() {
        return categoryID;
    }

    public String getLibraryId() {
        return libraryID;
    }

    public boolean getMultiPartValue() {
        return multiPartModel;
    }

    public String getSubCategoryId() {
        return subcategoryID;
    }

    /**
     * Returns the stored thickness as is, 0 included, without the fallback of
     * getDoorWallThickness; getWallDistanceValue likewise returns the raw distance.
     */
    public float getDoorWallThicknessValue() {
        return doorOrWindowWallThickness;
    }

    public float getWallDistanceValue() {
        return doorOrWindowWallDistance;
    }

    /**
     * These getters return the raw space-separated column text; the parsed, scaled forms come from
     * getSashes, getLightSources, getShelfElevations, getShelfBoxes and getModelRotation.
     */
    public String getDoorWindowSashX() {
        return doorOrWindowSashXAxis;
    }

    public String getDoorWindowSashY() {
        return doorOrWindowSashYAxis;
    }

    public String getDoorWindowSashWidth() {
        return doorOrWindowSashWidth;
    }

    public String getDoorWindowSashStart() {
        return doorOrWindowSashStartAngle;
    }

    public String getDoorWindowSashEnd() {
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

    public String getLightColor() {
        return lightSourceColor;
    }

    public String getLightDiameter() {
        return lightSourceDiameter;
    }

    public String getShelfElevationValue() {
        return shelfElevations;
    }

    public String getShelfBoxesValue() {
        return shelfBoxes;
    }

    public String getModelRotationValue() {
        return modelRotation;
    }

    /**
     * Null, empty and "{}" all give a new empty map without calling the provider, so in those
     * cases the field is a non-null empty map; any other text is decoded by the provider.
     */
    void setModelPresetTransformationsJson(String modelPresetTransformations) {
        if(modelPresetTransformations == null || modelPresetTransformations.isEmpty()
                || modelPresetTransformations.equals("{}")) {
            this.modelPresetTransformations = new HashMap<>();
        }else {
            this.modelPresetTransformations = FurnitureDatabaseHelperProvider.getInstance().parseModelTransformations(modelPresetTransformations);
        }
    }

    /**
     * Encodes the map back to text through the same provider that decoded it, the counterpart of
     * setModelPresetTransformationsJson.
     */
    public String getModelPresentTransformationJson() {
        return FurnitureDatabaseHelperProvider.getInstance().encodeModelTransformations(modelPresetTransformations);
    }

    /**
     * Unlike the transformations setter, this one passes every input, including null, empty or
     * "{}", straight to the provider.
     */
    void setModelPresetTransformationsNameJson(String modelPresetTransformationsName) {
        this.modelPresetTransformationsName = FurnitureDatabaseHelperProvider.getInstance().parseModelTransformationNames(modelPresetTransformationsName);
    }

    /**
     * Counterpart of setModelPresetTransformationsNameJson, encoding the names map through the
     * provider.
     */
    public String getModelPresentTransformationNamesJson() {
        return FurnitureDatabaseHelperProvider.getInstance().encodeModelTransformationNames(modelPresetTransformationsName);
    }

    public long getTimeMillis() {
        return updateTimeMillis;
    }

    public List<String> getTags() {
        return tags;
    }

    public int getHiddenFromCloud() {
        return hiddenFromCloud;
    }

    /**
     * This getter, getUserFurniture and getModifiable unbox a Boolean field directly, so a null
     * there throws NullPointerException rather than defaulting to true as getResizable does.
     */
    public boolean getProFurniture() {
        return proFurniture;
    }

    public boolean getUserFurniture() {
        return userFurniture;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    @Override
    public String getUpdatedTime() {
        return updatedTime;
    }

    /**
     * These three return parenthesized column lists for index definitions: one on
     * updated_time_mills, one on subcategory with hiddenFromCloud and one on category with
     * hiddenFromCloud.
     */
    public static String updateTimeForIndex(){
        return "(updated_time_mills)";
    }

    public static String indexOnSubcategoryAndHiddenIndex() {
        return "(subcategoryID,hiddenFromCloud)";
    }

    public static String indexOnCategoryAndHiddenIndex() {
        return "(categoryID,hiddenFromCloud)";
    }


    /**
     * model inside zip if zip has to be open
     * @return
     */
    @Override
    public String getModelPath(){
        if(this.model == null){
            return null;
        }
        // The cut is made at the first ".zip" in the path; a model with no ".zip" falls through to
        // null.
        int indexOfZip = this.model.indexOf(".zip");
        if(indexOfZip != -1){
            // The cut keeps ".zip", as CloudFurniture.getModelPath does. "/lib/chair.zip!/chair.obj"
            // gives "models/lib/chair.zip".
            return "models" + this.model.substring(0, indexOfZip + 4);
        }
        return null;
    }

    /**
     * Return path of model in cloud.
     * @return
     */
    public String getModelCloudPath() {
        // Builds the path of the model inside its zip in the form "<dir>.zip!/<name>/<name>.obj",
        // from either stored form: "/lib/chair.zip!/chair.obj" gives
        // "/lib/chair.zip!/chair/chair.obj", and "/lib/chair/chair.obj" gives the same result.
        // Null when the model is null or holds no ".obj".
        if (this.model != null) {
            int indexOfObj = this.model.indexOf(".obj");
            int indexOfLastSlash = this.model.lastIndexOf("/");
            if (indexOfObj != -1) {
                // The file name runs from after the last slash up to the first ".obj": "chair" in
                // both examples.
                String modelFileName = this.model.substring(indexOfLastSlash + 1, indexOfObj);
                if (this.model.contains(".zip!")) {
                    // For "/lib/chair.zip!/chair.obj", the text before the last slash is
                    // "/lib/chair.zip!", whose own last slash puts the start at "chair"; the end
                    // is at ".zip", so the folder name is "chair".
                    String cloudZipPathFolderName = this.model.substring(this.model.substring(0, indexOfLastSlash).lastIndexOf("/") + 1, this.model.indexOf(".zip"));
                    return this.model.substring(0, indexOfLastSlash + 1) + cloudZipPathFolderName + "/" + modelFileName+ ".obj";
                }else {
                    // For "/lib/chair/chair.obj", the directory "/lib/chair" becomes the zip and
                    // the file name is repeated as folder and file.
                    return this.model.substring(0, indexOfLastSlash) + ".zip!/" + modelFileName+ "/" + modelFileName+ ".obj";
                }
            }
        }
        return null;
    }

    public boolean getModifiable() {
        return this.modifiable;
    }

    @Override
    public String getIconPath() {
        // Prefixes "models" with no separator, as getModelPath does, so icon "/lib/chair.png"
        // becomes "models/lib/chair.png".
        return "models" + icon;
    }

    /**
     * hasBrandId and hasBrand make the same test: a non-null, non-empty brandID.
     */
    public boolean hasBrandId() {
        return (this.brandID != null && !this.brandID.isEmpty());
    }

    public String getBrandID(){
        return this.brandID;
    }

    public String getBrandInfo(){
        return this.brandInfo;
    }

    public String getBrandProductCode(){
        return this.brandProductCode;
    }

    public String getCollectionID(){
        return this.collectionID;
    }

    public String getPurchaseUrl(){
        return this.purchaseURL;
    }

    public boolean hasBrand() {
        return (this.brandID != null && !this.brandID.isEmpty());
    }

    /**
     * True only for a non-null, non-empty photo URL.
     */
    public boolean hasIrlPhotoUrl() {
        return (this.irlPhotoURL != null && !this.irlPhotoURL.isEmpty());
    }

    public String getIrlPhoto(){
        return this.irlPhotoURL;
    }

    public List<String> getAvailableDimens(){
        return this.availableProductDims;
    }
}
