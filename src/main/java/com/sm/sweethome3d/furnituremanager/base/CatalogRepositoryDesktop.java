/*
 * Serves the furniture catalog from local DAOs, turning database rows into catalog categories,
 * subcategories, brands and pieces of furniture. initDaos must run first: it stores one DAO per
 * record kind and fills the handlers map used by the methods that take a DatabaseLinkedType.
 * Methods that take an observer pass it to the DAO and, when it is non-null, return an empty list,
 * -1, an empty string or 0 at once, leaving the real result to the observer. Synchronous category
 * and brand reads refill cachedCategories and cachedBrands, which parseFurnitureFromQuery uses to
 * link each piece, so those lists should be loaded before furniture.
 */
package com.sm.sweethome3d.furnituremanager.base;

import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.FurnitureBrand;
import com.ralranor.sweethome3d.model.FurnitureCategory;
import com.ralranor.sweethome3d.model.FurnitureSubCategory;
import com.sm.sweethome3d.furnituremanager.database.base.DaoInterface;
import com.sm.sweethome3d.furnituremanager.database.base.QueryResponse;
import com.sm.sweethome3d.furnituremanager.database.base.QueryToDatabase;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseBrand;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseCategory;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseFurniture;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseModel;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseSubCategory;
import com.sm.sweethome3d.furnituremanager.network.NetworkModel;
import com.sm.sweethome3d.furnituremanager.network.models.CloudCategory;
import com.sm.sweethome3d.remoteconfig.models.RemoteConfig;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogRepositoryDesktop implements CatalogRepositoryInterface {

  /**
   * Language put into nearly every query built here; it starts as "en" and is overwritten by
   * initLang and by each searchFurniture call, so one search also changes the language of every
   * later read.
   */
  public String currentLang = "en";
  /**
   * Categories used to link furniture to its category; replaced as a whole by
   * updateCachedCategories and by a synchronous getCategoriesByName, but not by its observer path.
   */
  public List<FurnitureCategory> cachedCategories = new ArrayList<>();
  /**
   * Brands used to link furniture to its brand; replaced as a whole by a synchronous
   * getBrandsByName.
   */
  public List<FurnitureBrand> cachedBrands = new ArrayList<>();
  public RemoteConfig remoteConfig;
  private DaoInterface categoryDao;
  private DaoInterface subCategoryDao;
  private DaoInterface furnitureDao;
  private DaoInterface tagDao;
  private DaoInterface brandDao;
  /**
   * Maps each record kind to its DAO for insertAssets, the two last-updated lookups and
   * getUpdatedAssetsAfter; it is empty until initDaos runs, and until then those methods only log
   * and return their default.
   */
  private final Map<DatabaseLinkedType, DaoInterface> handlers = new HashMap<>();

  /**
   * Affects all later queries that use currentLang, not only the next one.
   */
  public void initLang(String lang){
    currentLang = lang;
  }

  /**
   * parseFurnitureFromQuery reads this to choose 512 thumbnails; while it is null they stay off.
   */
  public void initRemoteConfig(RemoteConfig config){
    remoteConfig = config;
  }

  /**
   * Clears and refills the same list object, so code holding a reference to it sees the new
   * contents; the elements are copied in and the given list is not kept.
   */
  public void updateCachedCategories(List<FurnitureCategory> categories){
    cachedCategories.clear();
    cachedCategories.addAll(categories);
  }

  @Override
  public List<FurnitureCategory> getCategoriesByName(int limit, int offset, CatalogRepositoryQueryObserver<List<FurnitureCategory>> observer) {
    List<FurnitureCategory> furnitureCategories = new ArrayList<>();

    // With an observer the DAO delivers the rows itself, so the response is not read below.
    QueryResponse response = this.categoryDao.query(QueryToDatabase.categoryByName(limit,offset,currentLang),observer);

    if (observer != null) {
      // results are delivered to the observer
      return furnitureCategories;
    }

    List<DatabaseCategory> list = response.getListResponse();
    for (DatabaseCategory category: list) {
      // Each row becomes a category whose id is the row's db id and whose icon is resolved from
      // that same id as a CATEGORY asset.
      furnitureCategories.add(new FurnitureCategory(category.getDbId(),category.getName(), CatalogRepositoryUtilsProvider.getInstance().getUrlForWebAsset(category.getDbId(), DatabaseLinkedType.CATEGORY)));
     }

    // The whole cache is replaced by this page, so after reading the page at offset 20 only that
    // page's categories are available for linking furniture.
    cachedCategories.clear();
    cachedCategories.addAll(furnitureCategories);

    // return data
    return furnitureCategories;
  }

  @Override
  public List<FurnitureSubCategory> getSubcategoriesByName(FurnitureCategory category, int limit, int offset, CatalogRepositoryQueryObserver<List<FurnitureSubCategory>> observer) {
    List<FurnitureSubCategory> furnitureSubCategories = new ArrayList<>();

    // Subcategories are filtered by the parent category's web id and, unlike categories, are not
    // cached.
    QueryResponse response = this.subCategoryDao.query(QueryToDatabase.subCategoryByName(limit,offset,currentLang,category.getWebId()),observer);

    if (observer != null) {
      return furnitureSubCategories;
    }

    List<DatabaseSubCategory> list = response.getListResponse();
    for (DatabaseSubCategory dbItem: list) {
      furnitureSubCategories.add(new FurnitureSubCategory(dbItem.getDbId(),dbItem.getName(),CatalogRepositoryUtilsProvider.getInstance().getUrlForWebAsset(dbItem.getDbId(), DatabaseLinkedType.SUBCATEGORY)));
    }

    return furnitureSubCategories;
  }

  @Override
  public List<CatalogPieceOfFurniture> getFurnituresByName(int limit, int offset, CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>> observer) {
    QueryResponse furnitureList = this.furnitureDao.query(QueryToDatabase.furnitureByName(limit,offset,currentLang),observer);

    // A new empty list is returned here; the pieces themselves reach the observer.
    if (observer != null) {
      return new ArrayList<>();
    }

    // Rows are converted with the current caches, so a piece whose category or brand is not cached
    // yet stays unlinked.
    return this.parseFurnitureFromQuery(furnitureList.getListResponse(),currentLang,cachedCategories,cachedBrands);
  }

  @Override
  public List<CatalogPieceOfFurniture> getFurniture(FurnitureCategory category, int limit, int offset, CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>> observer) {
    QueryResponse furnitureList = this.furnitureDao.query(QueryToDatabase.furnitureByCategory(limit,offset,currentLang,category.getWebId()),observer);

    if (observer != null) {
      return new ArrayList<>();
    }

    return this.parseFurnitureFromQuery(furnitureList.getListResponse(),currentLang,cachedCategories,cachedBrands);
  }

  @Override
  public List<CatalogPieceOfFurniture> getFurniture(FurnitureSubCategory category, int limit, int offset, CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>> observer) {
    QueryResponse furnitureList = this.furnitureDao.query(QueryToDatabase.furnitureBySubCategory(limit,offset,currentLang,category.getWebId()),observer);

    if (observer != null) {
      return new ArrayList<>();
    }

    return this.parseFurnitureFromQuery(furnitureList.getListResponse(),currentLang,cachedCategories,cachedBrands);
  }

  @Override
  public List<CatalogPieceOfFurniture> searchFurniture(String keyword, String languageForSearch, int limit, int offset, CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>> observer) {
    // Switches currentLang for this search and for every later call; the two overloads below do
    // the same.
    this.initLang(languageForSearch);
    QueryResponse furnitureList = this.furnitureDao.query(QueryToDatabase.furnitureByText(limit,offset,currentLang,keyword),observer);

    if (observer != null) {
      return new ArrayList<>();
    }

    return this.parseFurnitureFromQuery(furnitureList.getListResponse(),currentLang,cachedCategories,cachedBrands);
  }

  @Override
  public List<CatalogPieceOfFurniture> searchFurniture(FurnitureCategory category,String keyword, String languageForSearch, int limit, int offset, CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>> observer) {
    this.initLang(languageForSearch);
    QueryResponse response = this.furnitureDao.query(QueryToDatabase.furnitureByText(limit,offset,currentLang,keyword,category),observer);

    if (observer != null) {
      return new ArrayList<>();
    }

    return this.parseFurnitureFromQuery(response.getListResponse(),currentLang,cachedCategories,cachedBrands);
  }

  @Override
  public List<CatalogPieceOfFurniture> searchFurniture(FurnitureSubCategory category,String keyword, String languageForSearch, int limit, int offset, CatalogRepositoryQueryObserver<List<CatalogPieceOfFurniture>> observer) {
    this.initLang(languageForSearch);
    QueryResponse response = this.furnitureDao.query(QueryToDatabase.furnitureByText(limit,offset,currentLang,keyword,category),observer);

    if (observer != null) {
      return new ArrayList<>();
    }

    return this.parseFurnitureFromQuery(response.getListResponse(),currentLang,cachedCategories,cachedBrands);
  }

  @Override
  public int getFurnitureCount(FurnitureSubCategory subCategory, CatalogRepositoryQueryObserver<Integer> observer) {
    // The subcategory's web id is sent as the only entry of the id list, and the count is read
    // back as the field response.
    QueryResponse response = this.furnitureDao.query(QueryToDatabase.queryCount(currentLang,subCategory,Arrays.asList(subCategory.getWebId())),observer);

    if (observer != null){
      // the count is delivered to the observer
      return -1;
    }

    // The field response is cast to Integer and unboxed to int.
    return (Integer) response.getFieldResponse();
  }

  @Override
  public int getFurnitureCount(String keyword,String languageForSearch, CatalogRepositoryQueryObserver<Integer> observer) {
    // Unlike searchFurniture, this count uses languageForSearch directly and leaves currentLang
    // unchanged.
    QueryResponse response = this.furnitureDao.query(QueryToDatabase.queryCount(languageForSearch,Arrays.asList(keyword)),observer);

    if (observer != null){
      // the count is delivered to the observer
      return -1;
    }

    return (Integer) response.getFieldResponse();
  }

  @Override
  public int getFurnitureCount(FurnitureCategory category, CatalogRepositoryQueryObserver<Integer> observer) {
    QueryResponse response = this.furnitureDao.query(QueryToDatabase.queryCount(currentLang,category,Arrays.asList(category.getWebId())),observer);

    if (observer != null){
      // the count is delivered to the observer
      return -1;
    }

    return (Integer) response.getFieldResponse();
  }

  @Override
  public int getFurnitureCount(FurnitureCategory category,String keyword,String languageForSearch, CatalogRepositoryQueryObserver<Integer> observer) {
    // The id list holds the category web id followed by the keyword, in that order.
    QueryResponse response = this.furnitureDao.query(QueryToDatabase.queryCount(languageForSearch,category,Arrays.asList(category.getWebId(),keyword)),observer);

    if (observer != null){
      // the count is delivered to the observer
      return -1;
    }

    return (Integer) response.getFieldResponse();
  }

  @Override
  public int getFurnitureCount(FurnitureSubCategory category,String keyword,String languageForSearch, CatalogRepositoryQueryObserver<Integer> observer) {
    QueryResponse response = this.furnitureDao.query(QueryToDatabase.queryCount(languageForSearch,category,Arrays.asList(category.getWebId(),keyword)),observer);

    if (observer != null){
      // the count is delivered to the observer
      return -1;
    }
    return (Integer) response.getFieldResponse();
  }

  @Override
  public List<FurnitureBrand> getBrandsByName(int limit, int offset, CatalogRepositoryQueryObserver<List<FurnitureBrand>> observer) {
    List<FurnitureBrand> brands = new ArrayList<>();

    QueryResponse response = this.brandDao.query(QueryToDatabase.brandsByName(currentLang),observer);

    if (observer != null){
      // results are delivered to the observer
      return brands;
    }

    List<DatabaseBrand> databaseBrands = response.getListResponse();

    for (DatabaseBrand databaseBrand : databaseBrands){
      // Brands resolve their icon from the row's logo value rather than its db id, and keep the
      // website from the row.
      brands.add(new FurnitureBrand(databaseBrand.getDbId(),databaseBrand.getName(),databaseBrand.getWebsite(), CatalogRepositoryUtilsProvider.getInstance().getUrlForWebAsset(databaseBrand.getLogo(), DatabaseLinkedType.BRAND)));
    }

    // Replaces the brand cache so later furniture parsing can link pieces to these brands.
    this.cachedBrands.clear();
    this.cachedBrands.addAll(brands);

    return brands;
  }

  // init DAO handlers reference

  public void initDaos(DaoInterface categoryDao,
                       DaoInterface subcategoryDao,
                       DaoInterface furnitureDao,
                       DaoInterface tagDao,
                       DaoInterface brandDao){

    // The fields serve the typed read methods; the map below holds the same DAO objects for the
    // methods keyed by DatabaseLinkedType, and a second call replaces both.
    this.categoryDao = categoryDao;
    this.subCategoryDao = subcategoryDao;
    this.furnitureDao = furnitureDao;
    this.tagDao = tagDao;
    this.brandDao = brandDao;

    // set database handlers
    handlers.put(DatabaseLinkedType.CATEGORY,this.categoryDao);
    handlers.put(DatabaseLinkedType.SUBCATEGORY,this.subCategoryDao);
    // Furniture records are registered under MODEL.
    handlers.put(DatabaseLinkedType.MODEL,this.furnitureDao);
    handlers.put(DatabaseLinkedType.TAG,this.tagDao);
    handlers.put(DatabaseLinkedType.BRAND,this.brandDao);
  }

  public List<DatabaseCategory> getCategories(){
    // Reads all categories in the current language synchronously and returns the raw database
    // rows, with no conversion and no caching.
    QueryResponse response = this.categoryDao.query(QueryToDatabase.allCategories(currentLang),null);
    return response.getListResponse();
  }

  public <T extends NetworkModel> void insertAssets(List<T> networkModels, DatabaseLinkedType classType){
    // An empty list returns before the DAO lookup, so nothing is logged even for a type that has
    // no DAO.
    if (networkModels.isEmpty()){
      return;
    }

    if (handlers.containsKey(classType)){
      // The list is handed unchanged to the DAO registered for this type.
      handlers.get(classType).insertAll(networkModels);

    } else {
      LogUtilityProvider.getInstance().logOffline("Not found dao for "+classType);
    }
  }

  /**
   * Returns the stored last-updated text for one record kind, or an empty string when an observer
   * is given, no DAO is registered, or the value is null or empty.
   */
  public <T> String getLastUpdatedDateForModel(DatabaseLinkedType classType,CatalogRepositoryQueryObserver<String> observer){
    // check selected language for last updated date

    if (handlers.containsKey(classType)){
      // Builds the last-updated query for the current language and sends it to this type's DAO.
      QueryResponse response = this.handlers.get(classType).query(QueryToDatabase.lastUpdatedItem(currentLang),observer);

      if (observer != null) {
        // return empty string when observer is present
        return "";
      }

      String lastUpdated = (String) response.getFieldResponse();
      // Null and empty both become an empty string, so callers check a single value for "no date".
      if (lastUpdated == null || lastUpdated.isEmpty()){
        return "";
      } else {
        return lastUpdated;
      }

    } else {
      // An unknown type is logged and reported the same way as a missing date.
      LogUtilityProvider.getInstance().logOffline("Not found dao for lastUpdatedDate: "+classType);
      return "";
    }
  }

  /**
   * Returns the last-updated timestamp for one record kind; 0 stands for an observer call, a
   * missing DAO, a missing or non-Long value, and any exception alike.
   */
  public <T> long getLastUpdatedTimestampForModel(DatabaseLinkedType classType,CatalogRepositoryQueryObserver<Long> observer){
    if (handlers.containsKey(classType)){

      // Any exception while querying or reading the response is printed and turned into 0.
      try {
        QueryResponse response = this.handlers.get(classType).query(QueryToDatabase.lastUpdatedItemTimestamp(currentLang),observer);

        if (observer != null){
          // return dummy value
          return 0L;
        }

        Object object = response.getFieldResponse();
        // instanceof is false for null too, so a null result is logged and read as 0 here, and an
        // Integer result would also end here rather than be converted.
        if (!(object instanceof Long)){
          LogUtilityProvider.getInstance().logOffline("No updatedTimestamp found for: "+classType);
          return 0L;
        }

        // check if null
        if (object == null){
          return 0L;
        }

        return (Long) object;

      } catch (Exception e){
        e.printStackTrace();
        return 0L;
      }
    } else {
      LogUtilityProvider.getInstance().logOffline("Not found dao for lastUpdatedTimestamp: "+classType);
      return 0L;
    }
  }

  public DatabaseFurniture getFurniture(String furnitureId){
    QueryResponse response = this.furnitureDao.query(QueryToDatabase.findFurniture(furnitureId,currentLang),null);

    List<DatabaseFurniture> furnitureList = response.getListResponse();
    // Only the first matching row is returned; null means the id matched nothing.
    if (furnitureList.isEmpty()){
      return null;
    }

    return furnitureList.get(0);
  }

  public CatalogPieceOfFurniture getCatalogFurniture(String furnitureId){
    QueryResponse response = this.furnitureDao.query(QueryToDatabase.findFurniture(furnitureId,currentLang),null);

    List<DatabaseFurniture> furnitureList = response.getListResponse();
    if (furnitureList.isEmpty()){
      return null;
    }

    // Converts just the first row, linking it through the cached categories and brands.
    return this.parseFurnitureFromQuery(furnitureList,currentLang,this.cachedCategories,this.cachedBrands).get(0);
  }

  public void clearDatabaseReferences(){
    // Each DAO is closed only if it was set, so calling this before initDaos does nothing; the
    // fields and the handlers map keep their references afterwards.
    if (this.categoryDao != null){
      this.categoryDao.closeConnection();
    }
    if (this.subCategoryDao != null){
      this.subCategoryDao.closeConnection();
    }
    if (this.furnitureDao != null){
      this.furnitureDao.closeConnection();
    }
    if (this.tagDao != null){
      this.tagDao.closeConnection();
    }
    if (this.brandDao != null){
      this.brandDao.closeConnection();
    }
  }

  /**
   * Pages through records of one kind newer than after, using limit, offset and the current
   * language, and returns an empty list when the kind has no DAO.
   */
  public List<DatabaseModel> getUpdatedAssetsAfter(DatabaseLinkedType classType,Long after,int limit, int offset){
    List<DatabaseModel> models = new ArrayList<>();

    if (handlers.containsKey(classType)){

      // after must be non-null because it is unboxed; the response rows are copied into the new
      // list.
      QueryResponse response = this.handlers.get(classType).query(QueryToDatabase.recordUpdatedAfter(limit,offset,currentLang,after.longValue()),null);

      models.addAll(response.getListResponse());

    } else {
      LogUtilityProvider.getInstance().logOffline("Not found dao for updatedAssetsAfter class: "+classType);
    }

    return models;
  }

  public DatabaseCategory findMatchingCategory(CloudCategory englishCategory){
    // Looks up categories by the cloud category's original name in the current language.
    QueryResponse response = this.categoryDao.query(QueryToDatabase.categoryMatchingName(currentLang,englishCategory.getOriginalName()),null);

    List<DatabaseCategory> categories = response.getListResponse();

    LogUtilityProvider.getInstance().logOffline("Found matching categories for: "+englishCategory.getOriginalName()+" list -> "+categories);

    if (categories.isEmpty()){
      return null;
    }

    // Prefers a case-insensitive exact name match: for "Bedroom" and rows "Bedroom sets" then
    // "bedroom", the second row is returned; with no exact match the first row is the fallback.
    for (DatabaseCategory category : categories){
      if (category.getName().toLowerCase().equals(englishCategory.getOriginalName().toLowerCase())){
        return category;
      }
    }

    return categories.get(0);
  }

  public DatabaseSubCategory findSubCategoryAll(DatabaseCategory parentCategory){
    // Returns the first subcategory under the parent's db id, or null when it has none.
    QueryResponse response = this.subCategoryDao.query(QueryToDatabase.subcategoryAll(currentLang,parentCategory.getDbId()),null);

    List<DatabaseSubCategory> subCategories = response.getListResponse();
    if (subCategories.isEmpty()){
      return null;
    }

    return subCategories.get(0);
  }

  public List<DatabaseFurniture> getUserFurniture(){
    // Returns raw user furniture rows in the current language, not converted to catalog pieces.
    QueryResponse userFurniture = furnitureDao.query(QueryToDatabase.allUserFurniture(currentLang),null);
    return userFurniture.getListResponse();
  }

  public void deleteAllUserCreatedRecords(){
    // Clears category, tag and furniture records through their DAOs; the subcategory and brand
    // DAOs are not called.
    this.categoryDao.deleteRecords();
    this.tagDao.deleteRecords();
    this.furnitureDao.deleteRecords();
  }

  public void deletePieceOfFurniture(CatalogPieceOfFurniture catalogPieceOfFurniture){
    this.furnitureDao.deleteSingleRecord(catalogPieceOfFurniture.getId());
  }

  public void deleteUserCategory(String categoryId){
    this.categoryDao.deleteSingleRecord(categoryId);
  }

  public FurnitureCategory getCategoryById(String dbId){
    QueryResponse response = categoryDao.query(QueryToDatabase.findCategoryById(dbId,currentLang),null);

    List<DatabaseCategory> list = response.getListResponse();
    if (list.isEmpty()) {
      return null;
    }

    // Builds the category the same way getCategoriesByName does, from the first row only, and
    // leaves the category cache untouched.
    return new FurnitureCategory(list.get(0).getDbId(),list.get(0).getName(),CatalogRepositoryUtilsProvider.getInstance().getUrlForWebAsset(list.get(0).getDbId(),DatabaseLinkedType.CATEGORY));
  }


  // utility make Core model class from database model class
  public List<CatalogPieceOfFurniture> parseFurnitureFromQuery(List<DatabaseFurniture> furnitureList, String currentLang, List<FurnitureCategory> categories, List<FurnitureBrand> brands){
    // Builds one catalog piece per row, in the same order as the rows.
    List<CatalogPieceOfFurniture> results = new ArrayList<>();

    // Without a remote config, 512 thumbnails stay off.
    boolean allow512ThumbnailForFurniture = this.remoteConfig != null  ? this.remoteConfig.shouldUse512Thumbnails() : false;

    for (DatabaseFurniture item : furnitureList){

      // Row conversion, including the thumbnail choice, is delegated to the utils instance
      // installed in CatalogRepositoryUtilsProvider.
      CatalogPieceOfFurniture furniture = CatalogRepositoryUtilsProvider.getInstance().parseFurnitureFromDatabaseModel(item,currentLang,allow512ThumbnailForFurniture);
      // set linked references

      for (FurnitureCategory category: categories){
        // Every cached category is checked without stopping, so if two share a web id the last one
        // wins; the work grows as rows times cached categories.
        if (category.getWebId().equals(item.getCategoryId())){
          furniture.setCategory(category);
        }
      }

      // set linked brand
      if (furniture.hasLinkedBrand()){
        // Brands are compared only when the converted piece reports a linked brand, matching the
        // brand id to the row's brand id; as with categories, the last match wins.
        for (FurnitureBrand brand : brands){
          if (brand.getId().equals(item.getBrandID())){
            furniture.setBrand(brand);
          }
        }

      }

      results.add(furniture);
    }

    return results;
  }

}
