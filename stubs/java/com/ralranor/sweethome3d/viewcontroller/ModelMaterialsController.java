// Stand-in for the host program's class ModelMaterialsController: only the members this project calls.
package com.ralranor.sweethome3d.viewcontroller;

import com.ralranor.sweethome3d.model.HomeMaterial;

public class ModelMaterialsController implements Controller {
    private HomeMaterial[] materials;

    public HomeMaterial[] getMaterials() {
        return this.materials;
    }
}
