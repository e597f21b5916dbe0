/*
 * Carries the institutional settings parsed from the instCon object;
 * RemoteConfig.showingInstitutionalLogin reads showWinInst on Windows and showMacInst elsewhere.
 */
package com.sm.sweethome3d.remoteconfig.institutional;

import com.google.gson.annotations.SerializedName;

public class InstitutionalConfig {
    @SerializedName("studurl")
    public String studUrl;
    @SerializedName("teachUrl")
    public String teachUrl;
    @SerializedName("showMacInst")
    public boolean showMacInst;
    @SerializedName("showWinInst")
    public boolean showWinInst;
    @SerializedName("busiUrl")
    public String busiUrl;
}
