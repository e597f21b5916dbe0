/*
 * Callback through which native code hands a String back to Java.
 */
package com.sm.sweethome3d.SH3DBridge;

import com.sun.jna.Callback;

public interface StringCallbackInterface extends Callback {
    void onComplete(String result);
}
