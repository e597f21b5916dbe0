/*
 * Holds the challenge settings Gson reads from challengeConfig; each getter turns a missing value
 * into a default, so an instance from empty() reports no active challenge and empty URLs.
 */
package com.sm.sweethome3d.remoteconfig.models;

import com.google.gson.annotations.SerializedName;

public class RemoteChallengeConfig {
    @SerializedName("type")
    String configType;
    @SerializedName("inspiredUrl")
    String inspiredUrl;
    @SerializedName("challengeUrl")
    String challengeUrl;

    public boolean challengeActive() {
        if (configType == null) {
            return false;
        }
        // Case-sensitive: only the exact type CHAL counts as active.
        return configType.equals("CHAL");
    }

    public String getInspiredUrl() {
        if (inspiredUrl == null){
            return "";
        }
        return inspiredUrl;
    }

    public String getChallengeUrl() {
        if (challengeUrl == null){
            return "";
        }
        return challengeUrl;
    }

    public static RemoteChallengeConfig empty(){
        return new RemoteChallengeConfig();
    }
}
