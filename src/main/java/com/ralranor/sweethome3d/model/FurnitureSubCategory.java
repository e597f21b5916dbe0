/*
 * Keeps the pieces of one subcategory in its own list, replacing the parent's cross-subcategory
 * summing and searching with direct list operations. A parent category's add finds or creates the
 * matching subcategory by collator order, then calls add here.
 */
package com.ralranor.sweethome3d.model;

import com.sm.sweethome3d.furnituremanager.base.WebAssetPlaceholder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FurnitureSubCategory extends FurnitureCategory {
  private List<CatalogPieceOfFurniture> furniture;

  public FurnitureSubCategory(String webId){
    // Every subcategory made this way is named "empty", so equals and compareTo treat all of them
    // as the same subcategory.
    this(webId, "empty", null);
  }

  public FurnitureSubCategory(String webId, String name, Content icon){
    super(webId, name, icon);
    this.furniture = new ArrayList<>();
  }

  public FurnitureSubCategory(String webId, String name) {
    this(webId, name, null);
  }

  @Override
  public List<CatalogPieceOfFurniture> getFurniture() {
    return Collections.unmodifiableList(this.furniture);
  }

  @Override
  public int getFurnitureCount() {
    return this.furniture.size();
  }

  @Override
  public CatalogPieceOfFurniture getPieceOfFurniture(int index) {
    return this.furniture.get(index);
  }

  @Override
  public int getIndexOfPieceOfFurniture(CatalogPieceOfFurniture piece) {
    return this.furniture.indexOf(piece);
  }

  @Override
  public void add(CatalogPieceOfFurniture piece) {
    // Repoints the piece to this instance, which is the copy held by the parent category.
    piece.setSubCategory(this);
    this.furniture.add(piece);
  }

  @Override
  public void delete(CatalogPieceOfFurniture piece) {
    int index = this.furniture.indexOf(piece);
    if (index == -1) {
      throw new IllegalArgumentException(getName() + " doesn't contain piece " + piece.getName());
    }
    // Removing from a fresh copy leaves any list view already returned by getFurniture unchanged.
    this.furniture = new ArrayList<>(this.furniture);
    this.furniture.remove(index);

  }

  /**
   * For category "Kitchen" this gives web id "Kitchen_empty_sub" with name "empty".
   */
  public static FurnitureSubCategory emptyDefaultSubCategory(FurnitureCategory category){
    return new FurnitureSubCategory(category.getName() + "_empty_sub");
  }

  @Override
  public WebAssetPlaceholder requestPlaceHolder() {
    return WebAssetPlaceholder.SUBCATEGORY;
  }
}
