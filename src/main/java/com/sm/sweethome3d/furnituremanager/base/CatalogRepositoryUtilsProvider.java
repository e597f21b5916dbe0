/*
 * Static holder for the utils implementation; getInstance returns null until setupInstance stores
 * one.
 */
package com.sm.sweethome3d.furnituremanager.base;

public class CatalogRepositoryUtilsProvider {
  private static CatalogRepositoryUtilsInterface instance;

  public static CatalogRepositoryUtilsInterface getInstance() {
    return instance;
  }

  public static void setupInstance(CatalogRepositoryUtilsInterface inst){
    instance = inst;
  }
}
