/*
 * Tracks whether store products are being queried, and times out the first query.
 */
package com.sm.sweethome3d.pro.base;

import com.sm.sweethome3d.utils.base.TestContants;

import java.util.Date;

public class ProStatus {

    static long MAX_PRODUCT_FETCH_IDLE_MILLS = 20000;

    boolean queringStoreProducts = false;
    Date firstTimeInitDate = null;
    boolean storeError = false;

    public boolean isQueringProducts() {
        return queringStoreProducts;
    }

    public void queringProducts(boolean value) {
        // Only the first true call records the start time; later calls and false calls leave it
        // unchanged.
        if (value && firstTimeInitDate == null) {
            firstTimeInitDate = new Date();
        }
        queringStoreProducts = value;
    }

    private long getMillisFromFirstInit() {
        return (new Date().getTime() - firstTimeInitDate.getTime());
    }

    public boolean firstInitTimeout() {
        // With no start date only storeError yields true; e.g. 25000 ms elapsed exceeds the 20000
        // ms limit (2000 ms when testing).
        return (firstTimeInitDate != null && getMillisFromFirstInit() > (TestContants.TESTING_APP ? 2000 : MAX_PRODUCT_FETCH_IDLE_MILLS)) || storeError;
    }

    public void abortOnError() {
        storeError = true;
    }
}
