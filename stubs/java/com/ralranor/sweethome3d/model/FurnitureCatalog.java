// Stand-in for the host program's class FurnitureCatalog: only the members this project calls.
package com.ralranor.sweethome3d.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Furniture categories kept sorted by name, each holding its pieces.
 */
public class FurnitureCatalog {
    private final List<FurnitureCategory> categories = new ArrayList<>();

    public List<FurnitureCategory> getCategories() {
        return Collections.unmodifiableList(new ArrayList<>(this.categories));
    }

    /**
     * Adds a category, unless one with the same name is already there.
     */
    public void add(FurnitureCategory category) {
        int index = Collections.binarySearch(this.categories, category);
        if (index < 0) {
            this.categories.add(-index - 1, category);
        }
    }

    /**
     * Adds a piece to the catalog's category of the same name as <code>category</code>, which is
     * created, without pieces, when missing.
     */
    public void add(FurnitureCategory category, CatalogPieceOfFurniture piece) {
        int index = Collections.binarySearch(this.categories, category);
        if (index < 0) {
            index = -index - 1;
            this.categories.add(index, new FurnitureCategory(category.getWebId(), category.getName(), category.getIcon()));
        }
        this.categories.get(index).add(piece);
    }

    /**
     * Deletes a piece from its category; a category left without pieces is kept.
     */
    public void delete(CatalogPieceOfFurniture piece) {
        // Unlike this stub, the host catalog removes a category once its last piece is deleted,
        // and it notifies its furniture listeners of each add and delete, which this stub never
        // does.
        int index = piece.getCategory() == null ? -1 : Collections.binarySearch(this.categories, piece.getCategory());
        if (index < 0) {
            throw new IllegalArgumentException("Catalog doesn't contain piece " + piece.getName());
        }
        this.categories.get(index).delete(piece);
    }

    public void deleteCategory(FurnitureCategory category) {
        int index = Collections.binarySearch(this.categories, category);
        if (index >= 0) {
            this.categories.remove(index);
        }
    }
}
