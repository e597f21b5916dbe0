/*
 * Gives an always-empty catalog source: every query reports an empty list or a count of zero. Each
 * result goes both to the optional observer and back through the return value, on the caller's
 * thread before the method returns. Subclasses can override single queries and inherit the empty
 * answers for the rest.
 */
package com.sm.sweethome3d.furnituremanager.base;

import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.FurnitureBrand;
import com.ralranor.sweethome3d.model.FurnitureCategory;
import com.ralranor.sweethome3d.model.FurnitureSubCategory;

import java.util.Collections;
import java.util.List;

/**
 * Default implementation that finds nothing: category, filter, language, offset and limit are all
 * ignored. Subclasses override the queries they actually serve.
 */
public class CatalogRepositoryBase implements CatalogRepositoryInterface {

    /**
     * The observer is optional: a null observer is skipped, and the same empty result still comes
     * back as the return value. The callback runs synchronously, so it fires before this method
     * returns.
     */
    @Override
    public List<FurnitureCategory> getCategoriesByName(int limit, int offset, CatalogRepositoryQueryObserver<List<FurnitureCategory>> catalogRepositoryQueryObserver) {
        if (catalogRepositoryQueryObserver != null)
            catalogRepositoryQueryObserver.onComplete(Collections.emptyList());
        // Collections.emptyList is immutable, so a caller that adds to the returned list gets
        // UnsupportedOperationException. Callers needing a mutable list must copy it.
        return Collections.emptyList();
    }

    @Override
    public List<FurnitureSubCategory> getSubcategoriesByName(FurnitureCategory category, int limit, int offset, CatalogRepositoryQueryObserver<List<FurnitureSubCategory>> catalogRepositoryQueryObserver) {
        if (catalogRepositoryQueryObserver != null)
            catalogRepositoryQueryObserver.onComplete(Collections.emptyList());
        return Collections.emptyList();
    }

    @Override
    public List<CatalogPieceOfFurniture> getFurnituresByName(int limit, int offset, CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>> catalogRepositoryQueryObserver) {
        if (catalogRepositoryQueryObserver != null)
            catalogRepositoryQueryObserver.onComplete(Collections.emptyList());
        return Collections.emptyList();
    }

    /**
     * The overloads differ only by parameter type, so a call with a null category literal must be
     * cast to pick between them. Both give the same empty answer.
     */
    @Override
    public List<CatalogPieceOfFurniture> getFurniture(FurnitureCategory category, int limit, int offset, CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>> catalogRepositoryQueryObserver) {
        if (catalogRepositoryQueryObserver != null)
            catalogRepositoryQueryObserver.onComplete(Collections.emptyList());
        return Collections.emptyList();
    }

    @Override
    public List<CatalogPieceOfFurniture> getFurniture(FurnitureSubCategory subcategory, int limit, int offset, CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>> catalogRepositoryQueryObserver) {
        if (catalogRepositoryQueryObserver != null)
            catalogRepositoryQueryObserver.onComplete(Collections.emptyList());
        return Collections.emptyList();
    }

    /**
     * Even a non-empty filter gives no matches here. Search results for the text exist only in a
     * subclass that overrides this overload.
     */
    @Override
    public List<CatalogPieceOfFurniture> searchFurniture(String filter, String languageForSearch, int limit, int offset, CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>> catalogRepositoryQueryObserver) {
        if (catalogRepositoryQueryObserver != null)
            catalogRepositoryQueryObserver.onComplete(Collections.emptyList());
        return Collections.emptyList();
    }

    @Override
    public List<CatalogPieceOfFurniture> searchFurniture(FurnitureCategory category, String filter, String languageForSearch, int limit, int offset, CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>> catalogRepositoryQueryObserver) {
        if (catalogRepositoryQueryObserver != null)
            catalogRepositoryQueryObserver.onComplete(Collections.emptyList());
        return Collections.emptyList();
    }

    @Override
    public List<CatalogPieceOfFurniture> searchFurniture(FurnitureSubCategory subCategory, String filter, String languageForSearch, int limit, int offset, CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>> catalogRepositoryQueryObserver) {
        if (catalogRepositoryQueryObserver != null)
            catalogRepositoryQueryObserver.onComplete(Collections.emptyList());
        return Collections.emptyList();
    }

    /**
     * Count queries report 0 both through onComplete, which boxes it to an Integer, and as the
     * return value. This keeps them consistent with the empty lists from the matching list
     * queries.
     */
    @Override
    public int getFurnitureCount(FurnitureSubCategory subCategory, CatalogRepositoryQueryObserver<Integer> catalogRepositoryQueryObserver) {
        if (catalogRepositoryQueryObserver != null)
            catalogRepositoryQueryObserver.onComplete(0);
        return 0;
    }

    @Override
    public int getFurnitureCount(String filter, String languageForSearch, CatalogRepositoryQueryObserver<Integer> catalogRepositoryQueryObserver) {
        if (catalogRepositoryQueryObserver != null)
            catalogRepositoryQueryObserver.onComplete(0);
        return 0;
    }

    @Override
    public int getFurnitureCount(FurnitureCategory category, CatalogRepositoryQueryObserver<Integer> catalogRepositoryQueryObserver) {
        if (catalogRepositoryQueryObserver != null)
            catalogRepositoryQueryObserver.onComplete(0);
        return 0;
    }

    /**
     * The category-plus-filter count is overridden on its own. A subclass that overrides the
     * matching searchFurniture overload but not this one will report 0 alongside non-empty
     * results.
     */
    @Override
    public int getFurnitureCount(FurnitureCategory category, String filter, String languageForSearch, CatalogRepositoryQueryObserver<Integer> catalogRepositoryQueryObserver) {
        if (catalogRepositoryQueryObserver != null)
            catalogRepositoryQueryObserver.onComplete(0);
        return 0;
    }

    @Override
    public int getFurnitureCount(FurnitureSubCategory subCategory, String filter, String languageForSearch, CatalogRepositoryQueryObserver<Integer> catalogRepositoryQueryObserver) {
        if (catalogRepositoryQueryObserver != null)
            catalogRepositoryQueryObserver.onComplete(0);
        return 0;
    }

    /**
     * Brand listing follows the same pattern: a non-null observer gets the empty list first, then
     * the same empty list is returned.
     */
    @Override
    public List<FurnitureBrand> getBrandsByName(int limit, int offset, CatalogRepositoryQueryObserver<List<FurnitureBrand>> catalogRepositoryQueryObserver) {
        if (catalogRepositoryQueryObserver != null)
            catalogRepositoryQueryObserver.onComplete(Collections.emptyList());
        return Collections.emptyList();
    }
}
