package com.sm.sweethome3d.furnituremanager.base;

import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.FurnitureCategory;
import com.sm.sweethome3d.furnituremanager.network.models.CloudCategory;
import com.sm.sweethome3d.furnituremanager.network.models.CloudFurniture;

import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Defines what the application needs to implement to handle parsing.
 */
public interface UserCatalogImportedInterface {

    /**
     * Populates a UserCatalogImporterResult ready to be set into the catalog Provider.
     */
    UserCatalogImporterResult readFurniture(List<CatalogPieceOfFurniture> models);

    /**
     * Obtains the Furniture Category <-> Category in Document.
     */
    Map<FurnitureCategory, CloudCategory> readCategories(List<FurnitureCategory> prefCategories);

    /**
     * Looks for the furniture of the (sub) category in the given list.
     */
    List<CloudFurniture> getFurnitureForCategory(List<CloudFurniture> models, String category, String subCategory);

    /**
     * Provides a list of translations for categories.
     */
    List<UserCategoryLanguageTranslations> getTranslationsForCategory(URL furnitureUrl);

    /**
     * Erases the (cached) category.
     */
    void clearCategories();

    /**
     * Adds a category in the 'furniture category information'.
     */
    void addCategory(FurnitureCategory importedCategory);

    /**
     * Adds translations of category names, one entry per category id.
     */
    void addCategoryTranslations(List<UserCategoryLanguageTranslations> userCategoryLangTranslations);

    /**
     * Adds a category and one of its pieces of furniture read from preferences.
     */
    void addCategoryAndFurnitureFromPrefs(FurnitureCategory category, CatalogPieceOfFurniture furniture, int pos);

    /**
     * To be executed after the addCategoryAndFurnitureFromPrefs cycle.
     */
    void finalizeCategoryAndFurnitureFromPrefs();

    /**
     * Empties the temporary lists built while importing, so the next import starts empty.
     */
    void clearTmpLists();

    void setCatalogFamily(String furnitureCatalogFamily);

    void setCatalogUrl(URL url);

    /**
     * Adds a single piece of furniture; addCategory is its category counterpart.
     */
    void addFurniture(CatalogPieceOfFurniture importedFurniture);
}
