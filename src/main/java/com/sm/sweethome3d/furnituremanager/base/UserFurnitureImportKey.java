package com.sm.sweethome3d.furnituremanager.base;

import java.net.URL;

/**
 * Identifies where imported furniture comes from: a catalog family, a URL or the preferences.
 */
public class UserFurnitureImportKey {

    public String catalogFamily;
    public URL furnitureUrl;
    public boolean fromPrefs;

    public UserFurnitureImportKey(String catalogFamily, URL furnitureUrl, boolean fromPrefs) {
        this.catalogFamily = catalogFamily;
        this.furnitureUrl = furnitureUrl;
        this.fromPrefs = fromPrefs;
    }

    public static UserFurnitureImportKey forCatalog(String catalogFamily) {
        return new UserFurnitureImportKey(catalogFamily, null, false);
    }

    public static UserFurnitureImportKey forUrl(URL furnitureUrl) {
        return new UserFurnitureImportKey(null, furnitureUrl, false);
    }

    public static UserFurnitureImportKey forPreferences() {
        return new UserFurnitureImportKey(null, null, true);
    }

    public boolean isFromPrefs() {
        return fromPrefs;
    }

    public boolean isFromUrl() {
        return furnitureUrl != null;
    }

    public boolean isFromFamily() {
        return catalogFamily != null;
    }

    public String getCatalogFamily() {
        return catalogFamily;
    }

    public URL getFurnitureUrl() {
        return furnitureUrl;
    }

    @Override
    public int hashCode() {

        // Uses the same precedence as equals (family, then URL, then a constant for preference
        // keys), so equal keys hash alike. The URL hashes by its string form, as equals compares
        // it, without resolving its host.
        if (catalogFamily != null) {
            return catalogFamily.hashCode();
        }

        if (furnitureUrl != null) {
            return furnitureUrl.toString().hashCode();
        }

        return 1;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof UserFurnitureImportKey)) {
            return false;
        }

        UserFurnitureImportKey otherKey = (UserFurnitureImportKey) object;

        // Only this key's set fields decide which comparison runs. A family key never equals a key
        // without that family.
        if (catalogFamily != null) {
            return catalogFamily.equals(otherKey.catalogFamily);
        }
        // URLs are compared by their string form, which avoids URL.equals resolving host names.
        if (furnitureUrl != null) {
            return otherKey.furnitureUrl != null
                    && furnitureUrl.toString().equals(otherKey.furnitureUrl.toString());
        }

        // Keys with neither family nor URL are equal when their fromPrefs flags match.
        return (this.fromPrefs == otherKey.fromPrefs);
    }

    /**
     * Heuristic method to keep track which furnitures are from the default catalog.
     */
    public boolean fromDefaultCatalog() {
        // Matches only this exact catalog class name.
        return this.isFromFamily() && this.catalogFamily.equals("com.ralranor.sweethome3d.io.DefaultFurnitureCatalog");
    }
}
