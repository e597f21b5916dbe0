/*
 * Callback told whether a paywall is now showing and which trigger event caused it.
 */
package com.sm.sweethome3d.pro.base;

import com.sm.sweethome3d.paywall.models.PaywallTriggerEvent;

public interface ShowingPaywallListener {
    void showingPaywallChanged(boolean showing, PaywallTriggerEvent triggerEvent);
}
