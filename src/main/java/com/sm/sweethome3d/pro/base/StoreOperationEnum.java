/*
 * Four store request kinds, each with a matching StoreOperationData factory.
 */
package com.sm.sweethome3d.pro.base;

public enum StoreOperationEnum {
    GET_PRODUCTS,
    PURCHASE_PRODUCT,
    RESTORE_LICENSE,
    PRESENT_PAYWALL,
}
