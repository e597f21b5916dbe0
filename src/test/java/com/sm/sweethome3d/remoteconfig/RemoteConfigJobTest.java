package com.sm.sweethome3d.remoteconfig;

import com.sm.sweethome3d.TestEnvironment;
import com.sm.sweethome3d.remoteconfig.models.RemoteConfig;
import com.sm.sweethome3d.utils.UserPrefUtility;
import localservices.LocalServices;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RemoteConfigJobTest {

    @Test
    void configIsFetchedAndSavedAndTheSavedOneStaysWhenOffline() throws Exception {
        String domain = TestEnvironment.start().baseUrl() + "/";
        RemoteConfig fetched = RemoteConfigUtility.queryRemoteConfig();
        assertEquals("local-1", fetched.getVersion());
        assertEquals(domain, fetched.getApiManagerConfig().domain);
        assertEquals(domain, UserPrefUtility.getSavedConfig().getApiManagerConfig().domain);

        // The services down: a port nobody listens on any more.
        LocalServices down = LocalServices.start(0);
        down.stop();
        String configUrl = System.getProperty("remoteConfigUrl");
        System.setProperty("remoteConfigUrl", down.baseUrl() + "/config/remote-config.json");
        try {
            assertTrue(RemoteConfigUtility.queryRemoteConfig().isEmpty());
            RemoteConfig saved = UserPrefUtility.getSavedConfig();
            assertEquals("local-1", saved.getVersion());
            assertEquals(domain, saved.getApiManagerConfig().domain);
        } finally {
            System.setProperty("remoteConfigUrl", configUrl);
        }
    }
}
