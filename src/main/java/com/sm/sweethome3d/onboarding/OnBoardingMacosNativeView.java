/*
 * Presents the onboarding page in the native macOS web view behind the Swift bridge and tracks
 * progress through one string callback. A "continue" message makes the callback ask the page for
 * its slide index. The answer comes back through the same callback, and the second answer of "3"
 * closes the view and clears the showing flag in DialogManager.
 */
package com.sm.sweethome3d.onboarding;

import com.sm.sweethome3d.SH3DBridge.StringCallbackInterface;
import com.sm.sweethome3d.SH3DBridge.SwiftBridgeLoader;
import com.sm.sweethome3d.SH3DBridge.SwiftWebviewJson;
import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.dialogs.DialogManager;
import com.sm.sweethome3d.pro.base.ProUtility;
import com.sm.sweethome3d.pro.desktop.ProUtilityDesktop;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.base.SystemUtility;

import java.io.File;
import java.net.URL;

public class OnBoardingMacosNativeView {

  boolean endReached = false;
  /**
   * Limits the image-set switch to the first message the web view sends.
   */
  boolean firstWebviewCallback = true;
  /**
   * Static, so each displayView call replaces the callback kept here before handing it to the
   * bridge.
   */
  private static StringCallbackInterface callback = null;
  
  public OnBoardingMacosNativeView() { }
  
  
  public void  displayView() {
    AnalyticsManager.getInstance().manageData(AnalyticsData.showingOnboarding());
    DialogManager.getInstance().showingSwiftOnboarding(true);
    callback = new StringCallbackInterface() {
      
      @Override
      public void onComplete(String result) {
        if (firstWebviewCallback) {
          firstWebviewCallback = false;
          
         if (((ProUtilityDesktop)ProUtility.getInstance()).showingOnboardingNewImages()) {
           SwiftBridgeLoader.getInstance().libraryBridge.executeWebViewJavaScript("window.changeImageSet(2);");
           LogUtilityProvider.getInstance().logOffline("Using imageset 2 for onboarding...");          
         }
        }
        
        System.out.println(result);
        SwiftWebviewJson swiftWebview = SwiftWebviewJson.parse(result);

        if (swiftWebview != null) {
          // ask the page for the current slide, the answer comes back through this callback
          if (swiftWebview.getData18Id().equals("continue")) {
            SwiftBridgeLoader.getInstance().libraryBridge.executeWebViewJavaScript("document.getElementById('current-slide-index').value");
          }
          
          if (swiftWebview.userClosedWebView()) {
            DialogManager.getInstance().showingSwiftOnboarding(false);
            AnalyticsManager.getInstance().manageData(AnalyticsData.onboardingClosedByUser());
          }

          // Example: pressing continue on slide 3 yields "3", which only sets endReached. Pressing
          // continue there again yields "3" a second time and closes the view.
          if (swiftWebview.scriptResult().equals("3")) {
            if (endReached) {
              AnalyticsManager.getInstance().manageData(AnalyticsData.onboardingLastContinuePressed());
              SwiftBridgeLoader.getInstance().libraryBridge.closeWebView();
              DialogManager.getInstance().showingSwiftOnboarding(false);
              return;
            }
            else
              endReached = true;
          }
        }
      }
    };
    
    // Registered before presentWebView so that the page's first messages already reach the
    // callback.
    SwiftBridgeLoader.getInstance().libraryBridge.setJavaCallbackString(callback); 
    
    URL targetUrl;
    try {
      // Any exception here is only printed, and the showing flag set above is left as it is.
      targetUrl = new File(SystemUtility.getInstance().getTmpResPath() +  "onboarding/resources" + "/index.html").toURI().toURL();
      LogUtilityProvider.getInstance().logOffline("Opening url -> " + targetUrl);
			SwiftBridgeLoader.getInstance().libraryBridge.presentWebView(targetUrl.toString(), -1, -1);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
