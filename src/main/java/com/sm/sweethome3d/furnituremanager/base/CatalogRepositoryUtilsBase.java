/*
 * Implements the utils interface with both methods returning null, so while it is installed no
 * catalog piece is built from a row and no asset content is resolved.
 */
package com.sm.sweethome3d.furnituremanager.base;

import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.Content;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseFurniture;

public class CatalogRepositoryUtilsBase implements CatalogRepositoryUtilsInterface {
  @Override
  public CatalogPieceOfFurniture parseFurnitureFromDatabaseModel(DatabaseFurniture item, String currentLang, boolean use512Thumbnail) {
    return null;
  }

  @Override
  public Content getUrlForWebAsset(String identifier, DatabaseLinkedType type) {
    return null;
  }
}
