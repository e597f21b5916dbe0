/*
 * Builds the paywall page URL as a growing query string. The constructor writes the base and '/?',
 * and each setter appends key=value pairs ending in '&' in the order it is called. Setters return
 * the builder so calls can be chained, and build returns the text collected so far, trailing '&'
 * included.
 */
package com.sm.sweethome3d.paywall;

import com.sm.sweethome3d.pro.base.ProUtility;
import com.sm.sweethome3d.pro.base.StoreProduct;
import com.sm.sweethome3d.pro.base.UserPersonalSubscription;
import com.sm.sweethome3d.pro.manager.ProManager;
import com.sm.sweethome3d.pro.manager.ProManagerMac;
import com.sm.sweethome3d.pro.manager.ProManagerWindows;
import com.sm.sweethome3d.utils.base.LocalConfigurationProvider;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.desktop.StripeUtils;

public class PaywallParameterBuilder
{
  /**
   * Holds the whole URL; setters only append, so calling one twice repeats its keys.
   */
  StringBuilder builder = new StringBuilder("");

  public PaywallParameterBuilder(String paywallUrl, String paywallName)
  {

    // The URL and the paywall name are joined with no separator, then "/?" starts the query.
    builder.append(paywallUrl + paywallName + "/?");

  }

  /**
   * Adds the os key only for Windows or Mac managers, then one numbered block per store product.
   * For example, a second product with linked id 'y' adds id2=y followed by y-price,
   * y-originalPrice, y-time, y-trial, y-wasTrial and y-type, with flags written as 1 or 0.
   */
  public PaywallParameterBuilder setOsAndProducts(ProManager proManager)
  {

    if (proManager instanceof ProManagerWindows)
    {
      builder.append("os=win&");
    } else if (proManager instanceof ProManagerMac)
    {
      builder.append("os=mac&");
    }

    int i = 1;
    for (StoreProduct product : proManager.getStoreProducts())
    {
      String id = product.getLinkedId();
      String idStr = "id" + i + "=" + id + "&";
      String priceStr = id + "-price=" + product.getFormattedPrice() + "&";
      String originalPriceStr = id + "-originalPrice=" + product.getFormattedOriginalPrice() + "&";
      String timeStr = id + "-time=" + product.getDurationCode() + "&";
      String trial = id + "-trial=" + (product.hasFreeTrial() ? 1 : 0) + "&";
      String wastrial = id + "-wasTrial=" + (product.getOriginalFreeTrial() ? 1 : 0) + "&";
      String typePro = id + "-type=" + (proManager.productIsProfessional(product) ? 1 : 0) + "&";

      builder.append(idStr + priceStr + originalPriceStr + timeStr + trial + wastrial + typePro);
      i++;
    }
    // TESTING_FREE_TRIAL forces showTrial=1; otherwise the manager's getCanShowTrial decides.
    String showTrialStr = "showTrial=" + (StripeUtils.TESTING_FREE_TRIAL ? 1 : (proManager.getCanShowTrial() ? 1 : 0)) + "&";
    builder.append(showTrialStr);
    // showProf is 1 only when the current pro status object is a UserPersonalSubscription.
    boolean userIsPersonalSubscription = ProUtility.getInstance().userIsPro() instanceof UserPersonalSubscription;
    String showProfMode = "showProf=" + (userIsPersonalSubscription ? 1 : 0) + "&";
    builder.append(showProfMode);
    String institutionalParam = "showInstitutional=" + (LocalConfigurationProvider.getInstance().readSavedRemoteConfig().showingInstitutionalLogin() ? 1 : 0) + "&";
    builder.append(institutionalParam);

    LogUtilityProvider.getInstance().log("products params -> " + builder.toString());
    return this;
  }

  public PaywallParameterBuilder setLanguage(String lang)
  {
    builder.append("lang=" + lang + "&");
    return this;
  }

  /**
   * Nothing is appended when showClose is false, so the page sees no showBack key rather than a
   * false one.
   */
  public PaywallParameterBuilder showInPaywallCloseButton(boolean showClose)
  {

    if (showClose)
    {
      builder.append("showBack=true&");
    }
    return this;
  }

  public String build()
  {
    return builder.toString();
  }

  public PaywallParameterBuilder setHardMode(boolean hardMode)
  {
    // Unlike showBack, hard is always written, as 1 or 0.
    builder.append("hard=" + (hardMode ? 1 : 0) + "&");
    return  this;
  }

}
