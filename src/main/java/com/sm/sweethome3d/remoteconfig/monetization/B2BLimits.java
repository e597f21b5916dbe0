/*
 * Describes one feature's access rule: a short feature code, the minimum subscription level and an
 * optional usage limit per level, where a counter of 0 or -1 means unlimited. isBlockedForLevel
 * combines the level check with the caller's usage count, requiredUserSubLevel uses it to name the
 * level to offer, and canBeUseWithNoLimitsFrom reports full access.
 */
package com.sm.sweethome3d.remoteconfig.monetization;

import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.pro.base.UserSubscription;

import java.util.HashMap;
import java.util.Map;

public class B2BLimits {

    @SerializedName("f")
    public String feature;

    @SerializedName("l")
    public int levelRequired;

    @SerializedName("l0c")
    public int level0Count;

    @SerializedName("l1c")
    public int level1Count;

    @SerializedName("l2c")
    public int level2Count;

    /**
     * Boxed so an absent t key stays null, which shouldCounterRefresh reads as no periodic reset.
     */
    @SerializedName("t")
    public Integer counterRefreshDays;

    /**
     * Translates the server's short codes into B2BFeature values; getFeature returns null for a
     * code not listed here.
     */
    private static Map<String, B2BFeature> createFeatureMap(){
        Map<String, B2BFeature> feat = new HashMap<>();
        feat.put("imp2d", B2BFeature.IMPORT_2D);
        feat.put("drawW", B2BFeature.DRAW_WALL);
        feat.put("drawR", B2BFeature.DRAW_ROOM);
        feat.put("addText", B2BFeature.ADD_TEXT);
        feat.put("createDL", B2BFeature.CREATE_DIM_LINE);
        feat.put("basicFur", B2BFeature.BASIC_FURNITURE);
        feat.put("basicTex", B2BFeature.BASIC_TEXTURE);
        feat.put("addLev", B2BFeature.ADD_LEVEL);
        feat.put("detFur", B2BFeature.DETAILED_FURNITURE);
        feat.put("detTex", B2BFeature.DETAILED_TEXTURE);
        feat.put("editFur", B2BFeature.EDIT_FURNITURE);
        feat.put("editTex", B2BFeature.EDIT_TEXTURE);
        feat.put("impFur", B2BFeature.IMPORT_FURNITURE);
        feat.put("impTex", B2BFeature.IMPORT_TEXTURE);
        feat.put("phoRen", B2BFeature.PHOTO_RENDER);
        feat.put("vidRen", B2BFeature.VIDEO_RENDER);
        feat.put("hiReP", B2BFeature.HIGH_QUALITY_PHOTO_RENDER);
        feat.put("hiReV", B2BFeature.HIGH_QUALITY_VIDEO_RENDER);
        feat.put("brandFur", B2BFeature.BRANDED_FURNITURE);
        return feat;
    }

    public static Map<String, B2BFeature> FEATURE_TO_APPFEATURE = createFeatureMap();


    public B2BFeature getFeature(){
        return FEATURE_TO_APPFEATURE.get(feature);
    }

    public boolean shouldCounterRefresh(){
        return counterRefreshDays != null;
    }


    /**
     * Unboxes counterRefreshDays, so call it only after shouldCounterRefresh returns true.
     */
    public int counterRefreshingDays(){
        return counterRefreshDays;
    }


    public int requiredSubLevel(){
        return levelRequired;
    }

    /**
     * Returns the required level, or one above it when the user is blocked and either holds that
     * level by sameAs or has a usage limit at the current level. Example: required 1, user at
     * level 1 with l1c 5 and linkedCounter 5 is blocked, so level 2 is returned.
     */
    public UserSubscription requiredUserSubLevel(UserSubscription currentSubscriptionLevel, int linkedCounter){
        if (isBlockedForLevel(currentSubscriptionLevel, linkedCounter)){
            if (currentSubscriptionLevel.sameAs(UserSubscription.createFromLevel(levelRequired)) || shouldCheckCounter(currentSubscriptionLevel.getLevelAsInt())) {
                return UserSubscription.createFromLevel(UserSubscription.createFromLevel(levelRequired).getLevelAsInt() + 1);
            }
        }
        return UserSubscription.createFromLevel(levelRequired);
    }

    /**
     * Levels 0 and 1 have their own counters; any other level, negative ones included, uses
     * level2Count.
     */
    public int getLinkedCounter(int currentLevel){
        if (currentLevel == 0){
            return level0Count;
        }else if (currentLevel == 1){
            return level1Count;
        }
        return level2Count;
    }

    public boolean shouldCheckCounter(int currentLevel){
        return getLinkedCounter(currentLevel) != -1 && getLinkedCounter(currentLevel) != 0;
    }

    /**
     * Below the required level the feature is always blocked; at or above it, it is blocked only
     * once linkedCounter reaches the level's counter, so a limit of 5 blocks at 5 but not at 4.
     */
    public boolean isBlockedForLevel(UserSubscription currentSubscriptionLevel, int linkedCounter){
        if (levelRequired <= currentSubscriptionLevel.getLevelAsInt()){
            if (shouldCheckCounter(currentSubscriptionLevel.getLevelAsInt())){
                return getLinkedCounter(currentSubscriptionLevel.getLevelAsInt()) <= linkedCounter;
            }
            return false;
        }
        return  levelRequired > currentSubscriptionLevel.getLevelAsInt();
    }

    public boolean canBeUseWithNoLimitsFrom(UserSubscription currentSubscriptionLevel){
        return currentSubscriptionLevel.getLevelAsInt() >= levelRequired && !shouldCheckCounter(currentSubscriptionLevel.getLevelAsInt());
    }

}
