/*
 * Abstract base for the store and licensing layer, holding the state that platform subclasses fill
 * in and that this class then reads to answer store, paywall and onboarding queries. Subclasses
 * populate the product list, license and trial flag through initLibForFirstTime and manageStore,
 * and setStoreInfo must supply the monetization config before any paywall check runs. Most paywall
 * methods read storeMonetizationInfo directly; only the tutorial, onboarding and in-app paywall
 * checks test it for null first.
 */
package com.sm.sweethome3d.pro.manager;

import com.sm.sweethome3d.pro.base.ProStatus;
import com.sm.sweethome3d.pro.base.ProductDurationEnum;
import com.sm.sweethome3d.pro.base.StoreOperationData;
import com.sm.sweethome3d.pro.base.StoreProduct;
import com.sm.sweethome3d.pro.base.UserSubscription;
import com.sm.sweethome3d.pro.desktop.StoreLicense;
import com.sm.sweethome3d.remoteconfig.monetization.MonetizationPaywallProduct;
import com.sm.sweethome3d.remoteconfig.monetization.desktop.StoreMonetizationInfo;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.base.SystemUtility;

import java.util.ArrayList;

public abstract class ProManager {

    static String JSON_SEPARATOR = "_SEPARATOR_SH3D_";
    static String JSON_ITEM_SEPARATOR = "_SEPARATOR_SH3DITEM_";

    // Store
    ArrayList<StoreProduct> storeProducts = new ArrayList<>();
    /**
     * Stays null until a subclass builds a license, so licenseFound reports false until then.
     */
    StoreLicense storeLicense = null;
    ProStatus currentStatus = new ProStatus();
    StoreMonetizationInfo storeMonetizationInfo;
    /**
     * Stays false until a subclass reads the trial eligibility from its store source.
     */
    boolean canShowTrial = false;

    public abstract void initLibForFirstTime(String message);
    public abstract void manageStore(StoreOperationData data);
    public abstract boolean isProFromLicense();
    public abstract void getProSource();
    public abstract UserSubscription getProLevel();
    public abstract boolean productIsProfessional(StoreProduct product);

    public StoreLicense getLicense() {
        return storeLicense;
    }

    public ProStatus getCurrentStatus() {
        return currentStatus;
    }

    public ArrayList<StoreProduct> getStoreProducts() {
        return storeProducts;
    }

    public boolean hasProductsForStore() {
        return storeProducts.isEmpty() ? false : true;
    }

    /**
     * Logs every loaded product id, then requires each product id listed by the monetization
     * config to match a loaded product's linked id. The first missing id returns false. For
     * example, if the config lists A and B but only A was loaded, the answer is false. If all are
     * found, the answer depends only on whether a paywall name is configured.
     */
    public boolean hasProductsToDisplayInPaywall() {
        for (StoreProduct product : storeProducts) {
            LogUtilityProvider.getInstance().logOffline("StoreProduct "+product.getLinkedId());
        }
        for (MonetizationPaywallProduct product : storeMonetizationInfo.getStoreProductIds()) {
            if (getProductWithId(product.getId()) == null) {
                LogUtilityProvider.getInstance().log("Not found "+product.getId());
                return false;
            }
        }
        LogUtilityProvider.getInstance().log("Checking paywallName there "+storeMonetizationInfo.hasPaywallName());
        return storeMonetizationInfo.hasPaywallName();
    }

    /**
     * Returns the first product in list order whose hasDuration accepts the requested duration, or
     * null if none does.
     */
    public StoreProduct getStoreProductForDuration(ProductDurationEnum pde) {
        for (int i=0; i<storeProducts.size(); i++) {
            if (storeProducts.get(i).hasDuration(pde)) {
                return storeProducts.get(i);
            }
        }
        return null;
    }

    public boolean wasInitForFirstTime() {
        // True once the first init has timed out or any product has been loaded, so callers stop
        // waiting in either case.
        return getCurrentStatus().firstInitTimeout() || this.hasProductsForStore();
    }

    public void setStoreInfo(StoreMonetizationInfo storeMonetizationInfo) {
        this.storeMonetizationInfo = storeMonetizationInfo;
    }

    public StoreProduct getProductWithId(String productId) {
        for (int i=0; i<storeProducts.size(); i++) {
            // Linear search by exact linked id; returns the first match, or null when nothing
            // matches.
            if (storeProducts.get(i).getLinkedId().equals(productId)) {
                return storeProducts.get(i);
            }
        }
        return null;
    }

    public StoreMonetizationInfo getStoreMonetizationInfo() {
        return storeMonetizationInfo;
    }

    public String getPaywallName() {
        return storeMonetizationInfo.getPaywallName();
    }

    public boolean isHardMode() {
        return storeMonetizationInfo.hardModeEnabled();
    }

    public String getPaywallNameForInappPaywall() {
        // The base class has no in-app paywall name; the Mac subclass overrides this.
        return "";
    }

    public boolean getCanShowTrial() {
        return canShowTrial;
    }

    public boolean licenseFound() {
        return getLicense() == null ? false : true;
    }

    // ----- Mac
    public boolean showingTutorial() {
        // Null-safe: with no monetization config, no tutorial is shown.
        return storeMonetizationInfo == null ? false : storeMonetizationInfo.showingTutorial();
    }

    public boolean showingAppOnboarding() {
        if (!(SystemUtility.getInstance().isMac() && storeMonetizationInfo != null)) {
            return false;
        }
        // Only on Mac with a config present. The in-app onboarding shows when web onboarding is
        // off, or when the business-segmented paywall is on even if web onboarding is enabled.
        return !storeMonetizationInfo.showingWebOnboarding() || usingBusinessPaywall();
    }

    public boolean showingAppPaywall() {
        if (!(SystemUtility.getInstance().isMac() && storeMonetizationInfo != null)) {
            return false;
        }
        // Same rule as the onboarding check, but driven by the web paywall flag.
        return !storeMonetizationInfo.showingWebPaywall() || usingBusinessPaywall();
    }

    public boolean usingBusinessPaywall() {
        // Dereferences the config without a null check, so it must be set before this is called.
        return storeMonetizationInfo.b2bSegmented();
    }
}
