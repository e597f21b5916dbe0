/*
 * Wraps a store license for either Windows or macOS so callers can ask whether the user is pro on
 * that platform. Each factory fills one of the two slots and leaves the other null. The macOS
 * answer comes straight from the held license's pro flag. The Windows answer also needs a remote
 * config, which is loaded from saved user preferences on first use and then cached in the
 * instance.
 */
package com.sm.sweethome3d.pro.desktop;

import com.sm.sweethome3d.paywall.product.macos.StoreMacosLicense;
import com.sm.sweethome3d.paywall.product.macos.StoreMacosResult;
import com.sm.sweethome3d.paywall.product.windows.StoreWindowsLicense;
import com.sm.sweethome3d.remoteconfig.models.RemoteConfig;
import com.sm.sweethome3d.utils.UserPrefUtility;

import java.util.List;

public class StoreLicense {

    StoreWindowsLicense storeWindowsLicense;
    StoreMacosLicense storeMacosLicense;
    RemoteConfig remoteConfig;

    /**
     * Either argument may be null; the two pro queries answer false for a null slot.
     */
    public StoreLicense(StoreWindowsLicense storeWindowsLicense, StoreMacosLicense storeMacosLicense){
        this.storeWindowsLicense = storeWindowsLicense;
        this.storeMacosLicense = storeMacosLicense;
    }

    public static StoreLicense fromWindows(StoreWindowsLicense storeWindowsLicense){
        return new StoreLicense(storeWindowsLicense, null);
    }

    public static StoreLicense fromMacos(StoreMacosResult storeResult){
        return new StoreLicense(null, new StoreMacosLicense(storeResult.userIsPro()));
    }

    public static StoreLicense fromMacosPurchase(){
        return new StoreLicense(null, new StoreMacosLicense(true));
    }

    public static StoreLicense fromMacosRestore(int status){
        // a restore status of 1 means the user owns the purchase
        return new StoreLicense(null, new StoreMacosLicense(status == 1));
    }

    public boolean macosLicenseIsPro(){
        return storeMacosLicense != null && storeMacosLicense.isPro();
    }

    /**
     * Returns false whenever no Windows license is held. Otherwise the B2B flag returns true
     * before the acquisition date from the remote config is consulted, so for B2B the license's
     * own state never decides.
     */
    public boolean windowsLicenseIsPro(boolean isB2bOption){
        if(remoteConfig == null){
            remoteConfig = UserPrefUtility.getSavedConfig();
        }
        if(storeWindowsLicense != null){
            if(isB2bOption)
                return true;
            return storeWindowsLicense.isPro(remoteConfig.getWindowsRemoteAcquistionDate());
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "windowslicense -> " + storeWindowsLicense + " macosLicense -> " + storeMacosLicense;
    }

    /**
     * Two or more purchased product ids count as multiple subscriptions. Both this method and
     * getActiveWindowsSubs expect an instance built with a Windows license.
     */
    public boolean hasMultipleActiveSubs(){
        return storeWindowsLicense.getAllPurchasedProductIds().size() > 1;
    }

    public List<String> getActiveWindowsSubs(){
        return storeWindowsLicense.getAllPurchasedProductIds();
    }
}
