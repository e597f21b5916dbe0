/*
 * Loads libSH3DBridge.dylib through JNA and exposes its exported functions as Java methods. JNA
 * binds each declared method by name to a native symbol. init chooses one of three locations and
 * returns the proxy. getDylibPath repeats the same choice but returns only the directory. Native
 * code calls back into Java through the objects handed to the three setJavaCallback methods.
 */
package com.sm.sweethome3d.SH3DBridge;

import com.ralranor.sweethome3d.SweetHome3D;
import com.sm.sweethome3d.utils.base.SystemUtility;
import com.sun.jna.Library;
import com.sun.jna.Native;

public interface SH3DBridge extends Library {
    /**
     * The checks run in order, so the runningFromMacos property wins even inside a jar. In that
     * case the JNA properties must be set before Native.load, so that it logs its loading and
     * takes its dispatch library from java.library.path plus the macOsArc suffix. A jar run loads
     * from /macosx/ and any other run from lib/macosx/.
     */
    public static SH3DBridge init() {
        if (System.getProperty("runningFromMacos") != null) {
            System.setProperty("jna.nosys", "true");
            System.setProperty("jna.nounpack", "true");
            System.setProperty("jna.debug_load", "true");
            System.setProperty("jna.boot.library.path", System.getProperty("java.library.path") + "/" + SystemUtility.getInstance().macOsArc());
            return Native.load(System.getProperty("java.library.path") + "/" + "libSH3DBridge.dylib", SH3DBridge.class);
        } else if (isRunningFromJar()) {
            return Native.load("/macosx/" + "libSH3DBridge.dylib", SH3DBridge.class);
        } else {
            return Native.load("lib/macosx/" + "libSH3DBridge.dylib", SH3DBridge.class);
        }
    }

    /**
     * Uses the same checks in the same order as init and returns the directory with a trailing
     * slash. Appending libSH3DBridge.dylib gives the path init loads.
     */
    public static String getDylibPath() {
        if (System.getProperty("runningFromMacos") != null) {
            return System.getProperty("java.library.path") + "/";
        } else if (isRunningFromJar()) {
            return "/macosx/";
        } else {
            return "lib/macosx/";
        }
    }

    /**
     * Asks the class loader for the URL of com/ralranor/sweethome3d/SweetHome3D.class. Only a URL
     * beginning with jar: returns true; a file: URL returns false. If the resource is missing,
     * getResource gives null and toString throws NullPointerException.
     */
    public static boolean isRunningFromJar() {
        String className = SweetHome3D.class.getName().replace('.', '/');
        String classJar = SweetHome3D.class.getClassLoader().getResource(className + ".class").toString();
        return classJar.startsWith("jar:");
    }

    public void start(String logSubsystem);

    public void presentPaywall(boolean trial, String paywall, String discountOfferId, boolean goInside, boolean fromSettings);

    public String getActiveSubscription();

    public void showError(String error);

    public void presentOnboarding();

    public void startDidFinish();

    public String getLogMessage();

    public void openAppStoreReview();

    public void openAppStoreRating();

    public void sendEvent(String name, String value);

    public int didLoadProducts();

    public void reset();

    public int isPro();

    public void purchase(String subId, String paywall, String discountId);

    public void restore();

    public String getWeeklyPrice();

    public String getYearlyPrice();

    public String getWeeklyProductId();

    public String getYearlyProductId();

    public int showTrial();

    public String getJsonInfo();

    public String getPaywallStatus();

    public void initPaywall();

    public void closePaywall();

    public String getYearlyDiscount();

    public void openPrivacyPolicy();

    public void openTerms();

    public void openURL(String url);

    public String getKeychainId();

    public void setBundleURL(String url);

    public void presentWebView(String url, int width, int height);

    public void closeWebView();

    /**
     * JNA releases a callback's native stub once its Java object is garbage-collected. The caller
     * must keep each object passed to these setters reachable while native code may still call it.
     */
    public void setJavaCallbackVoid(VoidCallbackInterface callback);

    public void setJavaCallbackBool(BoolCallbackInterface callback);

    public void setJavaCallbackString(StringCallbackInterface callback);

    public void executeWebViewJavaScript(String script);
}
