/*
 * Single-method callback, so a lambda taking one String can implement it.
 */
package com.sm.sweethome3d.utils.base;

/**
 * Called once when an asynchronous operation ends, with a message or result string (often empty).
 */
public interface CompleterCallback {
    void onComplete(String message);
}
