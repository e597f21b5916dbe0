/*
 * Checks that the remote config is fetched from the local services and saved to user prefs, and
 * that the saved copy outlives failed fetches. The config address comes from the remoteConfigUrl
 * system property. Tests point it at a dead port, a missing file or an empty reply, then set it
 * back in finally blocks. The last test saves a very long config and refetches to restore the
 * saved "local-1" copy.
 */
package com.sm.sweethome3d.remoteconfig;

import com.google.gson.Gson;
import com.sm.sweethome3d.TestEnvironment;
import com.sm.sweethome3d.remoteconfig.models.RemoteConfig;
import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sun.net.httpserver.HttpServer;
import localservices.LocalServices;
import org.junit.jupiter.api.Test;

import java.net.InetSocketAddress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RemoteConfigJobTest {

    @Test
    void configIsFetchedAndSavedAndTheSavedOneStaysWhenOffline() throws Exception {
        // The trailing slash is added so the comparison matches the domain in the fetched config.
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
            // A failed fetch returns an empty config and does not replace the saved one.
            assertTrue(RemoteConfigUtility.queryRemoteConfig().isEmpty());
            RemoteConfig saved = UserPrefUtility.getSavedConfig();
            assertEquals("local-1", saved.getVersion());
            assertEquals(domain, saved.getApiManagerConfig().domain);
        } finally {
            System.setProperty("remoteConfigUrl", configUrl);
        }
    }

    @Test
    void anAnswerThatIsNoConfigKeepsTheSavedOne() throws Exception {
        String base = TestEnvironment.start().baseUrl();
        RemoteConfigUtility.queryRemoteConfig();
        // A server that answers 200 with an empty body.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A length of -1 in sendResponseHeaders means the reply has no body.
        empty.createContext("/", exchange -> { exchange.sendResponseHeaders(200, -1); exchange.close(); });
        empty.start();
        String configUrl = System.getProperty("remoteConfigUrl");
        try {
            // A missing file and an empty 200 reply must both come back empty and leave "local-1"
            // saved.
            for (String url : new String[]{base + "/config/missing.json", "http://127.0.0.1:" + empty.getAddress().getPort() + "/"}) {
                System.setProperty("remoteConfigUrl", url);
                assertTrue(RemoteConfigUtility.queryRemoteConfig().isEmpty(), url);
                assertEquals("local-1", UserPrefUtility.getSavedConfig().getVersion(), url);
            }
        } finally {
            System.setProperty("remoteConfigUrl", configUrl);
            empty.stop(0);
        }
    }

    @Test
    void aConfigOfMoreThanTwoPiecesIsSavedWhole() throws Exception {
        TestEnvironment.start();
        // 20,000 characters is more than twice the 8,192-character limit on one Preferences value,
        // so saving it takes three pieces.
        String version = "v".repeat(20000);
        try {
            UserPrefUtility.initFromRemoteConfig(new Gson().fromJson("{\"version\":\"" + version + "\"}", RemoteConfig.class));
            assertEquals(version, UserPrefUtility.getSavedConfig().getVersion());
        } finally {
            // Fetching again overwrites the long config, which the final assertion confirms by
            // finding "local-1".
            RemoteConfigUtility.queryRemoteConfig();
        }
        assertEquals("local-1", UserPrefUtility.getSavedConfig().getVersion());
    }
}
