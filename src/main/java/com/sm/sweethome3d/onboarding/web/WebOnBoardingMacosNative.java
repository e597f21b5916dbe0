/*
 * Presents the web onboarding page in the native macOS web view through the Swift bridge and polls
 * the page until it reports being finished. After presenting, a scheduler ticks every 800 ms from
 * 500 ms. The first tick sends the language and OS and hides the loader 3 seconds later, and each
 * later tick asks for the value of the page's finish field. Answers and events come back through
 * one string callback. It stops the polling on a user close, also closes the view on a "skip-all"
 * event or a finish value of "true", and presents the page again once the web view answers after
 * having been unavailable.
 */
package com.sm.sweethome3d.onboarding.web;

import com.sm.sweethome3d.SH3DBridge.StringCallbackInterface;
import com.sm.sweethome3d.SH3DBridge.SwiftBridgeLoader;
import com.sm.sweethome3d.SH3DBridge.SwiftWebviewJson;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.base.SystemUtility;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WebOnBoardingMacosNative {

  /**
   * Tells the first scheduler tick apart from later ones, and is reset before the page is
   * presented again.
   */
  private boolean updatedLang = false;
  
  private static StringCallbackInterface callback = null;
  
  /**
   * Set when a bridge answer reports no web view instance; the next answer without that error
   * triggers a new presentation.
   */
  private boolean noWebviewWasAvailable = false;
  ScheduledExecutorService doneScheduler;
  private URL targetUrl = null;
  
  public WebOnBoardingMacosNative() { }
  
  public void  displayView() {
    callback = new StringCallbackInterface() {
      
      @Override
      public void onComplete(String result) {
        System.out.println(result);
        SwiftWebviewJson swiftWebview = SwiftWebviewJson.parse(result);
        
        if (swiftWebview != null) {
          if (swiftWebview.userClosedWebView()) {
            doneScheduler.shutdown();
            return;
          }
          
          if (swiftWebview.getId().equals("skip-all")) {
            doneScheduler.shutdown();
            SwiftBridgeLoader.getInstance().libraryBridge.closeWebView();
            return;
          }
          
          // The polling query's answer is recognised by the script text the bridge echoes back.
          if (swiftWebview.originalScript().contains("document.getElementById('finish').value")) {
            if (swiftWebview.scriptResult().equals("true")) {
                  doneScheduler.shutdown();
                SwiftBridgeLoader.getInstance().libraryBridge.closeWebView();
            }
          }
          
          if (swiftWebview.originalError().contains("No WebView instance available")) {
            noWebviewWasAvailable = true;
          } else  {
            // the web view was gone before, present the tutorial again
            if (noWebviewWasAvailable) {
              if (targetUrl != null) {
                noWebviewWasAvailable = false;
                
                doneScheduler.shutdown();
                SwiftBridgeLoader.getInstance().libraryBridge.closeWebView();
                LogUtilityProvider.getInstance().logOffline("Will display another tutorial view...");
                updatedLang = false;
                  // The recursive call builds a new callback and scheduler for the new view; the
                  // old scheduler was shut down just before.
                  displayView();
              }
            }
          }
        } 
      }
    };
    
    SwiftBridgeLoader.getInstance().libraryBridge.setJavaCallbackString(callback); 
    
    
  try {
    targetUrl = new File(SystemUtility.getInstance().getTmpResPath() +  "webonboarding/resources" + "/index.html").toURI().toURL();
    LogUtilityProvider.getInstance().logOffline("Opening url -> " + targetUrl);
    SwiftBridgeLoader.getInstance().libraryBridge.presentWebView(targetUrl.toString(), -1, -1);

    doneScheduler = Executors.newSingleThreadScheduledExecutor();
    // Ticks at 500, 1300, 2100 ms and so on. The first tick sends the setup scripts, and the rest
    // query the finish field.
    doneScheduler.scheduleAtFixedRate(() -> {
      if (!updatedLang) {
        updatedLang = true;
        SwiftBridgeLoader.getInstance().libraryBridge.executeWebViewJavaScript("window.updateLang('" + System.getProperty("user.language") + "');" );
        SwiftBridgeLoader.getInstance().libraryBridge.executeWebViewJavaScript("window.updateOS('mac');");
        // Runs only once per view, because updatedLang is set just before it. The shut down
        // scheduler still runs the delayed task, then its thread ends.
        ScheduledExecutorService loaderScheduler = Executors.newSingleThreadScheduledExecutor();
        loaderScheduler.schedule(new Runnable() {
          public void run() {
            SwiftBridgeLoader.getInstance().libraryBridge.executeWebViewJavaScript("window.hideLoader();");
          }
        }, 3000, TimeUnit.MILLISECONDS); 
        loaderScheduler.shutdown();
      }
      else {        
        SwiftBridgeLoader.getInstance().libraryBridge.executeWebViewJavaScript("document.getElementById('finish').value");
      }
    }, 500, 800, TimeUnit.MILLISECONDS);
    
    
  } catch (MalformedURLException e) {
    e.printStackTrace();
  }
  
  }
}
