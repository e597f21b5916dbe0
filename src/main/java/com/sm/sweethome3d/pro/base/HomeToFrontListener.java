/*
 * Single-method callback that is given the name of a home to bring to the front.
 */
package com.sm.sweethome3d.pro.base;

public interface HomeToFrontListener {
    void bringToFront(String homeName);
}
