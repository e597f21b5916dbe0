/*
 * Wraps a received deep-link string with a millisecond timestamp and classifies it by substring
 * matching against two fixed link strings. fromDeepLink stamps the current time, and equality
 * depends on both the text and that stamp.
 */
package com.sm.sweethome3d.pro.base;

import java.util.Date;
import java.util.Objects;

public class DeepLinkEvent {

    public static String CHECKOUT_DEEPLINK_STRING = "sweethome3dapp://checkout/exit";
    public static String THANKYOU_DEEPLINK_STRING = "sweethome3dapp://thankyoupage/done";

    String message = "";
    long time = 0;

    public DeepLinkEvent(String message, long time) {
        this.message = message;
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    private long getTime() {
        return time;
    }

    public DeepLinkType getType() {
        // This test runs first, so a message that contains both link strings is reported as
        // CHECKOUT_CLOSE.
        if (message.contains(CHECKOUT_DEEPLINK_STRING)) {
            return DeepLinkType.CHECKOUT_CLOSE;
        } else if (message.contains(THANKYOU_DEEPLINK_STRING)) {
            return DeepLinkType.THANK_YOU;
        } else {
            return DeepLinkType.UNKNOWN;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DeepLinkEvent) {
            // Two events with the same text are not equal if they were created in different
            // milliseconds.
            return ((DeepLinkEvent)obj).getMessage().equals(getMessage()) && ((DeepLinkEvent)obj).getTime() == getTime();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getMessage(), getTime());
    }

    public static DeepLinkEvent fromDeepLink(String message) {
        return new DeepLinkEvent(message, new Date().getTime());
    }

}
