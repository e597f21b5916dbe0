/*
 * Talks to the backend's Stripe endpoints to check currency and country eligibility, restore
 * purchases, fetch product prices, check a user's subscription, and open checkout or
 * subscription-management pages in the browser. Each call serializes a request body with Gson,
 * POSTs it through HttpUtility.callEndpointForPost and parses the JSON reply. Because HttpUtility
 * returns an empty string on failure, each method turns an empty reply into an error object, an
 * empty list or no action. The testing flags are read once from user preferences when the class
 * loads.
 */
package com.sm.sweethome3d.utils.desktop;

import com.google.gson.Gson;
import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.furnituremanager.base.ApiManagerConfig;
import com.sm.sweethome3d.paywall.product.stripe.RestoreStripeRequestBody;
import com.sm.sweethome3d.paywall.product.stripe.RestoreSubStripeResponse;
import com.sm.sweethome3d.paywall.product.stripe.StripeCheckUserSubRequestBody;
import com.sm.sweethome3d.paywall.product.stripe.StripeFetchProductsRequestBody;
import com.sm.sweethome3d.paywall.product.stripe.StripeFetchProductsResponse;
import com.sm.sweethome3d.paywall.product.stripe.StripeManageSubTokenResponse;
import com.sm.sweethome3d.paywall.product.stripe.StripeManageSubsRequestBody;
import com.sm.sweethome3d.paywall.product.stripe.StripePurchaseRequestBody;
import com.sm.sweethome3d.paywall.product.stripe.StripePurchaseTokenResponse;
import com.sm.sweethome3d.paywall.product.stripe.UserSubResponse;
import com.sm.sweethome3d.paywall.product.stripe.base.StripeConstants;
import com.sm.sweethome3d.paywall.product.stripe.base.StripeProduct;
import com.sm.sweethome3d.pro.base.StoreProduct;
import com.sm.sweethome3d.remoteconfig.monetization.MonetizationPaywallProduct;
import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.base.SystemUtility;
import com.sm.sweethome3d.utils.base.TestContants;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class StripeUtils {

    /**
     * Currency codes that isUserCurrencySupported accepts; only USD here.
     */
    public static String[] SUPPORTED_STRIPE_CURRENCIES = {"USD"};

    /**
     * Evaluated once at class load; changing the preference later has no effect until the class is
     * loaded again.
     */
    public static boolean TESTING_STRIPE = UserPrefUtility.getTestingBooleanValue(TestContants.STRIPE_TESTING_KEY);
    /**
     * Read once at class load, like TESTING_STRIPE.
     */
    public static boolean TESTING_FREE_TRIAL = UserPrefUtility.getTestingBooleanValue(TestContants.FREE_TRIAL_TESTING_KEY);

    public static boolean isUserCurrencySupported(Locale l){

        // A locale without a country, such as plain "en", makes Currency.getInstance throw
        // IllegalArgumentException, which is not caught here.
        Currency currency = Currency.getInstance(l);

        LogUtilityProvider.getInstance().log("User currency -> " + currency.getCurrencyCode());

        for (String supportedCurrency: SUPPORTED_STRIPE_CURRENCIES){
            if(supportedCurrency.equals(currency.getCurrencyCode())){
                return true;
            }
        }

        return false;

    }

    /**
     * Returns the parsed restore result, or RestoreSubStripeResponse.error() when the call yields
     * nothing.
     */
    public static RestoreSubStripeResponse restorePurchase(ApiManagerConfig config, String userId, String currency){
        RestoreStripeRequestBody stripeRequestBody = RestoreStripeRequestBody.from(currency, userId);

        String response = HttpUtility.callEndpointForPost(config, config.getStripeRestoreUrl(), new Gson().toJson(stripeRequestBody));
        LogUtilityProvider.getInstance().log(response);

        // An empty response is what HttpUtility returns after any network or server failure.
        if(response != null && !response.isEmpty()){
            return new Gson().fromJson(response, RestoreSubStripeResponse.class);
        }

        return RestoreSubStripeResponse.error();
    }

    public static List<StoreProduct> fetchProducts(ApiManagerConfig config, boolean uppercaseName, List<MonetizationPaywallProduct> productIds){
        List<StoreProduct> products = new ArrayList<>();

        // get product prices from stripe
        Locale locale = Locale.getDefault();
        Currency currency = Currency.getInstance(locale);

        // Testing mode forces USD prices whatever the local currency; otherwise the default
        // locale's currency is sent, with the same exception risk as isUserCurrencySupported.
        StripeFetchProductsRequestBody productsRequestBody = StripeFetchProductsRequestBody.from(productIds , TESTING_STRIPE ? "USD" : currency.getCurrencyCode());
        String response = HttpUtility.callEndpointForPost(config, config.getStripeProductUrl(), new Gson().toJson(productsRequestBody));

        // Logged offline only, so the product payload is never posted remotely.
        LogUtilityProvider.getInstance().logOffline(response);

        if(response != null && !response.isEmpty()){
            StripeFetchProductsResponse productsResponse = new Gson().fromJson(response, StripeFetchProductsResponse.class);

            // match each requested product with the first Stripe product of the same id
            for(MonetizationPaywallProduct monetizationPaywallProduct : productIds){
                for(StripeProduct stripeProduct : productsResponse.getProducts()){
                    // The first product in response order that matches wins, and break stops the
                    // scan. Each requested product therefore yields at most one StoreProduct, and
                    // unmatched ones are dropped. The output order follows productIds.
                    if(monetizationPaywallProduct.getIdWithTrial().contains(stripeProduct.getId())){
                        StoreProduct product = StoreProduct.fromStripeProduct(stripeProduct, uppercaseName, monetizationPaywallProduct);

                        if(monetizationPaywallProduct.hasTrial()){
                            // For trial products the entry built above is replaced by one made
                            // from the trial variant of the same Stripe product.
                            product = StoreProduct.fromStripeProduct(StripeProduct.createForTrial(stripeProduct), uppercaseName, monetizationPaywallProduct);
                        }

                        products.add(product);

                        break;
                    }
                }
            }
        }

        return products;
    }

    /**
     * Returns the parsed subscription state, or UserSubResponse.error() when the call yields
     * nothing.
     */
    public static UserSubResponse checkUserSub(ApiManagerConfig config, String userId){

        StripeCheckUserSubRequestBody userSubRequestBody = StripeCheckUserSubRequestBody.from(userId);
        String response = HttpUtility.callEndpointForPost(config, config.getStripeSubUrl(), new Gson().toJson(userSubRequestBody));

        LogUtilityProvider.getInstance().log(response);
        if(response != null && !response.isEmpty()){
            return new Gson().fromJson(response, UserSubResponse.class);
        }

        return UserSubResponse.error();
    }

    /**
     * Runs on the caller's thread, unlike openManageSubs, so the caller blocks for up to the
     * 60-second timeout. An empty response opens nothing and sends no analytics event.
     */
    public static void openPurchaseUrl(ApiManagerConfig config, String userId, String productId, String currency){

        // call function to generate user token
        StripePurchaseRequestBody purchaseRequestBody = StripePurchaseRequestBody.from(userId, productId, currency);
        String response = HttpUtility.callEndpointForPost(config, config.getStripeToken(), new Gson().toJson(purchaseRequestBody));

        LogUtilityProvider.getInstance().log(response);
        //here we open browser
        if(response != null && !response.isEmpty()){
            StripePurchaseTokenResponse purchaseTokenResponse = new Gson().fromJson(response, StripePurchaseTokenResponse.class);
            if(purchaseTokenResponse.hasToken()){
                // The token is appended to the query string as received, without URL encoding.
                String url = config.getStripePurchaseUrl() + "?token=" + purchaseTokenResponse.getToken();
                SystemUtility.getInstance().openUrlInBrowser(url);
            } else {
                // Only a reply without a token is reported to analytics.
                AnalyticsManager.getInstance().manageData(AnalyticsData.errorWhileGeneratingStripeToken(userId, productId, currency));
                System.err.println("Error with token...");
            }
        }
    }

    public static boolean canAssignUserToStripe(){
        // The lowercased country must contain "us", so en_US passes the country test and fr_FR
        // fails. TESTING_STRIPE skips the country test, but the currency must still be supported.
        return (TESTING_STRIPE || Locale.getDefault().getCountry().toLowerCase().contains("us")) && isUserCurrencySupported(Locale.getDefault());
    }

    public static void openManageSubs(ApiManagerConfig config, String userId){
        // Network work runs on a new thread so the caller returns at once; the browser is opened
        // from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                StripeManageSubsRequestBody manageSubsRequestBody = StripeManageSubsRequestBody.from(userId);
                String body = new Gson().toJson(manageSubsRequestBody);
                String response = HttpUtility.callEndpointForPost(config, config.getStripeTokenForManageSubs(), body);

                LogUtilityProvider.getInstance().log("manageToken response -> " + response);

                if(response != null && !response.isEmpty()){
                    StripeManageSubTokenResponse manageSubTokenResponse = new Gson().fromJson(response, StripeManageSubTokenResponse.class);
                    if(manageSubTokenResponse.hasToken()){
                        String url = StripeConstants.STRIPE_SUB_URL + "?token=" + manageSubTokenResponse.getToken();
                        SystemUtility.getInstance().openUrlInBrowser(url);
                    } else {
                        System.err.println("Error with token...");
                        SystemUtility.getInstance().openUrlInBrowser(StripeConstants.STRIPE_SUB_URL_OLD_FALLBACK);
                    }
                }
            }
        }).start();
    }
}
