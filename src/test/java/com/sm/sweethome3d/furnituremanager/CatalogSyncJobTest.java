/*
 * Runs the desktop sync end to end against local services that serve a temporary copy of the stub
 * data. There are three syncs: a first from an empty snapshot, a second after rows in the copy are
 * edited, and a third with the services stopped. Remote config is pointed at the local services
 * for the run. In finally, everything is restored and the default catalog is synced again so later
 * tests find the baseline rows.
 */
package com.sm.sweethome3d.furnituremanager;

import com.ralranor.sweethome3d.model.FurnitureCatalog;
import com.ralranor.sweethome3d.model.FurnitureCategory;
import com.ralranor.sweethome3d.tools.OperatingSystem;
import com.sm.sweethome3d.TestEnvironment;
import com.sm.sweethome3d.dialogs.DialogManager;
import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryDesktop;
import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryProvider;
import com.sm.sweethome3d.furnituremanager.base.DatabaseLinkedType;
import com.sm.sweethome3d.remoteconfig.RemoteConfigUtility;
import com.sm.sweethome3d.utils.UserPrefUtility;
import localservices.LocalServices;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CatalogSyncJobTest {

    @Test
    void syncStoresTheListsThenOnlyNewerRowsAndKeepsTheCatalogOffline() throws Exception {
        TestEnvironment.start();
        // The local services on a copy of their data, whose rows the test changes.
        Path data = Files.createTempDirectory("catalog-data");
        // Copied so the edits to catalog.json below never touch the checked-in stubs.
        Path source = Paths.get("stubs/localservices");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : files.collect(Collectors.toList())) {
                // The walk's root relativizes to an empty path, so it resolves to data itself,
                // which createDirectories accepts.
                Path target = data.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        // The property is set only around the start call and cleared at once, so it does not leak
        // into other tests.
        System.setProperty("localServicesDir", data.toString());
        // Port 0 lets the services take any free port, and baseUrl() then gives the actual
        // address.
        LocalServices services = LocalServices.start(0);
        System.clearProperty("localServicesDir");
        // Saved so that finally can point remote config back where it was.
        String configUrl = System.getProperty("remoteConfigUrl");
        System.setProperty("remoteConfigUrl", services.baseUrl() + "/config/remote-config.json");
        // Queried again so the repository reads its endpoints from the local services' config.
        RemoteConfigUtility.queryRemoteConfig();
        CatalogRepositoryDesktop repository = (CatalogRepositoryDesktop) CatalogRepositoryProvider.getRepository();
        File webAssets = new File(OperatingSystem.getDefaultApplicationFolder(), "webAssets");
        try {
            // First start: the bundled (empty) snapshot, then every row of the five lists.
            UserPrefUtility.updateLastImportedSnapshotVersion("");
            FurnitureCatalog catalog = CatalogTests.hostCatalog(true);
            new FurnitureManagerDesktop().sync(catalog, "en");
            // These are the newest row times of the MODEL and SUBCATEGORY lists after the full
            // first import.
            assertEquals("2025-09-01T14:20:00.300000Z", repository.getLastUpdatedDateForModel(DatabaseLinkedType.MODEL, null));
            assertEquals("2025-07-14T16:41:00.500000Z", repository.getLastUpdatedDateForModel(DatabaseLinkedType.SUBCATEGORY, null));
            assertEquals(2, repository.getBrandsByName(100, 0, null).size());
            assertEquals("Sofa", repository.getFurniture("sofa_basic").getNameInCurrentLang());
            // The host catalog merged: the library's own category, its "all" subcategory, its
            // pieces and icon; the library's living room piece joins the web category.
            List<String> hostCategories = catalog.getCategories().stream().map(FurnitureCategory::getWebId).collect(Collectors.toList());
            assertEquals(List.of("Kitchen", "cat_living"), hostCategories);
            FurnitureCategory kitchen = repository.getCategoryById("Kitchen");
            assertEquals("Kitchen_all", repository.getSubcategoriesByName(kitchen, 100, 0, null).get(0).getWebId());
            assertEquals(2, repository.getFurnitureCount(kitchen, null));
            assertTrue(new File(webAssets, "categories/Kitchen.png").isFile());

            // A second start asks for newer rows only: the sofa changed after the newest local row
            // and replaces the stored one with its cached files; the door changed without a newer
            // time and is not sent.
            Path catalogJson = data.resolve("catalog.json");
            // The sofa gets a new name and a time after the newest stored row (2025-09-01). The
            // door gets a new name but keeps its old time, so only the sofa counts as newer.
            Files.writeString(catalogJson, Files.readString(catalogJson)
                    .replace("\"txt\": \"Sofa\"}", "\"txt\": \"Sofa bed\"}")
                    .replace("2025-06-03T08:00:00.100000Z", "2025-10-01T08:00:00.100000Z")
                    .replace("\"txt\": \"Door\"}", "\"txt\": \"Old door\"}"));
            File sofaIcon = new File(webAssets, "models/sofa_basic/icon-128x128.png");
            File sofaModel = new File(webAssets, "models/sofa_basic/sofa_basic.zip");
            File doorIcon = new File(webAssets, "models/door_basic/icon-128x128.png");
            // Placeholder cache files: the sofa's must be deleted when its row is replaced, and
            // the door's must stay.
            for (File file : new File[]{sofaIcon, sofaModel, doorIcon}) {
                file.getParentFile().mkdirs();
                Files.writeString(file.toPath(), "cached");
            }
            new FurnitureManagerDesktop().sync(CatalogTests.hostCatalog(true), "en");
            assertEquals("Sofa bed", repository.getFurniture("sofa_basic").getNameInCurrentLang());
            // The door keeps its stored name because its changed row was not newer and was not
            // fetched.
            assertEquals("Door", repository.getFurniture("door_basic").getNameInCurrentLang());
            assertFalse(sofaIcon.exists() || sofaModel.exists());
            assertTrue(doorIcon.exists());

            // Offline: the warning is flagged and the stored catalog stays.
            services.stop();
            new FurnitureManagerDesktop().sync(CatalogTests.hostCatalog(true), "en");
            assertEquals("Sofa bed", repository.getFurniture("sofa_basic").getNameInCurrentLang());
            // The Kitchen object was read before the offline sync and still counts 2 pieces.
            assertEquals(2, repository.getFurnitureCount(kitchen, null));
            assertEquals("You are offline. Connect to the internet to update the furniture catalog.",
                    CatalogTests.messageShownBy(() -> DialogManager.getInstance().showOfflineWarningDialogIfNeeded()));
        } finally {
            services.stop();
            // Restores remote config and syncs the default catalog without the library, so later
            // tests start from the usual stored rows.
            System.setProperty("remoteConfigUrl", configUrl);
            RemoteConfigUtility.queryRemoteConfig();
            UserPrefUtility.updateLastImportedSnapshotVersion("");
            new FurnitureManagerDesktop().sync(CatalogTests.hostCatalog(false), "en");
        }
    }
}
