/*
 * Callback through which native code signals completion with no value.
 */
package com.sm.sweethome3d.SH3DBridge;

import com.sun.jna.Callback;

public interface VoidCallbackInterface extends Callback {
    void onComplete();
}
