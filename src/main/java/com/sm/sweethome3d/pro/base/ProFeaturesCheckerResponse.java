/*
 * Result of a pro-feature check: whether the feature is blocked, which subscription the user holds
 * and which is required, and which level an upgrade icon should show.
 */
package com.sm.sweethome3d.pro.base;

import com.sm.sweethome3d.utils.base.LogUtilityProvider;

public class ProFeaturesCheckerResponse {

    private boolean blocked = false;
    private UserSubscription requiredLevel = UserSubscription.free();
    private UserSubscription userSubLevel = UserSubscription.free();
    /**
     * Acts as a mask on blocked: while it is false, isBlocked reports false whatever blocked
     * holds.
     */
    private boolean extraCheck = true;
    /**
     * Only stored and returned; nothing in this class reads it.
     */
    private int counter = 0;

    public ProFeaturesCheckerResponse(boolean blocked, UserSubscription userlevel) {
        this.setBlocked(blocked);
        this.setUserLevel(userlevel);
    }

    public boolean isBlocked() {
        return blocked && extraCheck;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setRequiredLevel(UserSubscription requiredLevel) {
        this.requiredLevel = requiredLevel;
    }

    public void setUserLevel(UserSubscription userLevel) {
        this.userSubLevel = userLevel;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public int getCounter() {
        return counter;
    }

    /**
     * Example: when blocked, with requiredLevel free and the user professional, this returns
     * PERSONAL; when blocked with both personal, it returns PROFESSIONAL; otherwise it returns the
     * required level itself.
     */
    public UserSubLevel requiringIconLevel() {
        if (requiredLevel != null) {
            LogUtilityProvider.getInstance().logOffline("b2b icon -> " + requiredLevel.getLevelAsInt());
        }
        if (isBlocked() && requiredLevel.isFree() && userSubLevel.cannotUpgrade()) {
            return requiredLevel.nextLevel();
        }
        if (requiredLevel.sameAs(userSubLevel) && isBlocked()) {
            return userSubLevel.nextLevel();
        }
        return requiredLevel.getLevel();
    }

    public void setExtraCheck(boolean override) {
        this.extraCheck = override;
    }
}
