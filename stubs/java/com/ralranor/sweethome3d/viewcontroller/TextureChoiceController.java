// Stand-in for the host program's class TextureChoiceController: only the members this project calls.
package com.ralranor.sweethome3d.viewcontroller;

import com.ralranor.sweethome3d.model.HomeTexture;

public class TextureChoiceController implements Controller {
    private HomeTexture texture;

    public HomeTexture getTexture() {
        return this.texture;
    }
}
