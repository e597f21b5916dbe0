/*
 * Gives an implementation of DialogManagerInterface in which every method does nothing. Void
 * methods have empty bodies, and the four methods that return a value answer with a fixed default:
 * 0 for the int and long results and false for both booleans. It holds no state, so no call
 * affects a later one and the methods may be called in any order. A subclass can override only the
 * callbacks it needs and inherit these silent defaults for the rest.
 */
package com.sm.sweethome3d.dialogs.base;

import com.ralranor.sweethome3d.model.UserPreferences;
import com.ralranor.sweethome3d.viewcontroller.ContentManager;
import com.sm.sweethome3d.review.desktop.MyCallbackInterface;

import java.net.URL;

public class DialogManagerBase implements DialogManagerInterface {

    public DialogManagerBase() {}

    @Override
    public void showSplashScreenWithLoading(boolean show) {}

    /**
     * Always returns 0 and never reads splashUrl, so a null URL is accepted here.
     */
    @Override
    public int showSplashScreenWindowForProStuff(URL splashUrl) { return 0; }

    @Override
    public void showDialog(boolean show) {}

    @Override
    public void showDialog(boolean show, int verticalOffset) {}

    @Override
    public void displayErrorOnRestore() {}

    @Override
    public void usingProStuffAsFreeUserIntoOpenedHouse() {}

    @Override
    public void cannotShowPaywallDueToMissingProducts() {}

    @Override
    public void cannotSaveEmptyPrintOptions() {}

    @Override
    public void showWebOnboarding(UserPreferences preferencesLocal, boolean isForNewHome) {}

    @Override
    public void createWebOnboarding(UserPreferences preferencesLocal) {}

    @Override
    public void showOnboarding() {}

    @Override
    public void resetOnBoardingDismissedTime() {}

    @Override
    public void showingSwiftOnboarding(boolean isShowingOnboarding) {}

    @Override
    public void showingSwiftPaywall(boolean isShowingPaywall) {}

    @Override
    public boolean isShowingOnboarding() { return false; }

    @Override
    public boolean isShowingPaywall() { return false; }

    @Override
    public void willShowWarningOfflineDialog() {}

    @Override
    public void showOfflineWarningDialogIfNeeded() {}

    @Override
    public void showModelDownloadError(String modelName) {}

    @Override
    public void modelDownloaded(String modelName) {}

    @Override
    public void showBrandFurnitureDialog(MyCallbackInterface callbackInterface, ContentManager contentManager, String furnitureId, boolean isSearchWindow) {}

    @Override
    public long getOnboardingDismissTime() { return 0; }
}
