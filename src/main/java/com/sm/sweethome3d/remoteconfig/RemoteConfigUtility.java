package com.sm.sweethome3d.remoteconfig;

import com.google.gson.Gson;
import com.sm.sweethome3d.remoteconfig.models.RemoteConfig;
import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Objects;

public class RemoteConfigUtility {
    /**
     * Fetches the remote config over HTTP and pushes it into user prefs. Returns the empty()
     * defaults when sending or parsing throws before the assignment below, when the server
     * answers an error status, and when the body holds no config (empty or a JSON null).
     */
    public static RemoteConfig queryRemoteConfig(){
        RemoteConfig configModel = RemoteConfig.empty();
        UserPrefUtility.lastConfigTime();
        // The elapsed time is not used: the config is always queried
        long hrsSinceLastQuery = 25L;
        if (hrsSinceLastQuery > 24L) {
            LogUtilityProvider.getInstance().logOffline("Quering config from server...");
            // create your http client
            HttpClient httpClient = HttpClient.newHttpClient();

            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(System.getProperty("remoteConfigUrl", "https://remote-config.example/config-7_6_6_instit_100426.json")))
                    .GET().build();
            try{
                // make query
                HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() != 200) throw new IOException("RemoteConfig answered HTTP " + response.statusCode());
                // Gson fills only the keys present in the body; absent keys leave their fields at
                // 0, false or null, not at the empty() values.
                configModel = Objects.requireNonNull(new Gson().fromJson(response.body(), RemoteConfig.class), "RemoteConfig body is empty");
                LogUtilityProvider.getInstance().log("Fetched RemoteConfig -> " + new Gson().toJson(configModel));
                LogUtilityProvider.getInstance().logOffline("Fetched ApiConfig -> " + configModel.getApiManagerConfig());
            }catch (Exception e){
                e.printStackTrace();
                LogUtilityProvider.getInstance().log("Error while fetching RemoteConfig..." + e.getMessage());
            }
            // Runs whether or not the fetch threw, so prefs may be initialised from the empty()
            // defaults.
            UserPrefUtility.initFromRemoteConfig(configModel);
        }else{
            LogUtilityProvider.getInstance().log("Not quering remoteconfig, < 24h");
        }
        return configModel;
    }
}
