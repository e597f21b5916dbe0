/*
 * Lowest subscription tier: level 0, counted as free, with PERSONAL as the next tier, so
 * canUpgrade is true.
 */
package com.sm.sweethome3d.pro.base;

public class UserFreeSubscription extends UserSubscription {
    @Override
    public UserSubLevel getLevel() {
        return UserSubLevel.FREE;
    }

    @Override
    public UserSubLevel nextLevel() {
        return UserSubLevel.PERSONAL;
    }

    @Override
    public int getLevelAsInt() {
        return 0;
    }

    @Override
    public boolean isFree() {
        return true;
    }
}
