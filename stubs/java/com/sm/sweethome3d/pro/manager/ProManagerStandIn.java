// Stand-in for the app store and its billing, used on systems that are neither Windows nor
// macOS. It holds a free licence, so every pro check runs and answers unpaid: it sells nothing,
// a purchase fails and a restore finds nothing. Only a test's own call to setPaidForTest makes
// it paid.
package com.sm.sweethome3d.pro.manager;

import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.dialogs.DialogManager;
import com.sm.sweethome3d.paywall.PaywallView;
import com.sm.sweethome3d.pro.base.StoreOperationData;
import com.sm.sweethome3d.pro.base.StoreProduct;
import com.sm.sweethome3d.pro.base.UserSubscription;
import com.sm.sweethome3d.pro.desktop.StoreLicense;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;

public class ProManagerStandIn extends ProManager {

    private boolean paid = false;

    public void setPaidForTest(boolean paid) {
        this.paid = paid;
    }

    @Override
    public void initLibForFirstTime(String message) {
        storeLicense = new StoreLicense(null, null);
        manageStore(StoreOperationData.queryProducts());
    }

    @Override
    public void manageStore(StoreOperationData data) {
        LogUtilityProvider.getInstance().logOffline("Store stand-in: " + data.operation);
        switch (data.operation) {
            case GET_PRODUCTS:
                currentStatus.queringProducts(true);
                storeProducts.clear();
                currentStatus.queringProducts(false);
                data.callCallback();
                break;
            case PURCHASE_PRODUCT:
                data.callStopLoadingCallback();
                AnalyticsManager.getInstance().manageData(AnalyticsData.errorWhilePurchasing());
                break;
            case RESTORE_LICENSE:
                if (data.hasCallback()) {
                    data.callStopLoadingCallback(PaywallView.NOTHING_TO_RESTORE);
                } else {
                    DialogManager.getInstance().displayErrorOnRestore();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isProFromLicense() {
        return paid;
    }

    @Override
    public void getProSource() {
    }

    @Override
    public UserSubscription getProLevel() {
        return isProFromLicense() ? UserSubscription.professional() : UserSubscription.free();
    }

    @Override
    public boolean productIsProfessional(StoreProduct product) {
        return true;
    }
}
