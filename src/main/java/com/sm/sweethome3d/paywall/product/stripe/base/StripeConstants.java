/*
 * Shared Stripe values: the subscription settings page address, an older fallback address, and the
 * suffix that marks trial product ids.
 */
package com.sm.sweethome3d.paywall.product.stripe.base;

public class StripeConstants {

    public static String STRIPE_SUB_URL = "https://web.app-site.example/landing-v5/settings";

    public static String STRIPE_SUB_URL_OLD_FALLBACK = "https://web.app-site.example/landing-v4/settings";


    public static String IS_TRIAL_SUFFIX = "_trial";



}
