// Stand-in for the host program's class HomeTexture: only the members this project calls.
package com.ralranor.sweethome3d.model;

public class HomeTexture implements TextureImage {
    private String catalogId;

    /**
     * Always null in this stub, since nothing sets catalogId; the host class returns the id of the
     * catalog texture it was built from.
     */
    public String getCatalogId() {
        return this.catalogId;
    }
}
