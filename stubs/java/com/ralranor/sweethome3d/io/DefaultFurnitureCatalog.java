// Stand-in for the host program's class DefaultFurnitureCatalog: the furniture catalog read from
// furniture libraries' properties (keys id#N, name#N, category#N, icon#N, model#N, width#N ...),
// calling the project's UserCatalogImporter hooks while it reads. The default catalog is the
// family below on the class path; a library is a zip holding PluginFurnitureCatalog.properties.
package com.ralranor.sweethome3d.io;

import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.Content;
import com.ralranor.sweethome3d.model.FurnitureCatalog;
import com.ralranor.sweethome3d.model.FurnitureCategory;
import com.ralranor.sweethome3d.model.FurnitureSubCategory;
import com.ralranor.sweethome3d.tools.ResourceURLContent;
import com.ralranor.sweethome3d.tools.URLContent;
import com.sm.sweethome3d.furnituremanager.UserCatalogImporter;
import com.sm.sweethome3d.furnituremanager.base.UserCatalogImportedInterface;
import com.sm.sweethome3d.furnituremanager.base.UserCatalogImportedProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;

public class DefaultFurnitureCatalog extends FurnitureCatalog {
    public static final String FAMILY = DefaultFurnitureCatalog.class.getName();

    /**
     * Adds the pieces of the default catalog, read from the class path.
     */
    public void readDefaultCatalog() throws IOException {
        ClassLoader loader = DefaultFurnitureCatalog.class.getClassLoader();
        UserCatalogImportedProvider.getInstance().setCatalogFamily(FAMILY);
        read(null, suffix -> loader.getResourceAsStream(FAMILY.replace('.', '/') + suffix),
                path -> new ResourceURLContent(loader.getResource(path.substring(1)), false));
    }

    /**
     * Adds the pieces of the furniture library (a zip) at <code>libraryUrl</code>.
     */
    public void readLibrary(URL libraryUrl) throws IOException {
        UserCatalogImportedProvider.getInstance().setCatalogUrl(libraryUrl);
        read(libraryUrl, suffix -> entry(libraryUrl, "/" + UserCatalogImporter.PLUGIN_FURNITURE_CATALOG_FAMILY + suffix),
                path -> new URLContent(new URL("jar:" + libraryUrl + "!" + path)));
    }

    private interface Source<T> {
        T get(String name) throws IOException;
    }

    private static InputStream entry(URL zipUrl, String path) {
        try {
            return new URL("jar:" + zipUrl + "!" + path).openStream();
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Reads the properties (the default language's file over the unsuffixed one), then each piece
     * N from 1 until id#N is missing. Icon and model paths start at the library's root.
     */
    private void read(URL libraryUrl, Source<InputStream> files, Source<Content> contents) throws IOException {
        Properties properties = new Properties();
        for (String suffix : new String[]{".properties", "_" + Locale.getDefault().getLanguage() + ".properties"}) {
            try (InputStream in = files.get(suffix)) {
                if (in != null) {
                    properties.load(in);
                }
            }
        }
        UserCatalogImportedInterface importer = UserCatalogImportedProvider.getInstance();
        importer.clearCategories();
        for (int i = 1; properties.containsKey("id#" + i); i++) {
            FurnitureCategory category = new FurnitureCategory(properties.getProperty("category#" + i));
            category.updateIndexInFile(i);
            importer.addCategory(category);
            String modelSize = properties.getProperty("modelSize#" + i);
            // Only the id, name, description, license, icon, model, width, depth, height,
            // elevation, movable, modelSize, creator and resizable keys of a piece are read here,
            // so every piece comes out as a plain CatalogPieceOfFurniture; the host catalog also
            // reads a piece's other keys, such as doorOrWindow, and builds doors, windows and
            // lights from them.
            CatalogPieceOfFurniture piece = new CatalogPieceOfFurniture(properties.getProperty("id#" + i),
                    properties.getProperty("name#" + i), properties.getProperty("description#" + i), null,
                    properties.getProperty("license#" + i), null, null, null, contents.get(properties.getProperty("icon#" + i)),
                    null, contents.get(properties.getProperty("model#" + i)), Float.parseFloat(properties.getProperty("width#" + i)),
                    Float.parseFloat(properties.getProperty("depth#" + i)), Float.parseFloat(properties.getProperty("height#" + i)),
                    Float.parseFloat(properties.getProperty("elevation#" + i, "0")), 1,
                    Boolean.parseBoolean(properties.getProperty("movable#" + i, "true")), null,
                    CatalogPieceOfFurniture.IDENTITY_ROTATION, 0, modelSize != null ? Long.valueOf(modelSize) : null,
                    properties.getProperty("creator#" + i), Boolean.parseBoolean(properties.getProperty("resizable#" + i, "true")),
                    true, true, true, null, null, null, null, null);
            piece.updateIndexInFile(i);
            piece.setSubCategory(FurnitureSubCategory.emptyDefaultSubCategory(category));
            importer.addFurniture(piece);
            add(category, piece);
        }
        importer.addCategoryTranslations(importer.getTranslationsForCategory(libraryUrl));
        importer.clearTmpLists();
    }
}
