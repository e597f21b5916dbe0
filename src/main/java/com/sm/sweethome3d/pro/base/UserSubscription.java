/*
 * Base type for the three tiers; each subclass fixes its level, next level, number and free flag,
 * and the shared logic compares levels.
 */
package com.sm.sweethome3d.pro.base;

public abstract class UserSubscription {

    public abstract UserSubLevel getLevel();
    public abstract UserSubLevel nextLevel();
    public abstract int getLevelAsInt();
    public abstract boolean isFree();

    public boolean sameAs(UserSubscription otherSub) {
        return getLevel() == otherSub.getLevel();
    }

    /**
     * Any value other than 0 or 1, including negatives, yields professional; e.g. 5 gives
     * professional.
     */
    public static UserSubscription createFromLevel(int level) {
        if (level == 0) {
            return free();
        } else if (level == 1) {
            return personal();
        } else {
            return professional();
        }
    }

    public boolean isPaid() {
        return !isFree();
    }

    public boolean canUpgrade() {
        // Only the professional tier returns its own level as the next one, so it is the only tier
        // that cannot upgrade.
        return getLevel() != nextLevel();
    }

    public boolean cannotUpgrade() {
        return !canUpgrade();
    }

    public static UserSubscription free() {
        return new UserFreeSubscription();
    }

    public static UserSubscription personal() {
        return new UserPersonalSubscription();
    }

    public static UserSubscription professional() {
        return new UserProfessionalSubscription();
    }

}
