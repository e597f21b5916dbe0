// Stand-in for the host program's class CatalogPieceOfFurniture: only the members this project calls.
package com.ralranor.sweethome3d.model;

import com.sm.sweethome3d.furnituremanager.base.UserFurnitureImportKey;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class CatalogPieceOfFurniture {
    public static final float[][] IDENTITY_ROTATION = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};

    private final String id;
    private final String name;
    private final String license;
    private final Content icon;
    private final Content model;
    private final float width;
    private final float depth;
    private final float height;
    private final float elevation;
    private final float dropOnTopElevation;
    private final boolean movable;
    private final String staircaseCutOutShape;
    private final Long modelSize;
    private final String creator;
    private final boolean resizable;
    private final boolean deformable;
    private final boolean texturable;
    private final boolean horizontallyRotatable;

    private FurnitureCategory category;
    private FurnitureSubCategory subCategory;
    private String webIcon;
    private boolean pro;
    private boolean modifiable;
    private String brandId;
    private String purchaseUrl;
    private Content productPhoto;
    private List<String> availableDims;
    private FurnitureBrand brand;
    private UserFurnitureImportKey importOptions;
    private int indexInFile = -1;

    public CatalogPieceOfFurniture(String id, String name, String description, Content icon, Content model,
                                   float width, float depth, float height, float elevation, boolean movable,
                                   float[][] modelRotation, String creator, boolean resizable,
                                   BigDecimal price, BigDecimal valueAddedTaxPercentage) {
        this(id, name, description, null, null, null, null, null, icon, null, model, width, depth, height,
                elevation, 1, movable, null, modelRotation, 0, null, creator, resizable, true, true, true,
                price, valueAddedTaxPercentage, null, null, null);
    }

    public CatalogPieceOfFurniture(String id, String name, String description, String information, String license,
                                   String[] tags, Long creationDate, Float grade, Content icon, Content planIcon,
                                   Content model, float width, float depth, float height, float elevation,
                                   float dropOnTopElevationRatio, boolean movable, String staircaseCutOutShape,
                                   float[][] modelRotation, int modelFlags, Long modelSize, String creator,
                                   boolean resizable, boolean deformable, boolean texturable,
                                   boolean horizontallyRotatable, BigDecimal price,
                                   BigDecimal valueAddedTaxPercentage, String currency,
                                   Map<String, String> properties, Map<String, Content> contents) {
        // Only part of the arguments are kept: description, information, tags, creationDate,
        // grade, planIcon, modelRotation, modelFlags, price, valueAddedTaxPercentage, currency,
        // properties and contents are dropped here, while the host class keeps them behind its
        // getters.
        this.id = id;
        this.name = name;
        this.license = license;
        this.icon = icon;
        this.model = model;
        this.width = width;
        this.depth = depth;
        this.height = height;
        this.elevation = elevation;
        this.dropOnTopElevation = dropOnTopElevationRatio * height;
        this.movable = movable;
        this.staircaseCutOutShape = staircaseCutOutShape;
        this.modelSize = modelSize;
        this.creator = creator;
        this.resizable = resizable;
        this.deformable = deformable;
        this.texturable = texturable;
        this.horizontallyRotatable = horizontallyRotatable;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getLicense() {
        return this.license;
    }

    public Content getIcon() {
        return this.icon;
    }

    public Content getModel() {
        return this.model;
    }

    public float getWidth() {
        return this.width;
    }

    public float getDepth() {
        return this.depth;
    }

    public float getHeight() {
        return this.height;
    }

    public float getElevation() {
        return this.elevation;
    }

    public float getDropOnTopElevation() {
        return this.dropOnTopElevation;
    }

    public boolean isMovable() {
        return this.movable;
    }

    public boolean isDoorOrWindow() {
        return false;
    }

    public String getStaircaseCutOutShape() {
        return this.staircaseCutOutShape;
    }

    public Long getModelSize() {
        return this.modelSize;
    }

    public String getCreator() {
        return this.creator;
    }

    public boolean isResizable() {
        return this.resizable;
    }

    public boolean isDeformable() {
        return this.deformable;
    }

    public boolean isTexturable() {
        return this.texturable;
    }

    public boolean isHorizontallyRotatable() {
        return this.horizontallyRotatable;
    }

    public FurnitureCategory getCategory() {
        return this.category;
    }

    public void setCategory(FurnitureCategory category) {
        this.category = category;
    }

    public FurnitureSubCategory getSubCategory() {
        return this.subCategory;
    }

    public void setSubCategory(FurnitureSubCategory subCategory) {
        this.subCategory = subCategory;
    }

    /**
     * Sets the path of the icon in the web catalog.
     */
    public void setWebIcon(String webIcon) {
        this.webIcon = webIcon;
    }

    public boolean getIsPro() {
        return this.pro;
    }

    public void setIsPro(boolean pro) {
        this.pro = pro;
    }

    public boolean isModifiable() {
        return this.modifiable;
    }

    public void setIsModifiable(boolean modifiable) {
        this.modifiable = modifiable;
    }

    public void setBrandInfos(String brandId, String collectionId, String brandLink, String purchaseUrl,
                              Content productPhoto, String brandProductId, List<String> availableDims) {
        this.brandId = brandId;
        this.purchaseUrl = purchaseUrl;
        this.productPhoto = productPhoto;
        this.availableDims = availableDims;
    }

    public boolean hasLinkedBrand() {
        return this.brandId != null && !this.brandId.isEmpty();
    }

    public FurnitureBrand getBrand() {
        return this.brand;
    }

    public void setBrand(FurnitureBrand brand) {
        this.brand = brand;
    }

    public Content getBrandIcon() {
        return this.brand != null ? this.brand.getIcon() : null;
    }

    /**
     * Returns the product photo, or the icon when the piece has none.
     */
    public Content getProductPhotoOrIcon() {
        return this.productPhoto != null ? this.productPhoto : this.icon;
    }

    public String getPurchaseUrl() {
        return this.purchaseUrl;
    }

    /**
     * Returns the other available sizes of the product separated by commas, or an empty string.
     */
    public String getFormattedProductDimens() {
        return this.availableDims == null ? "" : String.join(", ", this.availableDims);
    }

    public UserFurnitureImportKey getImportOptions() {
        return this.importOptions;
    }

    public void setImportOptions(UserFurnitureImportKey importOptions) {
        this.importOptions = importOptions;
    }

    public boolean hasImportOptions() {
        return this.importOptions != null;
    }

    public boolean fromDefaultCatalog() {
        return this.importOptions != null && this.importOptions.fromDefaultCatalog();
    }

    public int getIndexInFile() {
        return this.indexInFile;
    }

    public void updateIndexInFile(int index) {
        this.indexInFile = index;
    }
}
