/*
 * Implements FurnitureManagerInterface without behavior: sync, both mergeCatalogs overloads and
 * updateUserLanguage do nothing, and every other getter returns null. getCurrentLang is the
 * exception and returns "en". The class holds no fields, so no call changes a later result.
 */
package com.sm.sweethome3d.furnituremanager.base;

import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.FurnitureCatalog;
import com.ralranor.sweethome3d.model.FurnitureCategory;

import java.util.List;

public class FurnitureManagerBase implements FurnitureManagerInterface {


    @Override
    public void sync(FurnitureCatalog toSync, String currentLang) {

    }

    @Override
    public String getDefaultAppFolder() {
        return null;
    }

    @Override
    public ApiManagerConfig getApiConfig() {
        return null;
    }

    @Override
    public void mergeCatalogs(FurnitureCatalog toImport, boolean isFirstStart) {

    }

    @Override
    public FurnitureCategory mergeCatalogs(CatalogPieceOfFurniture furniture, boolean isDelete, FurnitureCategory category, FurnitureCatalog targetCatalog) {
        return null;
    }

    @Override
    public void updateUserLanguage(String newLanguage) {

    }

    @Override
    public List<FurnitureCategory> getCachedCategories() {
        return null;
    }

    @Override
    public String getCurrentLang() {
        // Returns "en" regardless of any updateUserLanguage call, which stores nothing here.
        return "en";
    }

    @Override
    public FurnitureCatalog getOriginalCatalog() {
        return null;
    }

    @Override
    public CatalogPieceOfFurniture getFurnitureFromId(String furnitureId) {
        return null;
    }
}
