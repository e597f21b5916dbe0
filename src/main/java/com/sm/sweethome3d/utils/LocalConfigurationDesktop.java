/*
 * Serves the remote config saved in user preferences, loading it with
 * UserPrefUtility.getSavedConfig on first request and caching it, so a config saved later is not
 * seen by this instance.
 */
package com.sm.sweethome3d.utils;

import com.sm.sweethome3d.remoteconfig.models.RemoteConfig;
import com.sm.sweethome3d.utils.base.LocalConfigurationInterface;

public class LocalConfigurationDesktop implements LocalConfigurationInterface {
    private RemoteConfig innerConfig = null;
    @Override
    public void updateRemoteConfig(com.sm.sweethome3d.remoteconfig.models.RemoteConfig config) {}

    @Override
    public RemoteConfig readSavedRemoteConfig() {
        if(innerConfig == null) {
            innerConfig = UserPrefUtility.getSavedConfig();
        }

        return innerConfig;
    }
}
