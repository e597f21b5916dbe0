/*
 * Sends the program's HTTP calls and returns the response as a string. The parameter map is
 * URL-encoded into a query string. A call with a download path fetches the object through
 * CloudflareR2Client into that file. Any other call sends a GET, or a JSON POST when a body is
 * given, with the config's API key header. Every overload funnels into the six-argument
 * callEndpoint, and all but callEndpointWithParams use a 60-second timeout. Exceptions are logged
 * rather than thrown, so a failed call returns an empty string.
 */
package com.sm.sweethome3d.utils.desktop;

import com.sm.sweethome3d.furnituremanager.base.ApiManagerConfig;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

public class HttpUtility {

    public static String callEndpoint(ApiManagerConfig config, String urlToCall){
        // Plain GET with no query parameters.
        return callEndpoint(config, urlToCall, new HashMap<>(), null, 60, null);
    }

    public static String callEndpointToDownloadFile(ApiManagerConfig config, String urlToCall, String fullPath){
        // Passing a download path selects the file branch, which returns that path on success.
        return callEndpoint(config, urlToCall, new HashMap<>(), fullPath, 60, null);
    }

    /**
     * The only overload that lets the caller choose the timeout, in seconds.
     */
    public static String callEndpointWithParams(ApiManagerConfig config, String urlToCall, Map<String, String> params, int secondsTimeout){
        return callEndpoint(config, urlToCall, params, null, secondsTimeout, null);
    }

    public static String callEndpoint(ApiManagerConfig config, String urlToCall, Map<String, String> params, String fileDownloadPath){
        return callEndpoint(config, urlToCall, params, fileDownloadPath, 60, null);
    }

    public static String callEndpointForPost(ApiManagerConfig config, String urlToCall, String postBody){
        // A non-null body switches the request to a JSON POST.
        return callEndpoint(config, urlToCall, new HashMap<>(), null, 60, postBody);
    }

    public static String callEndpoint(ApiManagerConfig config, String urlToCall, Map<String, String> params, String fileDownloadPath, int timeout, String postBody){

        String response = "";

        // A new client is built per call; Redirect.NORMAL follows redirects except from HTTPS to
        // HTTP.
        HttpClient client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();

        // process params
        StringBuilder queryBuilder = new StringBuilder();
        // Entries with a null value are skipped, and "&" goes only before a non-null entry once
        // the builder has content. For example {a=1, b=null, c="x y"} gives "a=1&c=x+y". Entry
        // order follows the map's iteration order.
        for (Map.Entry<String,String> entry : params.entrySet()) {
            if (queryBuilder.length() > 0 && entry.getValue() != null) {
                queryBuilder.append("&");
            }
            if(entry.getValue() != null){
                try {
                    queryBuilder.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8.toString()));
                    queryBuilder.append("=");
                    queryBuilder.append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8.toString()));
                } catch (UnsupportedEncodingException e) {
                    // Fallback path that encodes with the platform default charset instead of
                    // UTF-8.
                    queryBuilder.append(URLEncoder.encode(entry.getKey()));
                    queryBuilder.append("=");
                    queryBuilder.append(URLEncoder.encode(entry.getValue()));
                    e.printStackTrace();
                }
            }
        }

        String finalUrlToCall = urlToCall;
        // The query is joined with "?", so urlToCall is expected to carry no query string of its
        // own.
        if(queryBuilder.length() > 0){
            finalUrlToCall = urlToCall + "?" + queryBuilder.toString();
        }

        LogUtilityProvider.getInstance().logOffline("Calling endpoint " + finalUrlToCall);

        try {
            if(fileDownloadPath != null){
                File targetFile = new File(fileDownloadPath);
                if(!targetFile.getParentFile().exists()) targetFile.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(targetFile);
                try {
                    // The object key is urlToCall as given; the query string built above is not
                    // used in this branch.
                    new CloudflareR2Client(config).getObject(config.bucketName, urlToCall, fos);
                } catch (Exception e){
                    // The failure is rewrapped so the outer catch logs it and the method returns
                    // an empty string, with the stream still closed by finally.
                    throw new IOException("HTTP " + e.getMessage());
                } finally {
                    fos.close();
                }

                return fileDownloadPath;
            } else {
                HttpRequest.newBuilder().uri(URI.create(finalUrlToCall));

                HttpRequest.Builder requestToUse;
                if(postBody == null){
                    requestToUse = HttpRequest.newBuilder().uri(URI.create(finalUrlToCall)).GET();
                } else {
                    LogUtilityProvider.getInstance().log("Post body " + postBody);
                    requestToUse = HttpRequest.newBuilder().uri(URI.create(finalUrlToCall)).POST(HttpRequest.BodyPublishers.ofString(postBody)).header("Content-Type", "application/json");
                }

                // The API key header and timeout apply to both GET and POST.
                requestToUse.header("X-API-Key", config.key).timeout(Duration.ofSeconds(timeout));

                // The body is returned whatever the status code, so an error page also comes back
                // as a string.
                HttpResponse<String> data = client.send(requestToUse.build(), HttpResponse.BodyHandlers.ofString());
                response = data.body();
            }
        } catch (Exception e) {
            LogUtilityProvider.getInstance().log("Error with " + urlToCall + ": " + e.getMessage());
        }
        return response;
    }
}
