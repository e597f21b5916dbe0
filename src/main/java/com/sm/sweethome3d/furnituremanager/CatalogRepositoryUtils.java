package com.sm.sweethome3d.furnituremanager;

import com.ralranor.sweethome3d.model.BoxBounds;
import com.ralranor.sweethome3d.model.CatalogDoorOrWindow;
import com.ralranor.sweethome3d.model.CatalogLight;
import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.CatalogShelfUnit;
import com.ralranor.sweethome3d.model.Content;
import com.ralranor.sweethome3d.model.LightSource;
import com.ralranor.sweethome3d.model.Sash;
import com.ralranor.sweethome3d.tools.ResourceURLContent;
import com.ralranor.sweethome3d.tools.URLContent;
import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryUtilsInterface;
import com.sm.sweethome3d.furnituremanager.base.DatabaseLinkedType;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseFurniture;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class CatalogRepositoryUtils implements CatalogRepositoryUtilsInterface {

    /**
     * Text fields that fail to parse are handled in different ways. A bad date becomes 0, and a
     * bad price or tax becomes null. A bad icon or model URL leaves that Content null. A
     * non-numeric grade or model flags string throws NumberFormatException out of this method.
     */
    @Override
    public CatalogPieceOfFurniture parseFurnitureFromDatabaseModel(DatabaseFurniture databaseModel, String language, boolean use512Thumbnail) {
        CatalogPieceOfFurniture catalogPieceOfFurniture = null;

        String id = databaseModel.getDbId();
        String name = databaseModel.getNameInCurrentLang();
        String description = databaseModel.getDescription();
        String information = databaseModel.getInformation();
        String license = databaseModel.getLicense();

        String[] tags = databaseModel.getTranslationTagsFor();

        System.out.println("Trying parse from db -> "+databaseModel.getDbId());

        Long creationDate = null;
        String creationDateString = databaseModel.getCreationDateString();

        // creationDate stays null when the record has no date. Text in yyyy-MM-dd form becomes
        // milliseconds since the epoch at midnight in the default time zone, and any other text
        // gives 0.
        if (creationDateString!=null) {
            try {
                creationDate = new SimpleDateFormat("yyyy-MM-dd").parse(creationDateString).getTime();
            } catch (ParseException ex) {
                creationDate = 0L;
            }
        }

        Float grade = null;
        String gradeString = databaseModel.getGradeString();
        if (gradeString!=null) {
            grade = Float.valueOf(gradeString);
        }

        boolean multiPart = databaseModel.getMultiPart(false);

        Content icon = null;
        try {
            // User furniture uses its stored URL. A URL pointing inside an .sh3f archive with !/
            // is read as a ResourceURLContent, and any other URL as plain URLContent.
            if (databaseModel.getUserFurniture()) {
                if (databaseModel.getIcon().contains(".sh3f!/")) {
                    icon = new ResourceURLContent(new URL(databaseModel.getIcon()), false);  //userContent

                } else {
                    icon = new URLContent(new URL(databaseModel.getIcon()));
                }
            } else {
                String iconStr = databaseModel.getIcon();

                if (use512Thumbnail) {
                    iconStr = iconStr.replaceAll("icon-128x128", "preview-512x512");
                }
                icon = new URLContent(URI.create("webcatalog:///models" + iconStr).toURL());
            }
        } catch (MalformedURLException e) {
            // A bad icon URL is only printed; icon stays null and the piece is still built.
            e.printStackTrace();
        }
        Content model = null;
        try {
            // Check if it's user furniture (saved on disc)
            if (databaseModel.getUserFurniture()) {

                // Check if it's sh3f model (Resource content allows to read it directly from disc without unpacking )
                if (databaseModel.getModel().contains(".sh3f!/")) {
                    // Unlike the icon, the model content carries the multiPart flag.
                    model = new ResourceURLContent(new URL(databaseModel.getModel()), multiPart);

                } else {
                    model = new URLContent(new URL(databaseModel.getModel()));
                }

            } else {
                model = new URLContent(URI.create("jar:webcatalog:///models" + databaseModel.getModelCloudPath()).toURL());

                System.out.println("Using model -> " + ((URLContent) model).getURL());
            }
        } catch (MalformedURLException ex) {
            // On failure, model stays null and only an error line is printed.
            System.err.println("Error with model-> "+databaseModel.getDbId()+"; modelString->"+databaseModel.getModelCloudPath());
        }

        boolean proFurniture = databaseModel.getProFurniture();

        float width = databaseModel.getWidth();
        float depth = databaseModel.getDepth();
        float height = databaseModel.getHeight();
        float elevation = databaseModel.getElevation();

        // A drop-on-top elevation of 0 means the full height, so the ratio is 1; with height 80
        // and a stored value of 40 the ratio is 0.5. A height of 0 gives a non-finite ratio, since
        // float division does not throw.
        float dropOnTopElevation = databaseModel.getDropOnTopElevation() == 0 ? height : databaseModel.getDropOnTopElevation();
        float dropOnTopElevationRatio = dropOnTopElevation / height;
        boolean movable = databaseModel.getMovable();
        boolean doorOrWindow = databaseModel.getDoorOrWindow();
        String cutOutShape = databaseModel.getStairCaseCutOutShape();
        float[][] modelRotation = databaseModel.getModelRotation();
        String modelFlagsString = databaseModel.getModelFlagsString();
        int modelFlags = 0;
        // Without a flags string, modelFlags is 0; text that is not an int throws.
        if (modelFlagsString != null) {
            modelFlags = Integer.parseInt(modelFlagsString);
        }

        Long modelSize = databaseModel.getModelSize();
        String creator = databaseModel.getCreator();
        boolean resizable = databaseModel.getResizable();
        boolean deformable = databaseModel.getDeformable();
        boolean texturable = databaseModel.getTexturable();
        boolean horizontallyRotatable = databaseModel.getHorizontalRotatable();
        BigDecimal price = null;
        // Any failure, including a missing price string, leaves price null; the empty catch is
        // what makes the price optional.
        try {
            price = new BigDecimal(databaseModel.getPriceString());
        } catch (Exception e) {
        }

        BigDecimal valueAddedTaxPercentage = null;
        try {
            valueAddedTaxPercentage = new BigDecimal(databaseModel.getValueAddedTaxPercentage());
        } catch (Exception e) {
        }

        String currency = databaseModel.getCurrency();
        Map<String, String> translatedProperties = databaseModel.getAdditionalProperties(language);
        Map<String, Content> additionalContents = databaseModel.getAdditionalContents();

        String brandId = databaseModel.getBrandID();
        String collectionId = databaseModel.getCollectionID();
        String brandLink = databaseModel.getBrandInfo();
        String buyLink = databaseModel.getPurchaseUrl();
        String brandProductID = databaseModel.getBrandProductCode();
        List<String> availableDims = databaseModel.getAvailableDimens();

        Content brandSingleIrl = null;
        if (databaseModel.hasBrand() && databaseModel.hasIrlPhotoUrl()) {

            try {
                String irlUrl = databaseModel.getIrlPhoto();
                if (irlUrl.startsWith("//")) {
                    irlUrl = irlUrl.substring(1);
                }
                brandSingleIrl = new URLContent(URI.create("webcatalog:///models" + irlUrl).toURL());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

        }

        // The branch order decides the class: a door or window is never treated as a light or a
        // shelf unit, even if it has light sources or shelves.
        if (doorOrWindow) {
            // Doors and windows replace the staircase cut-out shape with their own.
            cutOutShape = databaseModel.getDoorOrWindowCutOutShape();
            float doorWallThickness = databaseModel.getDoorWallThickness(depth);
            // Wall thickness and wall distance are stored as ratios of depth: a depth of 20 with a
            // thickness of 10 gives 0.5.
            float wallThicknessRatio = doorWallThickness / depth;
            float doorWallDistance = databaseModel.getWallDistance(0);
            float wallDistanceRatio = doorWallDistance / depth;

            boolean wallCutOutOnBothSides = databaseModel.getWallCutOutOnBothSide();
            boolean widthDepthDeformable = databaseModel.getWidthDepthDeformable();
            Sash[] sashes = databaseModel.getSashes(width, depth);
            CatalogDoorOrWindow dbPieceOfFurniture =
                    new CatalogDoorOrWindow(id, name, description, information, license, tags, creationDate,
                            grade, icon, null, model, width, depth, height, elevation, dropOnTopElevationRatio,
                            movable, cutOutShape, wallThicknessRatio, wallDistanceRatio, wallCutOutOnBothSides,
                            widthDepthDeformable, sashes, modelRotation, modelFlags, modelSize, creator, resizable,
                            deformable, texturable, price, valueAddedTaxPercentage, currency,
                            translatedProperties, additionalContents);

            // The web icon is the raw record path, without the webcatalog prefix or the 512 swap
            // applied to icon above.
            dbPieceOfFurniture.setWebIcon(databaseModel.getIcon());
            dbPieceOfFurniture.setIsPro(proFurniture);
            dbPieceOfFurniture.setIsModifiable(databaseModel.getModifiable());
            dbPieceOfFurniture.setBrandInfos(brandId, collectionId, brandLink, buyLink, brandSingleIrl, brandProductID, availableDims);
            catalogPieceOfFurniture = dbPieceOfFurniture;
        } else {
            // A piece becomes a light when it has light sources or at least one light material
            // name.
            LightSource[] lightSources = databaseModel.getLightSources(width, depth, height);
            String lightSourceMaterialNamesProperty = databaseModel.getLightSourceMaterialNames();
            // Names are split on runs of spaces, so "a  b" gives two names; null or empty text
            // gives null.
            String[] lightSourceMaterialNames = lightSourceMaterialNamesProperty == null || lightSourceMaterialNamesProperty.isEmpty()? null : lightSourceMaterialNamesProperty.split(" +");
            if (lightSources != null || (lightSourceMaterialNames != null && lightSourceMaterialNames.length > 0)) {
                CatalogLight dbPieceOfFurniture =
                        new CatalogLight(id, name, description, information, license, tags, creationDate,
                                grade, icon, null,
                                model, width, depth, height, elevation, dropOnTopElevationRatio, movable,
                                lightSources, lightSourceMaterialNames,
                                cutOutShape, modelRotation, modelFlags,
                                modelSize, creator, resizable, deformable, texturable, horizontallyRotatable,
                                price, valueAddedTaxPercentage, currency, translatedProperties, additionalContents);
                dbPieceOfFurniture.setWebIcon(databaseModel.getIcon());
                dbPieceOfFurniture.setIsPro(proFurniture);
                dbPieceOfFurniture.setBrandInfos(brandId, collectionId, brandLink, buyLink, brandSingleIrl, brandProductID, availableDims);
                dbPieceOfFurniture.setIsModifiable(databaseModel.getModifiable());
                catalogPieceOfFurniture = dbPieceOfFurniture;
            } else {
                // Shelf elevations and boxes are derived from the dimensions. Either one being
                // non-null makes the piece a shelf unit; only when both are null is it a plain
                // piece.
                float [] shelfElevations = databaseModel.getShelfElevations(height);
                BoxBounds[] shelfBoxes = databaseModel.getShelfBoxes(width, depth, height);
                if (shelfElevations == null && shelfBoxes == null) {
                    CatalogPieceOfFurniture dbPieceOfFurniture =
                            new CatalogPieceOfFurniture(id, name, description, information, license, tags, creationDate,
                                    grade, icon, null, model, width, depth, height, elevation, dropOnTopElevationRatio, movable,
                                    cutOutShape, modelRotation, modelFlags,
                                    modelSize, creator, resizable, deformable, texturable, horizontallyRotatable,
                                    price, valueAddedTaxPercentage, currency, translatedProperties, additionalContents);
                    dbPieceOfFurniture.setWebIcon(databaseModel.getIcon());
                    dbPieceOfFurniture.setIsPro(proFurniture);
                    dbPieceOfFurniture.setBrandInfos(brandId, collectionId, brandLink, buyLink, brandSingleIrl, brandProductID, availableDims);
                    dbPieceOfFurniture.setIsModifiable(databaseModel.getModifiable());
                    catalogPieceOfFurniture = dbPieceOfFurniture;
                } else {
                    CatalogShelfUnit dbPieceOfFurniture =
                            new CatalogShelfUnit(id, name, description, information, license, tags, creationDate,
                                    grade, icon, null, model, width, depth, height, elevation, dropOnTopElevationRatio,
                                    shelfElevations, shelfBoxes, movable,
                                    cutOutShape, modelRotation, modelFlags,
                                    modelSize, creator, resizable, deformable, texturable, horizontallyRotatable,
                                    price, valueAddedTaxPercentage, currency, translatedProperties, additionalContents);
                    dbPieceOfFurniture.setWebIcon(databaseModel.getIcon());
                    dbPieceOfFurniture.setIsPro(proFurniture);
                    dbPieceOfFurniture.setBrandInfos(brandId, collectionId, brandLink, buyLink, brandSingleIrl, brandProductID, availableDims);
                    dbPieceOfFurniture.setIsModifiable(databaseModel.getModifiable());
                    catalogPieceOfFurniture = dbPieceOfFurniture;
                }
            }
        }

        return catalogPieceOfFurniture;
    }

    @Override
    public Content getUrlForWebAsset(String idStrValue, DatabaseLinkedType type) {
        // Kept for any type that matches no branch, including null.
        String link = "webcatalog:///categories/P24OqQXXrYt0znmUlrHJ.png"; // Default value in case of problem.

        if (type == DatabaseLinkedType.CATEGORY) {
            link = "webcatalog:///categories/"+idStrValue+".png";
        } else if (type == DatabaseLinkedType.SUBCATEGORY) {
            link = "webcatalog:///categories/"+idStrValue+".png";
        } else if (type == DatabaseLinkedType.MODEL) {
            link = "webcatalog:///models/"+idStrValue+".png";
        } else if (type == DatabaseLinkedType.BRAND) {
            link = "webcatalog:///brands/"+idStrValue;
        }

        // Returns null, after printing the stack trace, when the link cannot become a URL.
        try {
            return new URLContent(URI.create(link).toURL());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

}
