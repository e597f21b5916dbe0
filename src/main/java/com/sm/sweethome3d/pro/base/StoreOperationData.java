/*
 * Carries one store request: the operation kind, an optional product, optional completion and
 * stop-loading callbacks, and a force-API flag, paywall trigger and restore code. Static factories
 * build each operation kind, and ProUtilityInterface.manageStore takes the result; the callbacks
 * fire through the null-checked call methods.
 */
package com.sm.sweethome3d.pro.base;

import com.sm.sweethome3d.paywall.models.PaywallTriggerEvent;
import com.sm.sweethome3d.utils.base.CompleterCallback;

public class StoreOperationData {

    public StoreOperationEnum operation;
    public StoreProduct purchasingProduct;

    /**
     * May be null, because the queryProducts and presentPaywall factories pass null; callCallback
     * then does nothing.
     */
    CompleterCallback callback;
    CompleterCallback stopLoadingCallback;
    public boolean forceApi = false;
    public PaywallTriggerEvent paywallTriggerEvent = null;
    /**
     * Stays null unless setRestoreCode is called; no factory sets it.
     */
    public String restoreCode = null;

    public StoreOperationData(StoreOperationEnum operation, StoreProduct product, CompleterCallback callback, CompleterCallback stopLoadingCallback) {
        this.operation = operation;
        this.purchasingProduct = product;
        this.callback = callback;
        this.stopLoadingCallback = stopLoadingCallback;
    }

    /**
     * Has no product and no callbacks, so hasCallback is false and both call methods do nothing.
     */
    public static StoreOperationData queryProducts() {
        return new StoreOperationData(StoreOperationEnum.GET_PRODUCTS, null, null, null);
    }

    public static StoreOperationData purchaseProduct(StoreProduct product, CompleterCallback callback,  CompleterCallback stopLoadingCallback) {
        return new StoreOperationData(StoreOperationEnum.PURCHASE_PRODUCT, product, callback, stopLoadingCallback);
    }

    public static StoreOperationData restoreLicense(CompleterCallback callback,  CompleterCallback stopLoadingCallback) {
        return new StoreOperationData(StoreOperationEnum.RESTORE_LICENSE, null, callback, stopLoadingCallback);
    }

    public static StoreOperationData presentPaywall(PaywallTriggerEvent triggerEvent) {
        StoreOperationData operationData = new StoreOperationData(StoreOperationEnum.PRESENT_PAYWALL, null, null, null);
        operationData.setPaywallTrigger(triggerEvent);
        return operationData;
    }

    public void forceApiCall(boolean forceApiCall) {
        forceApi = forceApiCall;
    }

    public void callCallback() {
        if (callback != null) {
            // Completion always passes an empty string; only the stop-loading path has an overload
            // that carries a message.
            callback.onComplete("");
        }
    }

    public void callStopLoadingCallback() {
        if (stopLoadingCallback != null) {
            stopLoadingCallback.onComplete("");
        }
    }

    public void callStopLoadingCallback(String message) {
        if (stopLoadingCallback != null) {
            stopLoadingCallback.onComplete(message);
        }
    }

    public boolean hasCallback() {
        return callback != null;
    }

    public void setPaywallTrigger(PaywallTriggerEvent triggerEvent) {
        paywallTriggerEvent = triggerEvent;
    }

    public boolean hasPaywallTrigger() {
        return paywallTriggerEvent != null;
    }

    public String getPaywallTriggerEventName() {
        // Falls back to "UNK" when no trigger was set, e.g. for a purchase or restore request
        // built by the factories.
        return hasPaywallTrigger() ? paywallTriggerEvent.name() : "UNK";
    }

    public void setRestoreCode(String stripeRestoreCode) {
        restoreCode = stripeRestoreCode;
    }

    public String getRestoreCode() {
        return restoreCode;
    }

    public void setProduct(StoreProduct product) {
        purchasingProduct = product;
    }

    public boolean hasProduct() {
        // Also false for queryProducts and restoreLicense, which pass a null product.
        return purchasingProduct != null;
    }
}
