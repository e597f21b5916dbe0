/*
 * Shows the macOS paywall in a Swift-hosted web view and reacts to the JSON messages the page
 * sends back through one string callback. displayView marks the paywall as showing, registers the
 * callback on the bridge and then presents the view. Picking a plan takes two round trips: a
 * button message makes Java ask the page for the selected plan, and the answer comes back as a
 * script result that starts the purchase. Purchase and restore success close the web view and
 * clear the showing flag, while failures only hide the loader.
 */
package com.sm.sweethome3d.paywall;

import com.sm.sweethome3d.SH3DBridge.StringCallbackInterface;
import com.sm.sweethome3d.SH3DBridge.SwiftBridgeLoader;
import com.sm.sweethome3d.SH3DBridge.SwiftWebviewJson;
import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.dialogs.DialogManager;
import com.sm.sweethome3d.paywall.models.PaywallTriggerEvent;
import com.sm.sweethome3d.pro.base.ProUtility;
import com.sm.sweethome3d.pro.base.StoreOperationData;
import com.sm.sweethome3d.pro.base.StoreProduct;
import com.sm.sweethome3d.pro.desktop.ProUtilityDesktop;
import com.sm.sweethome3d.utils.base.CompleterCallback;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;

public class PaywallMacosNative
{
  /**
   * Static, so every instance shares it; each displayView call replaces it with a callback bound
   * to that call's trigger event.
   */
  private static StringCallbackInterface callback = null;

  public PaywallMacosNative()
  {
  }

  public void displayView(PaywallTriggerEvent triggerEvent)
  {
    DialogManager.getInstance().showingSwiftPaywall(true);

    callback = new StringCallbackInterface()
  {
      @Override
      public void onComplete(String original)
      {

        System.out.println(original);
        SwiftWebviewJson json = SwiftWebviewJson.parse(original);

        if (json != null)
        {

          // A user-closed message ends handling here, so none of the button checks below run for
          // it.
          if (json.userClosedWebView())
          {
            AnalyticsManager.getInstance().manageData(AnalyticsData.userClosedPaywall(triggerEvent));
            DialogManager.getInstance().showingSwiftPaywall(false);

            return;
          }

          // The purchase does not start here: this only asks the page for the selected plan, whose
          // value comes back later as a separate message handled by the next check.
          if (json.getData18Id().equals("continue") || json.getData18Id().equals("start_trial"))
          {
            SwiftBridgeLoader.getInstance().libraryBridge.executeWebViewJavaScript("document.getElementById('selected-plan').value");
          }
          // Matches the reply to the script above; its scriptResult is the plan value, looked up
          // as a store product id.
          if (json.originalScript().contains("selected-plan"))
          {
            StoreProduct product = ((ProUtilityDesktop) ProUtility.getInstance()).getStoreProductFromId(json.scriptResult());

            // An unknown plan id only logs and returns, leaving the paywall open and the loader
            // not shown.
            if (product == null)
            {
              LogUtilityProvider.getInstance().logOffline("Couldnt find product with target id...");
              return;
            }

            AnalyticsManager.getInstance().manageData(AnalyticsData.paywallContinuePressed(product, triggerEvent));
            showLoading(true);
            // The first callback runs on success and closes the paywall; the second only hides the
            // loader so the user can pick again.
            StoreOperationData data = StoreOperationData.purchaseProduct(product, new CompleterCallback()
            {
              @Override
              public void onComplete(String original)
              {
                showLoading(false);
                //close paywall
                SwiftBridgeLoader.getInstance().libraryBridge.closeWebView();
                DialogManager.getInstance().showingSwiftPaywall(false);

              }
            }, new CompleterCallback()
            {
              @Override
              public void onComplete(String original)
              {
                showLoading(false);

              }
            });
            // Attached before manageStore so the store operation carries the event that opened the
            // paywall.
            data.setPaywallTrigger(triggerEvent);
            ProUtility.getInstance().manageStore(data);
          }

          // The checks are separate ifs, not else-ifs, so one message is tested against each of
          // them.
          if (json.getData18Id().equals("already_purchased"))
          {
            restoreLicense(false, triggerEvent);
          }

          if (json.getId().equals("back"))
          {
            AnalyticsManager.getInstance().manageData(AnalyticsData.userClosedPaywall(triggerEvent));
            SwiftBridgeLoader.getInstance().libraryBridge.closeWebView();
            //close paywall
            DialogManager.getInstance().showingSwiftPaywall(false);

          }
        }
      }
    };//callback

    SwiftBridgeLoader.getInstance().libraryBridge.setJavaCallbackString(callback);

    // Presented only after the callback above has been registered on the bridge.
    SwiftBridgeLoader.getInstance().libraryBridge.presentWebView(ProUtility.getInstance().getPaywallParameters(), -1, -1);
  }


  /**
   * Shows the loader and asks the store to restore a purchase; on success the paywall closes, on
   * failure the loader hides and the page may show its no-purchase alert. wrong_license goes to
   * forceApiCall, and the trigger event is attached only when wrong_license is false and the event
   * is not null.
   */
  private void restoreLicense(boolean wrong_license, PaywallTriggerEvent triggerEvent)
  {

    showLoading(true);
    StoreOperationData data = StoreOperationData.restoreLicense(new CompleterCallback()
    {
      @Override
      public void onComplete(String original)
      {

        showLoading(false);
        SwiftBridgeLoader.getInstance().libraryBridge.closeWebView();
        DialogManager.getInstance().showingSwiftPaywall(false);
      }
    }, new CompleterCallback()
    {
      @Override
      public void onComplete(String original)
      {
        if (original == PaywallView.NOTHING_TO_RESTORE)
        {
          SwiftBridgeLoader.getInstance().libraryBridge.executeWebViewJavaScript("document.getElementById('alert-no-purchase-to-restore').style='block'");

        }
        showLoading(false);

      }
    });
    data.forceApiCall(wrong_license);
    if (!wrong_license && triggerEvent != null)
    {
      data.setPaywallTrigger(triggerEvent);
    }
    ProUtility.getInstance().manageStore(data);

  }

  /**
   * Switches the page element with id 'loader' between flex display and hidden by running script
   * in the web view.
   */
  private void showLoading(boolean show)
  {
    if (show)
    {
      SwiftBridgeLoader.getInstance().libraryBridge.executeWebViewJavaScript("document.getElementById('loader').style.display = 'flex';");
    } else
    {
      SwiftBridgeLoader.getInstance().libraryBridge.executeWebViewJavaScript("document.getElementById('loader').style.display = 'none';");
    }

  }

}
