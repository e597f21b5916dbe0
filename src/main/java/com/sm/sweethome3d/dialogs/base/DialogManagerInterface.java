/*
 * Declares the UI callbacks a dialog manager must supply: splash screens, dialog visibility, error
 * notices, onboarding and paywall display, offline warnings, model download results and a brand
 * furniture dialog. Of its twenty-two methods, eighteen return nothing and four return a value: an
 * int from the splash call that takes a URL, two booleans and a long. The interface itself fixes
 * no call order, and DialogManagerBase implements every method as a no-op.
 */
package com.sm.sweethome3d.dialogs.base;

import com.ralranor.sweethome3d.model.UserPreferences;
import com.ralranor.sweethome3d.viewcontroller.ContentManager;
import com.sm.sweethome3d.review.desktop.MyCallbackInterface;

import java.net.URL;

public interface DialogManagerInterface {
    public void showSplashScreenWithLoading(boolean show);
    public int showSplashScreenWindowForProStuff(URL splashUrl);
    public void showDialog(boolean show);
    public void showDialog(boolean show, int verticalOffset);
    public void displayErrorOnRestore();
    public void usingProStuffAsFreeUserIntoOpenedHouse();
    public void cannotShowPaywallDueToMissingProducts();
    public void cannotSaveEmptyPrintOptions();
    public void showWebOnboarding(UserPreferences preferencesLocal, boolean isForNewHome);
    public void createWebOnboarding(UserPreferences preferencesLocal);
    public void showOnboarding();
    public void resetOnBoardingDismissedTime();
    public void showingSwiftOnboarding(boolean isShowingOnboarding);
    public void showingSwiftPaywall(boolean isShowingPaywall);
    public boolean isShowingOnboarding();
    public boolean isShowingPaywall();
    public void willShowWarningOfflineDialog();
    public void showOfflineWarningDialogIfNeeded();
    public void showModelDownloadError(String modelName);
    public void modelDownloaded(String modelName);
    public void showBrandFurnitureDialog(MyCallbackInterface callbackInterface, ContentManager contentManager, String furnitureId, boolean isSearchWindow);
    public long getOnboardingDismissTime();
}
