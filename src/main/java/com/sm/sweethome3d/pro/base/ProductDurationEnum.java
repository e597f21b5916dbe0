/*
 * Billing periods a NativeStoreProduct reports; StoreProduct.getDurationCode maps each one to a
 * lowercase code.
 */
package com.sm.sweethome3d.pro.base;

public enum ProductDurationEnum {
    MONTH,
    YEAR,
    WEEKLY,
    LIFETIME
}
