/*
 * JNA callback that native code invokes with a JSON string and a storefront flag.
 */
package com.sm.sweethome3d.review.desktop;

import com.sun.jna.Callback;

public interface MyCallbackInterface extends Callback {
    void invoke(String json, boolean storefront);
}
