/*
 * Checks that one start of the program against the local services registers every provider, and
 * that a furniture catalog sync fills the category store. TestEnvironment.start runs the start
 * once per JVM, so this test may run after other tests and only reads shared singleton state. It
 * first checks the providers, the protocol registration, the saved remote config and the support
 * id. Then it reads the host's bundled default catalog, syncs it in English and lists the stored
 * categories by name.
 */
package com.sm.sweethome3d;

import com.ralranor.sweethome3d.io.DefaultFurnitureCatalog;
import com.ralranor.sweethome3d.model.FurnitureCategory;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.dialogs.DialogManager;
import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryProvider;
import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryUtilsProvider;
import com.sm.sweethome3d.furnituremanager.base.FurnitureDatabaseHelperProvider;
import com.sm.sweethome3d.furnituremanager.base.FurnitureManagerProvider;
import com.sm.sweethome3d.furnituremanager.base.UserCatalogImportedProvider;
import com.sm.sweethome3d.furnituremanager.protocolhandlers.ProtocolManager;
import com.sm.sweethome3d.institutional.base.InstitutionalProvider;
import com.sm.sweethome3d.pro.base.ProUtility;
import com.sm.sweethome3d.review.base.ReviewUtility;
import com.sm.sweethome3d.utils.base.LocalConfigurationProvider;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.base.SystemUtility;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DesktopStarterTest {

    @Test
    void startRegistersEverythingAndTheCatalogSyncs() throws Exception {
        TestEnvironment.start();

        // Each getInstance or getRepository call must return an object once the start class has
        // run; a null here means a provider was never set during start.
        for (Object instance : new Object[]{LogUtilityProvider.getInstance(), SystemUtility.getInstance(),
                LocalConfigurationProvider.getInstance(), DialogManager.getInstance(), ReviewUtility.getInstance(),
                ProUtility.getInstance(), InstitutionalProvider.getInstance(), AnalyticsManager.getInstance(),
                FurnitureDatabaseHelperProvider.getInstance(), CatalogRepositoryProvider.getRepository(),
                CatalogRepositoryUtilsProvider.getInstance(), UserCatalogImportedProvider.getInstance(),
                FurnitureManagerProvider.getInstance()}) {
            assertNotNull(instance);
        }
        assertTrue(ProtocolManager.isRegistered());
        // The config came from the local services: its API points at them.
        assertTrue(LocalConfigurationProvider.getInstance().readSavedRemoteConfig().getApiManagerConfig().domain.startsWith("http://127.0.0.1"));
        // The store stand-in answers unpaid.
        assertTrue(ProUtility.getInstance().userIsPro().isFree());
        // equals is called on the id itself, so a null support id throws here rather than failing
        // the assertion.
        assertFalse(AnalyticsManager.getInstance().getUserIdForSupport().equals("UNK"));

        // The host reads its default catalog and syncs it: the local services' categories are
        // stored and browsable, next to the host's own category that was not on the server.
        DefaultFurnitureCatalog catalog = new DefaultFurnitureCatalog();
        catalog.readDefaultCatalog();
        // sync gets the catalog just read and the language code "en", and the names compared below
        // are in English.
        FurnitureManagerProvider.getInstance().sync(catalog, "en");
        List<String> names = CatalogRepositoryProvider.getRepository().getCategoriesByName(100, 0, null).stream()
                .map(FurnitureCategory::getName).collect(Collectors.toList());
        // containsAll ignores order and extra entries, so the host's own categories may be listed
        // too; the supplier builds the failure text only when the assertion fails.
        assertTrue(names.containsAll(List.of("Living room", "Doors and windows", "Lighting")), names::toString);
    }
}
