/*
 * Middle tier: level 1, paid, with PROFESSIONAL as the next tier, so canUpgrade is true.
 */
package com.sm.sweethome3d.pro.base;

public class UserPersonalSubscription extends UserSubscription {
    @Override
    public UserSubLevel getLevel() {
        return UserSubLevel.PERSONAL;
    }

    @Override
    public UserSubLevel nextLevel() {
        return UserSubLevel.PROFESSIONAL;
    }

    @Override
    public int getLevelAsInt() {
        return 1;
    }

    @Override
    public boolean isFree() {
        return false;
    }
}
