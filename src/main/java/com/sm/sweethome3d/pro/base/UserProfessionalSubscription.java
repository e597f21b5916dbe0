/*
 * Top tier: level 2, paid, and its next tier is itself, which makes canUpgrade false and
 * cannotUpgrade true.
 */
package com.sm.sweethome3d.pro.base;

public class UserProfessionalSubscription extends UserSubscription {
    @Override
    public UserSubLevel getLevel() {
        return UserSubLevel.PROFESSIONAL;
    }

    @Override
    public UserSubLevel nextLevel() {
        return UserSubLevel.PROFESSIONAL;
    }

    @Override
    public int getLevelAsInt() {
        return 2;
    }

    @Override
    public boolean isFree() {
        return false;
    }
}
