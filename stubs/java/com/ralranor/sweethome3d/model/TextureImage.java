// Stand-in for the host program's interface TextureImage: only the members this project calls.
package com.ralranor.sweethome3d.model;

public interface TextureImage {
}
