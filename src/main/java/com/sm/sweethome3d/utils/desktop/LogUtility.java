/*
 * Implements the logging interface by printing to standard output. log() can also post each
 * message to a Slack webhook. The static LOGGING flag gates every method, so setting it false
 * silences all output. The static savedConfig is shared by all instances. It is loaded lazily from
 * user preferences on the first log call or replaced by updateRemoteConfig, and its logToSlack
 * setting decides whether log() sends messages remotely outside test builds.
 */
package com.sm.sweethome3d.utils.desktop;

import com.ralranor.sweethome3d.tools.OperatingSystem;
import com.google.gson.Gson;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.remoteconfig.models.RemoteConfig;
import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sm.sweethome3d.utils.base.LogUtilityInterface;
import com.sm.sweethome3d.utils.base.TestContants;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

public class LogUtility implements LogUtilityInterface {

    /**
     * Static switch shared by all instances; false turns every method into a no-op.
     */
    static boolean LOGGING = true;
    static RemoteConfig savedConfig = null;

    @Override
    public void log(Object o) {
        if(!LOGGING) return;

        // The config is read from preferences only once, the first time log is called.
        if(savedConfig == null){
            savedConfig = UserPrefUtility.getSavedConfig();
        }

        // Test builds always send remotely; otherwise remote config's logToSlack decides.
        if(TestContants.TESTING_APP || savedConfig.logToSlack){
            // send the message to the Slack webhook on a background thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String WEBHOOK_URL = "https://hooks.slack.com/services/YOUR_WEBHOOK_PATH";
                    // The surrounding underscores make the header italic in Slack formatting; it
                    // carries app version, build code, support user id and OS name.
                    String message = "_App: SweetHome3D - (" + TestContants.APP_VERSION + "_" + TestContants.BUILD_CODE + ") " + AnalyticsManager.getInstance().getUserIdForSupport() + " " + OperatingSystem.standardName() + "_\n" +
                            o.toString();

                    Map<String, String> map = new HashMap<>();
                    map.put("text", message);

                    HttpClient client = HttpClient.newHttpClient();

                    HttpRequest request = HttpRequest.newBuilder().uri(URI.create(WEBHOOK_URL))
                            .header("Content-Type", "application/json")
                            .POST(HttpRequest.BodyPublishers.ofString(new Gson().toJson(map)))
                            .build();

                    try {
                        HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                        // On success the status code is printed with the message; on any failure
                        // the message is still printed locally.
                        System.out.println("(Slack:" + response.statusCode() + ") " + o);
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println(o);
                    }

                }
            }).start();
        } else {
            System.out.println(o);
        }
    }

    @Override
    public void logOffline(Object o) {
        if(!LOGGING) return;
        System.out.println(o);

    }

    @Override
    public void logDebug(Object o) {
        if (!LOGGING) return;
        // Index 2 is the caller of logDebug, since index 0 is getStackTrace and index 1 is
        // logDebug itself.
        System.out.println("---DEBUG " + Thread.currentThread().getStackTrace()[2].getClassName() + " - (" + Thread.currentThread().getStackTrace()[2].getLineNumber() + ")");
         if(o != null){
             System.out.println(o);
         } else {
             System.out.println("Cannot log, object is NULL!");
         }
    }

    @Override
    public void logTarget(String o) {
        if (!LOGGING) return;
        System.out.println(o);
    }

    @Override
    public void logException(Exception e) {
        if (!LOGGING) return;
        e.printStackTrace();
    }

    @Override
    public void updateRemoteConfig(String json) {
        // Replaces the config for all instances, so the next log call uses the new logToSlack
        // value.
        savedConfig = new Gson().fromJson(json, RemoteConfig.class);
    }
}
