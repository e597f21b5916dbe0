/*
 * DesktopStarter pushes the saved remote config through updateRemoteConfig during start-up;
 * readSavedRemoteConfig is the reading side.
 */
package com.sm.sweethome3d.utils.base;

import com.sm.sweethome3d.remoteconfig.models.RemoteConfig;

/**
 * Contract for the locally saved remote config. LocalConfigurationProvider holds the one shared
 * implementation.
 */
public interface LocalConfigurationInterface {

    void updateRemoteConfig(RemoteConfig config);

    RemoteConfig readSavedRemoteConfig();
}
