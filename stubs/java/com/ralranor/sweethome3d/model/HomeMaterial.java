// Stand-in for the host program's class HomeMaterial: only the members this project calls.
package com.ralranor.sweethome3d.model;

/**
 * Empty in this stub, whereas the host class holds a material's name, color, texture and
 * shininess.
 */
public class HomeMaterial {
}
