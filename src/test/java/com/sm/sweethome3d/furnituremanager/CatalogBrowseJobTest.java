/*
 * Checks the desktop catalog repository after a sync: categories, subcategories, pieces, keyword
 * search, counts and brands, and that rows come back as the host's piece types.
 * CatalogTests.synced supplies the synced repository. Categories are keyed by web id, and the
 * lists are compared in the order in which the repository returns them.
 */
package com.sm.sweethome3d.furnituremanager;

import com.ralranor.sweethome3d.model.CatalogDoorOrWindow;
import com.ralranor.sweethome3d.model.CatalogLight;
import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.FurnitureBrand;
import com.ralranor.sweethome3d.model.FurnitureCategory;
import com.ralranor.sweethome3d.model.FurnitureSubCategory;
import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryDesktop;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CatalogBrowseJobTest {

    @Test
    void categoriesSubcategoriesPiecesSearchCountsAndBrands() throws Exception {
        CatalogRepositoryDesktop repository = CatalogTests.synced();
        Map<String, FurnitureCategory> categories = repository.getCategoriesByName(100, 0, null).stream()
                .collect(Collectors.toMap(FurnitureCategory::getWebId, Function.identity()));
        assertEquals("Lighting", categories.get("cat_lighting").getName());
        FurnitureCategory living = categories.get("cat_living");
        List<FurnitureSubCategory> subCategories = repository.getSubcategoriesByName(living, 100, 0, null);
        assertEquals(List.of("Sofas", "Tables"), subCategories.stream().map(FurnitureCategory::getName).collect(Collectors.toList()));
        FurnitureSubCategory sofas = subCategories.get(0);
        // A category lists the pieces of all its subcategories: the living room holds the two
        // sofas and the table.
        assertEquals(List.of("sofa_basic", "table_oak", "armchair_pro"), ids(repository.getFurniture(living, 100, 0, null)));
        assertEquals(List.of("sofa_basic", "armchair_pro"), ids(repository.getFurniture(sofas, 100, 0, null)));
        assertEquals(3, repository.getFurnitureCount(living, null));
        assertEquals(2, repository.getFurnitureCount(sofas, null));

        // Keyword search by name or tag, in the language asked, in the three scopes.
        assertEquals(List.of("sofa_basic"), ids(repository.searchFurniture("canapé", "fr", 100, 0, null)));
        // Search runs in three scopes, the whole catalog, a category or a subcategory, and the
        // language code chooses which names and tags are searched.
        assertEquals(List.of("table_oak", "armchair_pro"), ids(repository.searchFurniture(living, "bois", "fr", 100, 0, null)));
        assertEquals(List.of("armchair_pro"), ids(repository.searchFurniture(sofas, "lounge", "en", 100, 0, null)));
        // Three pieces match "wood" in all and two of them are in the living room, so one match
        // lies in another category.
        assertEquals(3, repository.getFurnitureCount("wood", "en", null));
        assertEquals(2, repository.getFurnitureCount(living, "wood", "en", null));

        // Rows come back as the host's pieces.
        CatalogPieceOfFurniture table = repository.getFurniture(living, 100, 0, null).get(1);
        List<FurnitureBrand> brands = repository.getBrandsByName(100, 0, null);
        assertEquals(List.of("North Studio", "Oak Works"), brands.stream().map(FurnitureBrand::getName).collect(Collectors.toList()));
        assertEquals("Oak Works", table.getBrand().getName());
        // The table's product sizes are joined with ", " in that order.
        assertEquals("120 x 80 x 75 cm, 160 x 90 x 75 cm", table.getFormattedProductDimens());
        // Index 1 of the sofas is armchair_pro, the pro piece.
        assertTrue(repository.getFurniture(sofas, 100, 0, null).get(1).getIsPro());
        assertFalse(table.getIsPro());
        // A door or window with its sashes, a light with its light source.
        CatalogPieceOfFurniture window = repository.searchFurniture(categories.get("cat_openings"), "window", "en", 100, 0, null).get(0);
        assertTrue(window instanceof CatalogDoorOrWindow);
        // The window is fetched again by id, and getSashes must give two sashes for the arguments
        // shown.
        assertEquals(2, repository.getFurniture(window.getId()).getSashes(100, 10).length);
        assertTrue(repository.getFurniture(categories.get("cat_lighting"), 100, 0, null).get(0) instanceof CatalogLight);
        // The ceiling light, fetched by its id, must have exactly one light source.
        assertEquals(1, repository.getFurniture("ceiling_light").getLightSources(40, 40, 20).length);
    }

    private static List<String> ids(List<CatalogPieceOfFurniture> pieces) {
        return pieces.stream().map(CatalogPieceOfFurniture::getId).collect(Collectors.toList());
    }
}
