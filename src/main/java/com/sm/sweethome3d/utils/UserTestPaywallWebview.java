/*
 * Paywall web view variants stored by name, with DEFAULT as fallback.
 */
package com.sm.sweethome3d.utils;

public enum UserTestPaywallWebview {
    DEFAULT, JAVA, SWIFT
}
