/*
 * Turns the server's hard or mid limit flags into a map from ProFeatureBlocking to whether that
 * feature is limited. Gson fills the boolean fields, absent keys staying false, and
 * initForHardLimit walks every enum constant, copying the matching flag into a fresh map on each
 * call.
 */
package com.sm.sweethome3d.remoteconfig.monetization;

import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.pro.features.models.ProFeatureBlocking;

import java.util.HashMap;
import java.util.Map;

public class HardLimitsModel {
    @SerializedName("limitImportModels")
    public boolean limitImportModels;

    @SerializedName("limitImportTextures")
    public boolean limitImportTextures;

    @SerializedName("limitEditModels")
    public boolean limitEditModels;

    @SerializedName("limitEditWalls")
    public boolean limitEditWalls;

    @SerializedName("limitEditRooms")
    public boolean limitEditRooms;

    @SerializedName("limitAddLevels")
    public boolean limitAddLevels;

    @SerializedName("limitRenderResolution")
    public boolean limitRenderResolution;

    @SerializedName("limitEdit3DView")
    public boolean limitEdit3DView;

    @SerializedName("limitVideoRenderResolution")
    public boolean limitVideoRenderResolution;


    /**
     * Only the nine constants handled in the switch get an entry; constants outside it get none,
     * so lookups for them return null rather than false. Example: JSON with only limitAddLevels
     * true yields ADD_LEVELS true and the other eight false.
     */
    public Map<ProFeatureBlocking, Boolean> initForHardLimit(){
        Map<ProFeatureBlocking, Boolean> hardLimitsMap = new HashMap<>();
        for (ProFeatureBlocking proFeatureBlocking : ProFeatureBlocking.values()){
            // These two are excluded before the switch, so they never receive a flag.
            if (proFeatureBlocking == ProFeatureBlocking.ADD_FURNITURE || proFeatureBlocking == ProFeatureBlocking.CHOOSE_TEXTURE) continue;

            switch (proFeatureBlocking) {
                case IMPORT_FURNITURE -> {addToMap(hardLimitsMap, proFeatureBlocking, limitImportModels);}
                case IMPORT_TEXTURE -> {addToMap(hardLimitsMap, proFeatureBlocking, limitImportTextures);}
                case WALLS_ADVANCED_EDIT -> {addToMap(hardLimitsMap, proFeatureBlocking, limitEditWalls);}
                case ROOMS_ADVANCED_EDIT -> {addToMap(hardLimitsMap, proFeatureBlocking, limitEditRooms);}
                case FURNITURE_ADVANCED_EDIT -> {addToMap(hardLimitsMap, proFeatureBlocking, limitEditModels);}
                case PHOTO_RENDER_EXTRA_EDIT -> {addToMap(hardLimitsMap, proFeatureBlocking, limitRenderResolution);}
                case VIDEO_RENDER_EXTRA_EDIT -> {addToMap(hardLimitsMap, proFeatureBlocking, limitVideoRenderResolution);}
                case ADD_LEVELS -> {addToMap(hardLimitsMap, proFeatureBlocking, limitAddLevels);}
                case EDIT_3D_VIEW -> {addToMap(hardLimitsMap, proFeatureBlocking, limitEdit3DView);}
            }
        }
        return hardLimitsMap;
    }

    /**
     * put would replace an earlier value, but each constant is visited once per call.
     */
    private void addToMap(Map<ProFeatureBlocking, Boolean> hardLimitsMap, ProFeatureBlocking blocking, boolean active){
        hardLimitsMap.put(blocking, active);
    }
}
