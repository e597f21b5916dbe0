/*
 * Supplies a furniture manager whose sync adds one fixed category, with two subcategories holding
 * three pieces in total, to the catalog it is given, and records the default application folder
 * and a bundled model URL. Every other method returns null or a fixed value, or does nothing, so
 * callers get no lookup, caching or merging from it.
 */
package com.sm.sweethome3d.furnituremanager.mocks;

import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.FurnitureCatalog;
import com.ralranor.sweethome3d.model.FurnitureCategory;
import com.ralranor.sweethome3d.model.FurnitureSubCategory;
import com.ralranor.sweethome3d.tools.OperatingSystem;
import com.ralranor.sweethome3d.tools.URLContent;
import com.sm.sweethome3d.furnituremanager.base.ApiManagerConfig;
import com.sm.sweethome3d.furnituremanager.base.FurnitureManagerInterface;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.List;

public class FurnitureManagerMock implements FurnitureManagerInterface {
    /**
     * Empty until sync runs, then the absolute default application folder path ending in the
     * platform file separator; getDefaultAppFolder returns whichever value is current.
     */
    String defaultAppFolder = "";
    /**
     * Set by sync through Class.getResource relative to this class's package, so it stays null
     * when that resource is not on the classpath.
     */
    URL fakeObjUrl;
    public FurnitureManagerMock () {}

    @Override
    public void sync(FurnitureCatalog previousCatalog, String lang) {
        // Any failure is printed and swallowed; since previousCatalog.add runs last, a failure
        // leaves the catalog unchanged while the folder and URL fields may already be set. lang is
        // not used.
        try {
            defaultAppFolder = OperatingSystem.getDefaultApplicationFolder().getAbsolutePath() + File.separator;
            fakeObjUrl = FurnitureManagerMock.class.getResource("mock_res/4x4/4x4.obj");
            LogUtilityProvider.getInstance().log("Syncing FurnitureManager Mock");

            // CATEGORIA
            FurnitureCategory cat = new FurnitureCategory("63046616-093d-4af3-a783-9b8247751e83", "Veicoli",
                    new URLContent(URI.create("webcatalog:///categories/63046616-093d-4af3-a783-9b8247751e83.png")
                            .toURL()));
            // SUBCATEGORIA
            FurnitureSubCategory subcat = new FurnitureSubCategory("LFQ1PotwvlI6f17W3odv", "Cars",
                    new URLContent(URI.create("webcatalog:///categories/LFQ1PotwvlI6f17W3odv.png")
                            .toURL()));

            // add new furniture
            CatalogPieceOfFurniture piece1 = new CatalogPieceOfFurniture("modeler-one-4x4",
                    "4x4",
                    "Fuoristrada",
                    new URLContent(URI.create("webcatalog:///models/modeler-one/4x4.png")
                            .toURL()),
                    new URLContent(URI.create("jar:webcatalog:///models/modeler-one/4x4.zip!/4x4/4x4.obj")
                            .toURL()),
                    186.4f,381.6f,194.3f, 0f, true,
                    CatalogPieceOfFurniture.IDENTITY_ROTATION,
                    "Test creator",
                    true, null, null);
            // The web icon is set to the same URI string used for the icon content.
            piece1.setWebIcon("webcatalog:///models/modeler-one/4x4.png");
            // Both car pieces share subcat and the scooter uses subcat2, yet all three are added
            // to the single category cat.
            piece1.setSubCategory(subcat);
            cat.add(piece1);

            CatalogPieceOfFurniture piece2 = new CatalogPieceOfFurniture("modeler-two-concept-sedan-01v1",
                    "Concept Sedan 01",
                    "Concept Sedan 01",
                    new URLContent(URI.create("webcatalog:///models/modeler-two/concept-sedan-01v1.png")
                            .toURL()),
                    new URLContent(URI.create("jar:webcatalog:///models/modeler-two/concept-sedan-01v1.zip!/concept-sedan-01v1/concept-sedan-01v1.obj")
                            .toURL()),
                    191.1f,471.1f,155f, 0f, true,
                    CatalogPieceOfFurniture.IDENTITY_ROTATION,
                    "Test creator",
                    true,null, null);
            piece2.setWebIcon("webcatalog:///models/modeler-two/concept-sedan-01v1.png");
            piece2.setSubCategory(subcat);
            cat.add(piece2);

            // SUBCATEGORIA - Moto
            FurnitureSubCategory subcat2 = new FurnitureSubCategory("P24OqQXXrYt0znmUlrHJ", "Motorcycles",
                    new URLContent(URI.create("webcatalog:///categories/P24OqQXXrYt0znmUlrHJ.png")
                            .toURL()));
            // add new furniture
            CatalogPieceOfFurniture piece3 = new CatalogPieceOfFurniture("modeler-one-scooter2",
                    "Scooter",
                    "Scooter",
                    new URLContent(URI.create("webcatalog:///models/modeler-one/scooter2.png")
                            .toURL()),
                    new URLContent(URI.create("jar:webcatalog:///models/modeler-one/scooter2.zip!/scooter2/scooter2.obj")
                            .toURL()),
                    186.4f,381.6f,194.3f, 0f, true,
                    CatalogPieceOfFurniture.IDENTITY_ROTATION,
                    "Test creator",
                    true,null, null);
            piece3.setWebIcon("webcatalog:///models/modeler-one/scooter2.png");
            piece3.setSubCategory(subcat2);
            cat.add(piece3);


            // ADD CATEGORY
            previousCatalog.add(cat);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for any ID, as getOriginalCatalog and getCachedCategories do, so callers must
     * handle a null result.
     */
    @Override
    public CatalogPieceOfFurniture getFurnitureFromId(String webID) {
        return null;
    }

    @Override
    public FurnitureCatalog getOriginalCatalog() {
        return null;
    }

    @Override
    public String getCurrentLang() {
        // Fixed value; updateUserLanguage below does not change it.
        return "en";
    }

    @Override
    public void updateUserLanguage(String lang) {
    }

    @Override
    public List<FurnitureCategory> getCachedCategories() {
        return null;
    }

    /**
     * Does nothing; sync already adds the mock category straight into the catalog it receives.
     */
    @Override
    public void mergeCatalogs(FurnitureCatalog previousCatalog, boolean isFirstStart) {

    }

    @Override
    public FurnitureCategory mergeCatalogs(CatalogPieceOfFurniture pieceOfFurniture, boolean isDelete, FurnitureCategory category, FurnitureCatalog catalog) {
        return null;
    }

    @Override
    public String getDefaultAppFolder() {
        return defaultAppFolder;
    }

    @Override
    public ApiManagerConfig getApiConfig() {
        // Returns a new config on every call, so changes a caller makes to one instance do not
        // reach later calls.
        ApiManagerConfig config = new ApiManagerConfig();
        config.domain = "https://catalog-test.example/";
        config.key = "YOUR_API_KEY";
        config.base = "/api/public/files/";
        return config;
    }
}
