/*
 * Checks catalog rules through the classes that hold them: timestamps decode to ordered
 * microsecond counts, rows newer than a time come back in pages, pieces are looked up by their
 * whole id, webcatalog cache paths stay inside webAssets, and merging a host catalog twice changes
 * nothing. Every test but the first starts from CatalogTests.synced(). That method starts the
 * program and syncs the default host catalog, so those tests share one repository and its stored
 * rows.
 */
package com.sm.sweethome3d.furnituremanager;

import com.ralranor.sweethome3d.model.FurnitureCatalog;
import com.ralranor.sweethome3d.model.FurnitureCategory;
import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryDesktop;
import com.sm.sweethome3d.furnituremanager.base.DatabaseLinkedType;
import com.sm.sweethome3d.furnituremanager.base.FurnitureManagerProvider;
import com.sm.sweethome3d.furnituremanager.database.models.DatabaseModel;
import com.sm.sweethome3d.furnituremanager.protocolhandlers.webcatalog.Handler;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.net.URL;
import java.time.Instant;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CatalogRulesTest {
    /**
     * Used only to turn the stub data's timestamp text into the numbers that the repository
     * compares.
     */
    private final FurnitureDatabaseHelperDesktop helper = new FurnitureDatabaseHelperDesktop();

    @Test
    void timestampsKeepTheirOrder() {
        assertTrue(helper.decodeTimeFromTimestamp("2025-06-02T12:30:00.000000Z") > helper.decodeTimeFromTimestamp("2025-06-02T11:30:00.000000Z"));
        assertTrue(helper.decodeTimeFromTimestamp("2025-06-02T10:00:01.000000Z") > helper.decodeTimeFromTimestamp("2025-06-02T10:00:00.999999Z"));
        // One microsecond apart gives a difference of exactly 1, so the decoded value counts
        // microseconds and keeps all six fraction digits.
        assertEquals(1, helper.decodeTimeFromTimestamp("2025-06-02T10:00:00.000002Z") - helper.decodeTimeFromTimestamp("2025-06-02T10:00:00.000001Z"));
        // The 'Z' time is UTC on a machine in any zone.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Rome is not UTC, so a decoder that used the default zone would return a different
            // value here.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
            // The expected value is the instant's milliseconds times 1000, plus the 5 microseconds
            // from the fraction.
            assertEquals(Instant.parse("2025-06-02T12:30:00Z").toEpochMilli() * 1000 + 5, helper.decodeTimeFromTimestamp("2025-06-02T12:30:00.000005Z"));
        } finally {
            // Restored in finally because the default zone is JVM-wide and would change the
            // results of later tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void rowsUpdatedAfterATimeComePagedWithTheirAssetPaths() throws Exception {
        CatalogRepositoryDesktop repository = CatalogTests.synced();
        // With a null second argument, the value must equal the newest MODEL row's time in the
        // stub data.
        assertEquals(helper.decodeTimeFromTimestamp("2025-09-01T14:20:00.300000Z"),
                repository.getLastUpdatedTimestampForModel(DatabaseLinkedType.MODEL, null));
        // Five pieces are newer than the sofa: pages of two at offsets 0, 2 and 4.
        long sofaTime = helper.decodeTimeFromTimestamp("2025-06-03T08:00:00.100000Z");
        // Offsets 0 and 2 give two full pages (4 rows), and offset 4 gives the last row, for 5 in
        // all.
        List<DatabaseModel> pieces = repository.getUpdatedAssetsAfter(DatabaseLinkedType.MODEL, sofaTime, 2, 0);
        pieces.addAll(repository.getUpdatedAssetsAfter(DatabaseLinkedType.MODEL, sofaTime, 2, 2));
        assertEquals(1, repository.getUpdatedAssetsAfter(DatabaseLinkedType.MODEL, sofaTime, 2, 4).size());
        // Four distinct ids across the first two pages show that the pages do not overlap.
        assertEquals(4, pieces.stream().map(DatabaseModel::getDbId).distinct().count());
        // Each piece's model path is built from its id, as models/<id>/<id>.zip.
        assertTrue(pieces.stream().allMatch(piece -> piece.getModelPath().equals("models/" + piece.getDbId() + "/" + piece.getDbId() + ".zip")));
        List<String> subCategories = repository.getUpdatedAssetsAfter(DatabaseLinkedType.SUBCATEGORY,
                helper.decodeTimeFromTimestamp("2025-06-02T09:21:00.200000Z"), 10, 0).stream().map(DatabaseModel::getDbId).collect(Collectors.toList());
        // Only these three subcategories are newer than the given time, and the test expects them
        // in this order.
        assertEquals(List.of("sub_ceiling", "sub_doors", "sub_windows"), subCategories);
    }

    @Test
    void aPieceIsFoundByItsWholeId() throws Exception {
        CatalogRepositoryDesktop repository = CatalogTests.synced();
        assertEquals("table_oak", repository.getFurniture("table_oak").getDbId());
        // A prefix of a stored id does not match.
        assertNull(repository.getFurniture("table"));
        // In an SQL LIKE pattern % matches any run of characters and would reach sofa_basic, so
        // null shows the id is matched as a whole.
        assertNull(FurnitureManagerProvider.getInstance().getFurnitureFromId("sofa%basic"));
    }

    @Test
    void theWebcatalogCacheStaysInsideWebAssets() throws Exception {
        CatalogTests.synced();
        File webAssets = new File(FurnitureManagerProvider.getInstance().getDefaultAppFolder(), "webAssets").getAbsoluteFile();
        // A normal path maps to the same relative file under webAssets.
        assertEquals(new File(webAssets, "models/a/icon.png"), Handler.getCacheFile(new URL("webcatalog:///models/a/icon.png")).getAbsoluteFile());
        // The cases are a climb out with "..", a climb buried after a folder, an empty path, and a
        // sibling folder whose name only begins with webAssets. Containment must therefore be
        // checked by path and not by text prefix.
        for (String outside : new String[]{"webcatalog:///../database.db", "webcatalog:///models/../../database.db", "webcatalog:///", "webcatalog:///../webAssets2/x.png"}) {
            assertThrows(IllegalArgumentException.class, () -> Handler.getCacheFile(new URL(outside)), outside);
        }
    }

    @Test
    void aMergedCatalogMergesAgain() throws Exception {
        CatalogRepositoryDesktop repository = CatalogTests.synced();
        FurnitureCatalog catalog = CatalogTests.hostCatalog(true);
        // Merging the same catalog a second time must not add categories or pieces again.
        FurnitureManagerProvider.getInstance().mergeCatalogs(catalog, true);
        FurnitureManagerProvider.getInstance().mergeCatalogs(catalog, true);
        assertEquals(List.of("Kitchen", "cat_living"), catalog.getCategories().stream().map(FurnitureCategory::getWebId).collect(Collectors.toList()));
        // Kitchen still holds 2 pieces, not 4, after the two merges.
        assertEquals(2, repository.getFurnitureCount(repository.getCategoryById("Kitchen"), null));
    }
}
