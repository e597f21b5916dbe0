package com.sm.sweethome3d.furnituremanager.base;

import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.FurnitureBrand;
import com.ralranor.sweethome3d.model.FurnitureCategory;
import com.ralranor.sweethome3d.model.FurnitureSubCategory;

import java.util.List;

/**
 * Catalog queries with paging by limit and offset. The desktop implementation either returns the
 * result or, with a non-null observer, reports through the observer and returns a placeholder.
 */
public interface CatalogRepositoryInterface {

  //categories
  List<FurnitureCategory> getCategoriesByName(int limit,int offset,CatalogRepositoryQueryObserver<List<FurnitureCategory>> observer);
  //subcategories
  List<FurnitureSubCategory> getSubcategoriesByName(FurnitureCategory category,int limit,int offset,CatalogRepositoryQueryObserver<List<FurnitureSubCategory>> observer);
  // get pieces of furniture by name
  List<CatalogPieceOfFurniture> getFurnituresByName(int limit,int offset,CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>> observer);
  // get pieces of furniture in directly under a category
  List<CatalogPieceOfFurniture> getFurniture(FurnitureCategory category,int limit,int offset,CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>> observer);
  // get pieces of furniture in directly under a subcategory
  List<CatalogPieceOfFurniture> getFurniture(FurnitureSubCategory category,int limit,int offset,CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>> observer);
  // search for furniture pieces under all parent references
  List<CatalogPieceOfFurniture> searchFurniture(String keyword,String languageForSearch,int limit,int offset,CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>> observer);
  // search for furniture pieces under category scope
  List<CatalogPieceOfFurniture> searchFurniture(FurnitureCategory category,String keyword,String languageForSearch,int limit,int offset,CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>> observer);
  // search for furniture pieces under sub category scope
  List<CatalogPieceOfFurniture> searchFurniture(FurnitureSubCategory category,String keyword,String languageForSearch,int limit,int offset,CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>> observer);
  // get furniture count in sub category
  int getFurnitureCount(FurnitureSubCategory subCategory,CatalogRepositoryQueryObserver<Integer> observer);
  /**
   * With an observer, the desktop implementation returns -1 and delivers the count through the
   * observer.
   */
  int getFurnitureCount(String keyword,String languageForSearch,CatalogRepositoryQueryObserver<Integer> observer);
  int getFurnitureCount(FurnitureCategory category,CatalogRepositoryQueryObserver<Integer> observer);
  /**
   * The desktop implementation queries with the category web id and keyword, in that order.
   */
  int getFurnitureCount(FurnitureCategory category,String keyword,String languageForSearch,CatalogRepositoryQueryObserver<Integer> observer);
  int getFurnitureCount(FurnitureSubCategory category,String keyword,String languageForSearch,CatalogRepositoryQueryObserver<Integer> observer);
  //Brands
  List<FurnitureBrand> getBrandsByName(int limit,int offset,CatalogRepositoryQueryObserver<List<FurnitureBrand>> observer);
}
