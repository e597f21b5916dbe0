/*
 * Holds the macOS store's reply as deserialized by Gson: whether the user is pro, whether a trial
 * may be shown, a loaded flag and the product list. getFetchedProducts joins that list against the
 * products the monetization config asks for.
 */
package com.sm.sweethome3d.paywall.product.macos;

import com.google.gson.annotations.SerializedName;
import com.sm.sweethome3d.pro.base.StoreProduct;
import com.sm.sweethome3d.remoteconfig.monetization.MonetizationPaywallProduct;

import java.util.ArrayList;
import java.util.List;

public class StoreMacosResult {

    @SerializedName("isPro")
    public boolean isPro;

    @SerializedName("showTrial")
    public boolean showTrial;

    @SerializedName("didLoadAllProducts")
    public boolean didLoadAllProducts;


    @SerializedName("product")
    public List<StoreMacosProduct> products;

    public boolean userIsPro() {
        return isPro;
    }

    public boolean canShowTrial() {
        return showTrial;
    }


    /**
     * Output follows the order of wantedProductsMonet, not the store list, and wanted ids with no
     * store match are dropped; e.g. wanted [A, B, C] with store products [C, A] gives [A, C].
     */
    public List<StoreProduct> getFetchedProducts(List<MonetizationPaywallProduct> wantedProductsMonet) {

        List<StoreProduct> outputProducts = new ArrayList<>();

        for (MonetizationPaywallProduct monetizationPaywallProduct : wantedProductsMonet) {
            if (products != null) {
                for (StoreMacosProduct storeMacosProduct : products) {
                    if (storeMacosProduct.productId.equals(monetizationPaywallProduct.getId())) {
                        outputProducts.add(StoreProduct.fromMacOsProduct(storeMacosProduct, this.showTrial, monetizationPaywallProduct));
                        // Stops at the first store product with that id, so a duplicated store
                        // entry is added only once per wanted entry.
                        break;
                    }
                }
            }
        }
        return outputProducts;
    }
}
