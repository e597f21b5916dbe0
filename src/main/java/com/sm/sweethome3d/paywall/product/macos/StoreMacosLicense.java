/*
 * Holds a single pro flag, set once at construction and reported by isPro and toString.
 */
package com.sm.sweethome3d.paywall.product.macos;

public class StoreMacosLicense {

    boolean pro;
    public StoreMacosLicense(boolean pro) {
        this.pro = pro;
    }

    public boolean isPro() {
        return pro;
    }

    @Override
    public String toString() {
        return "pro: "+pro;
    }
}
