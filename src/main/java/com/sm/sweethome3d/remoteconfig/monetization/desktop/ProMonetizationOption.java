/*
 * Keys the map built by MonetizationModel.initForLimit, with one constant per remotely configured
 * monetization setting.
 */
package com.sm.sweethome3d.remoteconfig.monetization.desktop;

/*
 * App Monetization options
 */
public enum ProMonetizationOption {
    LIMIT_MODE,
    NEW_UI_MODE,
    MACOS_PAYWALL,
    WINDOWS_PAYWALL,
    TUTORIAL_OPTION,
    WINDOWS_PAYWALL_MODE,
    ONBOARDING_IMGS,
    STRIPE_PAYWALL
}
