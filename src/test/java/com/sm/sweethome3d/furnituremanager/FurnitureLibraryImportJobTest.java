/*
 * Checks that a furniture library read by the host is merged into the repository, can be browsed
 * in English and French, and can be searched. It also checks that a single user piece can be
 * merged into its own category and then deleted again. A further test checks that pieces
 * registered under a catalog family with nothing to load do not break the merge.
 */
package com.sm.sweethome3d.furnituremanager;

import com.ralranor.sweethome3d.io.DefaultFurnitureCatalog;
import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.FurnitureCatalog;
import com.ralranor.sweethome3d.model.FurnitureCategory;
import com.ralranor.sweethome3d.model.FurnitureSubCategory;
import com.ralranor.sweethome3d.tools.URLContent;
import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryDesktop;
import com.sm.sweethome3d.furnituremanager.base.FurnitureManagerProvider;
import com.sm.sweethome3d.furnituremanager.base.FurnitureManagerInterface;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FurnitureLibraryImportJobTest {

    @Test
    void libraryAndOneUserPieceAreStoredBrowsableAndDeletable() throws Exception {
        CatalogRepositoryDesktop repository = CatalogTests.synced();
        FurnitureManagerInterface manager = FurnitureManagerProvider.getInstance();
        // After the plain sync the library's category is not stored yet.
        assertNull(repository.getCategoryById("Kitchen"));

        // The host reads the library (calling the importer's hooks), then merges it.
        DefaultFurnitureCatalog imported = new DefaultFurnitureCatalog();
        imported.readLibrary(CatalogTests.SAMPLE_LIBRARY.toURI().toURL());
        // The false flag merges the library in; the user piece test passes true to delete.
        manager.mergeCatalogs(imported, false);
        FurnitureCategory kitchen = repository.getCategoryById("Kitchen");
        assertEquals("Kitchen", kitchen.getName());
        assertEquals(List.of("Kitchen table", "Stool"), names(repository.getFurniture(kitchen, 100, 0, null)));
        assertEquals(List.of("Sofa", "Oak table", "Lounge armchair", "Bookcase"),
                names(repository.getFurniture(repository.getCategoryById("cat_living"), 100, 0, null)));
        // Switching the language changes the names that the repository returns and the language
        // that search uses.
        repository.initLang("fr");
        assertEquals("Cuisine", repository.getCategoryById("Kitchen").getName());
        assertEquals(List.of("Table de cuisine"), names(repository.searchFurniture(kitchen, "table", "fr", 100, 0, null)));
        // Set back to English, because the later assertions and tests expect English names.
        repository.initLang("en");
        // Stored library pieces take an id with the "stub." prefix and the "_usr" suffix, and are
        // flagged as user furniture.
        assertTrue(repository.getFurniture("stub.stool_usr").getUserFurniture());
        // The stool has no tags in the library, so it gets none.
        assertEquals(0, repository.getFurniture("stub.stool_usr").getTranslationTagsFor().length);

        // One user piece added to the catalog in its own category, then deleted.
        FurnitureCatalog catalog = CatalogTests.hostCatalog(false);
        FurnitureCategory mine = new FurnitureCategory("My furniture");
        CatalogPieceOfFurniture box = new CatalogPieceOfFurniture("my.box", "My box", null, null, null, null, null, null,
                new URLContent(DefaultFurnitureCatalog.class.getResource("resources/blank.png")), null,
                new URLContent(DefaultFurnitureCatalog.class.getResource("resources/box.obj")), 50, 50, 50, 0, 1, true, null,
                CatalogPieceOfFurniture.IDENTITY_ROTATION, 0, 197L, "me", true, true, true, true, null, null, null, null, null);
        box.setIsModifiable(true);
        box.setSubCategory(FurnitureSubCategory.emptyDefaultSubCategory(mine));
        // The category's web id is its name with the space removed, "My furniture" to
        // "Myfurniture".
        FurnitureCategory stored = manager.mergeCatalogs(box, false, mine, catalog);
        assertEquals("Myfurniture", stored.getWebId());
        assertEquals(List.of("My box"), names(catalog, "Myfurniture"));
        // The host's catalog view shows the stored rows; the user deletes the one selected there.
        repository.getCategoriesByName(100, 0, null);
        CatalogPieceOfFurniture selected = repository.getFurniture(stored, 100, 0, null).get(0);
        // The stored copy of "my.box" carries the "_usr" suffix.
        assertEquals("my.box_usr", selected.getId());
        selected.setSubCategory(FurnitureSubCategory.emptyDefaultSubCategory(selected.getCategory())); // as in a catalog tree
        // True deletes: the piece leaves the host catalog and the repository.
        manager.mergeCatalogs(selected, true, selected.getCategory(), catalog);
        assertEquals(List.of(), names(catalog, "Myfurniture"));
        assertNull(repository.getFurniture("my.box_usr"));
        // With its only piece gone, the category row is removed as well.
        assertNull(repository.getCategoryById("Myfurniture"));
    }

    @Test
    void piecesOfAFamilyWithoutBundlesAreSkipped() throws Exception {
        CatalogTests.synced();
        // The Bedroom pieces come from a catalog family that has no properties to load.
        DefaultFurnitureCatalog catalog = CatalogTests.hostCatalog(false);
        UserCatalogImporter missingFamily = new UserCatalogImporter();
        // This family has nothing to load, so its pieces cannot be looked up through it.
        missingFamily.setCatalogFamily("stub.MissingCatalog");
        // Relies on the first category of the default catalog being Bedroom.
        catalog.getCategories().get(0).getFurniture().forEach(missingFamily::addFurniture);
        FurnitureManagerProvider.getInstance().mergeCatalogs(catalog, false);
        // The merge completes, and Bedroom keeps its two pieces in the host catalog.
        assertEquals(List.of("Bed", "Wardrobe"), names(catalog, "Bedroom"));
    }

    private static List<String> names(FurnitureCatalog catalog, String categoryId) {
        // Throws NoSuchElementException when no category has the given web id.
        return names(catalog.getCategories().stream().filter(category -> category.getWebId().equals(categoryId))
                .findFirst().get().getFurniture());
    }

    private static List<String> names(List<CatalogPieceOfFurniture> pieces) {
        return pieces.stream().map(CatalogPieceOfFurniture::getName).collect(Collectors.toList());
    }
}
