/*
 * Converts a database furniture row into a catalog piece for a language and thumbnail choice, and
 * resolves an asset identifier of a given record kind to content.
 */
package com.sm.sweethome3d.furnituremanager.base;

import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.Content;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseFurniture;

public interface CatalogRepositoryUtilsInterface {
  CatalogPieceOfFurniture parseFurnitureFromDatabaseModel(DatabaseFurniture item,String currentLang,boolean use512Thumbnail);
  Content getUrlForWebAsset(String identifier,DatabaseLinkedType type);
}
