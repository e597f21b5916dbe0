/*
 * Callback interface that is handed a DeepLinkEvent; ProUtilityInterface lets a registered
 * listener be removed.
 */
package com.sm.sweethome3d.pro.base;

public interface DeeplinksListener {
    void deeplinkReceived(DeepLinkEvent deepLink);
}
