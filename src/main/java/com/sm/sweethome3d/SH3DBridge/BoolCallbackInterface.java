/*
 * Callback through which native code reports completion with an int.
 */
package com.sm.sweethome3d.SH3DBridge;

import com.sun.jna.Callback;

public interface BoolCallbackInterface extends Callback {
    void onComplete(int result);
}
