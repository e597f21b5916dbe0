/*
 * The three categories DeepLinkEvent.getType can return; UNKNOWN covers any other message.
 */
package com.sm.sweethome3d.pro.base;

public enum DeepLinkType {
    UNKNOWN,
    CHECKOUT_CLOSE,
    THANK_YOU
}
