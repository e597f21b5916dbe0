/*
 * Holds one process-wide catalog repository in a static field; getRepository returns null until
 * setCatalogRepository runs, and each call replaces it.
 */
package com.sm.sweethome3d.furnituremanager.base;

public class CatalogRepositoryProvider {
  private static CatalogRepositoryInterface catalogRepository;

  public static void setCatalogRepository(CatalogRepositoryInterface catalogRepositoryInterface){
    catalogRepository = catalogRepositoryInterface;
  }

  public static CatalogRepositoryInterface getRepository() {
    return catalogRepository;
  }
}
