package com.sm.sweethome3d.furnituremanager.base;

import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.FurnitureCatalog;
import com.ralranor.sweethome3d.model.FurnitureCategory;

import java.util.List;

/**
 * Contract for the furniture manager service. FurnitureManagerProvider holds the one shared
 * implementation, and FurnitureManagerBase gives do-nothing defaults.
 */
public interface FurnitureManagerInterface {


    /**
     * Syncs the given catalog.
     *
     * @param catalog FurnitureCatalog to sync
     * @param currentLang ISO code of the current language
     */
    void sync(FurnitureCatalog catalog, String currentLang);

    /**
     * Returns the base folder for this application.
     *
     * @return The application base folder
     */
    String getDefaultAppFolder();

    /**
     * Returns configuration to any api client available to the service manager.
     *
     * @return An ApiManagerConfig, if client is specified or null
     */
    ApiManagerConfig getApiConfig();

    /**
     * It merges different catalogs into one.
     *
     * @param toImport The catalog to merge with the original catalog
     * @param isFirstStart Whether every user-created record is deleted first, as at the first start.
     */
    void mergeCatalogs(FurnitureCatalog toImport, boolean isFirstStart);

    /**
     * A mapping method to merge a piece of furniture into a target catalog.
     *
     * @param piece             Furniture to add to, or delete from, the new catalog.
     * @param isDelete          Delete the piece instead of adding it.
     * @param currentCategory   Category in the target catalog representing the category from the original catalog in this context.
     * @param mergedHomeCatalog Target catalog.
     * @return A category of the target catalog, or null
     */
    FurnitureCategory mergeCatalogs(CatalogPieceOfFurniture piece, boolean isDelete, FurnitureCategory currentCategory, FurnitureCatalog mergedHomeCatalog);


    /**
     * It updates the selected user language.
     *
     * @param newLang ISO code of the new language
     */
    void updateUserLanguage(String newLang);

    /**
     * Returns the categories of the cached furniture.
     *
     * @return Currently cached categories
     */
    List<FurnitureCategory> getCachedCategories();

    /**
     * Returns the currently selected lang.
     *
     * @return Like en
     */
    String getCurrentLang();

    /**
     * Returns the base catalog, kept apart from modifications.
     */
    FurnitureCatalog getOriginalCatalog();


    /**
     * Looks up a catalog piece by its furniture id. May return null, as the base implementation
     * always does.
     */
    CatalogPieceOfFurniture getFurnitureFromId(String furnitureId);


}
