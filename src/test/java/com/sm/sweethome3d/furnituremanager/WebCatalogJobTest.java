/*
 * Checks the webcatalog URLs of a synced piece. An icon or model is read from the webAssets cache
 * when it is there, and is otherwise fetched from the local asset store and cached. A model
 * missing from the store fails with an IOException and shows its download error only once.
 */
package com.sm.sweethome3d.furnituremanager;

import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.tools.URLContent;
import com.sm.sweethome3d.furnituremanager.base.FurnitureManagerProvider;
import com.sm.sweethome3d.furnituremanager.protocolhandlers.webcatalog.Handler;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WebCatalogJobTest {
    /**
     * The folder that the local services serve assets from, read here to compare bytes.
     */
    private static final String STORE = "stubs/localservices/assets/catalog-assets/";

    @Test
    void iconsAndModelsComeFromTheCacheElseTheAssetStore() throws Exception {
        CatalogTests.synced();
        CatalogPieceOfFurniture sofa = FurnitureManagerProvider.getInstance().getFurnitureFromId("sofa_basic");
        URL icon = ((URLContent) sofa.getIcon()).getURL();
        assertEquals("/models/sofa_basic/icon-128x128.png", icon.getFile());
        // Removed from the cache first, so this read must come from the store.
        Handler.removeFromCache(icon);
        assertArrayEquals(Files.readAllBytes(Paths.get(STORE + "models/sofa_basic/icon-128x128.png")), read(icon));
        // Cached now: read from webAssets without asking the store.
        Files.writeString(Handler.getCacheFile(icon).toPath(), "cached");
        assertEquals("cached", new String(read(icon)));

        URL model = ((URLContent) sofa.getModel()).getURL();
        File zip = Handler.getCacheFile(new URL("webcatalog:///models/sofa_basic/sofa_basic.zip"));
        // Deleted so that reading the model must download the zip again.
        zip.delete();
        // "v " starts vertex lines in an OBJ file, so the model entry was read out of the zip.
        assertTrue(new String(read(model)).contains("v "));
        assertTrue(zip.isFile());

        // A model missing from the store: the download error is shown once, nothing is cached.
        URL missing = new URL("jar:webcatalog:///models/missing/missing.zip!/missing/missing.obj");
        // Each run must fail with an IOException inside the action's own thread.
        Runnable open = () -> assertThrows(IOException.class, () -> read(missing));
        assertEquals("A 3D model could not be downloaded. Please check your connection.", CatalogTests.messageShownBy(open));
        // The second failure shows no dialog.
        assertNull(CatalogTests.messageShownBy(open));
        assertFalse(Handler.isInCache(new URL("webcatalog:///models/missing/missing.zip")));
    }

    private static byte[] read(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        // Turns off URLConnection caching, which for jar URLs can keep an opened archive and
        // return its old content.
        connection.setUseCaches(false);
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
