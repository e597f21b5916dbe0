/*
 * Pairs a monetization option with a string value in two public mutable fields that the
 * constructor sets.
 */
package com.sm.sweethome3d.remoteconfig.monetization.desktop;

public class ProMonetizationOptionPair {

    public ProMonetizationOption monetizationOption;
    public String valueString;

    public ProMonetizationOptionPair(ProMonetizationOption option, String monetizationType) {
        this.monetizationOption = option;
        this.valueString = monetizationType;
    }

}
