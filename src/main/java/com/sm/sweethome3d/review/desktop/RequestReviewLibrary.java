/*
 * JNA binding to a Windows DLL that handles review requests, product queries, purchases and
 * license restore. loadLibrary resolves the architecture-specific DLL path and binds this
 * interface to it. Each method below maps by name to a function in that DLL.
 */
package com.sm.sweethome3d.review.desktop;

import com.sm.sweethome3d.utils.base.SystemUtility;
import com.sun.jna.Library;
import com.sun.jna.Native;

public interface RequestReviewLibrary extends Library  {
    static RequestReviewLibrary loadLibrary() throws Exception {
        String dllDirectory = "/windows/";
        String dllName = "ClassLibrary1.dll";

        // Builds /windows/<arch>/<dll>, taking the architecture folder from
        // SystemUtility.windowsArc(false).
        String path = dllDirectory + SystemUtility.getInstance().windowsArc(false) + "/" + dllName;
        String absolutePath = com.sm.sweethome3d.utils.desktop.NativeLibraryLoader.loadLibrary(path, dllName);
        return Native.load(absolutePath, RequestReviewLibrary.class);
    }

    /**
     * These calls pass their results back through the MyCallbackInterface argument instead of
     * returning a value.
     */
    void requestReview(boolean extraOption, MyCallbackInterface success);
    void getStoreProducts(String productIds, String productIdsStripe, MyCallbackInterface success);
    void purchaseProduct(String productId, MyCallbackInterface success);

    void restoreLicense(MyCallbackInterface success);



    void getPurchaseId(String productId ,  MyCallbackInterface success);
    void getCollectionId(String productId, MyCallbackInterface success);



    /**
     * These return a String directly instead of using a callback.
     */
    String purchaseStatus(boolean extraOption);
    String licenseStatus(boolean extraOption);
    String productsStatus(boolean extraOption);
    String purchaseIdStatus(boolean extraOption);
    String collectionIdStatus(boolean extraOption);


}
