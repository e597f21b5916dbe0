// Stand-in for the host program's class CatalogTexture: only the members this project calls.
package com.ralranor.sweethome3d.model;

public class CatalogTexture implements TextureImage {
    private String id;

    /**
     * Always null in this stub, since nothing sets id; the host class returns the id given when
     * the texture was built.
     */
    public String getId() {
        return this.id;
    }
}
