/*
 * Wires the desktop build together at start-up by handing each shared provider its desktop
 * implementation, then registers the protocol handlers and extracts the bundled resources. The
 * order matters because every provider's getInstance returns null until its setupInstance has run.
 * Logging, the system helpers and the local configuration come first. The remote config is then
 * queried and pushed into those three, and the dialog, review, pro, institutional and analytics
 * services follow, with the furniture catalog pieces last. The method keeps no state of its own;
 * its only results are the registered instances.
 */
package com.sm.sweethome3d;

import com.google.gson.Gson;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.analytics.desktop.AnalyticsManagerDesktop;
import com.sm.sweethome3d.dialogs.DialogManager;
import com.sm.sweethome3d.dialogs.DialogManagerDesktop;
import com.sm.sweethome3d.furnituremanager.CatalogRepositoryUtils;
import com.sm.sweethome3d.furnituremanager.FurnitureDatabaseHelperDesktop;
import com.sm.sweethome3d.furnituremanager.FurnitureManagerDesktop;
import com.sm.sweethome3d.furnituremanager.UserCatalogImporter;
import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryDesktop;
import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryProvider;
import com.sm.sweethome3d.furnituremanager.base.CatalogRepositoryUtilsProvider;
import com.sm.sweethome3d.furnituremanager.base.FurnitureDatabaseHelperProvider;
import com.sm.sweethome3d.furnituremanager.base.FurnitureManagerProvider;
import com.sm.sweethome3d.furnituremanager.base.UserCatalogImportedProvider;
import com.sm.sweethome3d.furnituremanager.protocolhandlers.ProtocolManager;
import com.sm.sweethome3d.institutional.base.InstitutionalProvider;
import com.sm.sweethome3d.institutional.desktop.InstitutionalProviderDesktop;
import com.sm.sweethome3d.pro.base.ProUtility;
import com.sm.sweethome3d.pro.desktop.ProUtilityDesktop;
import com.sm.sweethome3d.pro.features.ProFeaturesChecker;
import com.sm.sweethome3d.remoteconfig.RemoteConfigUtility;
import com.sm.sweethome3d.remoteconfig.models.RemoteConfig;
import com.sm.sweethome3d.review.base.ReviewUtility;
import com.sm.sweethome3d.review.desktop.ReviewUtilityDesktop;
import com.sm.sweethome3d.utils.LocalConfigurationDesktop;
import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sm.sweethome3d.utils.base.LocalConfigurationProvider;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.base.SystemUtility;
import com.sm.sweethome3d.utils.desktop.LogUtility;
import com.sm.sweethome3d.utils.desktop.SystemUtilityDesktop;

/**
 * Called by the host at start-up: creates the desktop implementations and registers them, in
 * the order their callers need them.
 */
public class DesktopStarter {

    public static void start() {
        LogUtilityProvider.setupInstance(new LogUtility());
        // Kept as the concrete type because setUpRemoteConfig is not part of
        // SystemUtilityInterface.
        SystemUtilityDesktop systemUtility = new SystemUtilityDesktop();
        SystemUtility.setupInstance(systemUtility);
        LocalConfigurationProvider.setupInstance(new LocalConfigurationDesktop());

        // Queried before any step below reads the saved config, so all of them see the same
        // result.
        RemoteConfigUtility.queryRemoteConfig();
        // The config just fetched, or the last one saved when the fetch failed.
        RemoteConfig config = UserPrefUtility.getSavedConfig();
        // The same config object reaches three holders: the logger gets it as Gson JSON, while the
        // system utility and the local configuration get the object itself.
        LogUtilityProvider.getInstance().updateRemoteConfig(new Gson().toJson(config));
        systemUtility.setUpRemoteConfig(config);
        LocalConfigurationProvider.getInstance().updateRemoteConfig(config);

        DialogManager.setInstance(new DialogManagerDesktop());
        ReviewUtilityDesktop reviewUtility = new ReviewUtilityDesktop();
        ReviewUtility.setupInstance(reviewUtility);
        // init runs only after setupInstance, so ReviewUtility.getInstance already returns this
        // object while init runs.
        reviewUtility.init();

        ProUtilityDesktop proUtility = new ProUtilityDesktop();
        ProUtility.setupInstance(proUtility);
        proUtility.init();

        InstitutionalProvider.setupInstance(new InstitutionalProviderDesktop());
        // The user log id from the preferences becomes the institutional provider's device id.
        InstitutionalProvider.getInstance().setDeviceId(UserPrefUtility.getUserLogId());

        // Monetization and the store's first init report analytics events, so they run once
        // analytics is up; on macOS the store reads the products that the analytics bridge hands
        // back.
        AnalyticsManager.setupInstance(new AnalyticsManagerDesktop());
        // The lambda body runs when analytics hands back the products, not now, so
        // initMonetizationFromConfig(config) is called at that moment, with the config read above.
        AnalyticsManager.getInstance().init(jsonProducts -> proUtility.initLibForFirstTime(jsonProducts,
                ProFeaturesChecker.initMonetizationFromConfig(config)));

        FurnitureDatabaseHelperProvider.setUpInstance(new FurnitureDatabaseHelperDesktop());
        CatalogRepositoryProvider.setCatalogRepository(new CatalogRepositoryDesktop());
        CatalogRepositoryUtilsProvider.setupInstance(new CatalogRepositoryUtils());
        UserCatalogImportedProvider.setupInstance(new UserCatalogImporter());
        FurnitureManagerProvider.setupInstance(new FurnitureManagerDesktop());

        ProtocolManager.register();
        systemUtility.moveResourcesToTmp();
    }
}
