package com.ralranor.sweethome3d.model;

import com.sm.sweethome3d.furnituremanager.base.CatalogWebAsset;
import com.sm.sweethome3d.furnituremanager.base.WebAssetPlaceholder;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A piece of furniture category.
 */
public class FurnitureCategory implements Comparable<FurnitureCategory>, CatalogWebAsset {
  /**
   * Shared collator for the default locale: names that compare equal under it count as the same
   * category, in both ordering and equals.
   */
  private static final Collator        COMPARATOR = Collator.getInstance();

  private final String                 name;
  private final String webId;
  private final Content                icon;
  private List<FurnitureSubCategory> subCategories;


  private Content updatedWebIcon;
  /**
   * -1 until updateIndexInFile is called.
   */
  private int indexInFile = -1;

  /**
   * The web id also serves as the display name, and the category has no icon.
   */
  public FurnitureCategory(String webId) {
    this(webId, webId, null);
  }

  public FurnitureCategory(String webId, Content icon) {
    this.webId = webId;
    this.name = webId;
    this.icon = icon;

    this.subCategories = new ArrayList<>();

  }
  /**
   * Creates a category with a given <code>name</code>.
   */
  public FurnitureCategory(String webId, String name, Content icon) {
    this.webId = webId;
    this.name = name;
    this.icon = icon;

    this.subCategories = new ArrayList<>();
  }


  /**
   * Returns the name of this category.
   */
  public String getName() {
    return this.name;
  }

  /**
   * Returns the icon associated to this category.
   */
  public Content getIcon() {
    // An icon received through updateIcon replaces the one given at construction.
    if (updatedWebIcon != null){
      return updatedWebIcon;
    }
    return this.icon;
  }

  /**
   * Returns the furniture of this category. The returned list is unmodifiable.
   */
  public List<CatalogPieceOfFurniture> getFurniture() {
    List<CatalogPieceOfFurniture> furniture = new ArrayList<>();
    for (FurnitureSubCategory subCategory : subCategories){
      furniture.addAll(subCategory.getFurniture());
    }
    return Collections.unmodifiableList(furniture);
  }

  /**
   * Returns the number of pieces of this category.
   */
  public int getFurnitureCount() {
    int count = 0;
    for (FurnitureSubCategory subCategory : subCategories){
      count += subCategory.getFurnitureCount();
    }
    return count;
  }

  /**
   * Returns the piece of furniture at the given <code>index</code>.
   */
  public CatalogPieceOfFurniture getPieceOfFurniture(int index) {
    // Maps a flat index over the subcategories in order. With sizes 3 and 2, index 4 gives the
    // second subcategory's piece 1. Throws when index is at least the total count.
    int previousSubCategoryCount = 0;
    for (FurnitureSubCategory subCategory : subCategories){
      if (previousSubCategoryCount + subCategory.getFurnitureCount() > index ){
        return subCategory.getPieceOfFurniture(index - previousSubCategoryCount);
      } else {
        previousSubCategoryCount += subCategory.getFurnitureCount();
      }
    }
    throw new IndexOutOfBoundsException(index);
  }

  /**
   * Returns the index of <code>piece</code> in this category.
   */
  public int getIndexOfPieceOfFurniture(CatalogPieceOfFurniture piece) {
    // Inverse of getPieceOfFurniture: adds the sizes of the earlier subcategories to the index
    // found locally.
    int previousSubCategoryCount = 0;
    for (FurnitureSubCategory subCategory : subCategories){
      int index = subCategory.getIndexOfPieceOfFurniture(piece);
      if (index != -1){
        return index + previousSubCategoryCount;
      } else {
        previousSubCategoryCount += subCategory.getFurnitureCount();
      }
    }
    return -1;
  }

  /**
   * Adds a <code>piece</code> of furniture to this category.
   */
  public void add(CatalogPieceOfFurniture piece) {
    piece.setCategory(this);

    FurnitureSubCategory pieceSubCategory = piece.getSubCategory();
    // The binary search only works because subCategories stays sorted by name through this
    // compareTo. The piece's subcategory must be non-null.
    int index = Collections.binarySearch(this.subCategories, piece.getSubCategory());
    FurnitureSubCategory subCategory;
    if (index < 0) {
      // Inserting at the insertion point keeps the list sorted. The piece is then attached to this
      // new copy, not to its original subcategory object.
      index = -index - 1;
      subCategory = new FurnitureSubCategory(
              pieceSubCategory.getWebId(),
              pieceSubCategory.getName(),
              pieceSubCategory.getIcon());
      this.subCategories.add(index, subCategory);
    } else {
      subCategory = this.subCategories.get(index);
    }
    subCategory.add(piece);
  }

  /**
   * Deletes a <code>piece</code> of furniture from this category.
   */
  void delete(CatalogPieceOfFurniture piece) {
    int pieceIndex = getIndexOfPieceOfFurniture(piece);
    if (pieceIndex == -1) {
      throw new IllegalArgumentException(this.name + " doesn't contain piece " + piece.getName());
    }
    // Replaces the list instead of changing it, so views from getSubcategories keep the old list.
    // A subcategory that becomes empty is kept.
    this.subCategories = new ArrayList<>(this.subCategories);
    int subCategoryIndex = 0;
    for (FurnitureSubCategory subCategory : subCategories){
      if (subCategoryIndex + subCategory.getFurnitureCount() > pieceIndex){
        subCategory.delete(piece);
        break;
      } else {
        subCategoryIndex += subCategory.getFurnitureCount();
      }
    }

  }

  /**
   * Returns <code>true</code> if <code>obj</code> is equal to this category,
   * ie. if its name is equal to this category name, whatever its furniture content may be.
   */
  @Override
  public boolean equals(Object obj) {
    return obj instanceof FurnitureCategory
        && COMPARATOR.equals(this.name, ((FurnitureCategory)obj).name);
  }

  @Override
  public int hashCode() {
    return this.name.hashCode();
  }

  /**
   * Compares the name of this category with the name of <code>o</code>
   * using the default locale collator.
   */
  @Override
  public int compareTo(FurnitureCategory o) {
    return COMPARATOR.compare(this.name, o.name);
  }

  public List<FurnitureSubCategory> getSubcategories() {
    return Collections.unmodifiableList(subCategories);
  }

  public String getWebId() {
    return this.webId;
  }

  public void updateIndexInFile(int index){
    indexInFile = index;
  }

  @Override
  public String getWebImageName() {
    // For example, the web id "chairs" gives "chairs.png".
    return getWebId() + ".png";
  }

  @Override
  public void updateIcon(Content iconContent, int catalogId){
    this.updatedWebIcon = iconContent;
  }

  @Override
  public WebAssetPlaceholder requestPlaceHolder() {
    return WebAssetPlaceholder.CATEGORY;
  }

  @Override
  public String toString(){
    return getName();
  }

  public int getIndexInFile() {
    return indexInFile;
  }
}
