/*
 * Shows the onboarding HTML page in a Swing panel through an embedded JavaFX WebView, and hands
 * control back once the user continues from the last slide. displayView resets the per-display
 * flags, builds the load listener and starts loading on the JavaFX thread. On each successful load
 * one shared click listener is attached to every button, and on the first one the language and
 * paywall name are also pushed into the page. That listener reads the page's slide index, and on
 * the second tap on slide "3" it shows a spinner and calls hideView on the Swing event thread 2000
 * ms later. A failed load falls back to a copy of the page bundled on the classpath.
 */
package com.sm.sweethome3d.paywall;

import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.dialogs.DialogManager;
import com.sm.sweethome3d.pro.base.ProUtility;
import com.sm.sweethome3d.pro.desktop.ProUtilityDesktop;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.base.SystemUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebView;

import javax.swing.JPanel;

import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

public class IntegratedOnBoarding extends JPanel {

	private WebView webView;
    private ChangeListener< Worker.State > listenerWebView;

    /**
     * Set by the tap that continues, so later taps on the last slide do nothing.
     */
    private boolean closedByTappingInsideDialog = false;
    /**
     * Records that the last slide has been tapped once, which makes the next tap there continue.
     */
    private boolean firstTimeTapped = false;
    
    /**
     * Keeps the language and paywall-name push to the first successful load of each display.
     */
    private boolean updateWithLanguage = false;
    
    private JFXPanel jfxPanel;

	/**
	 * Logs the onboarding analytics event on every call and sizes the panel to width by height
	 * minus 18, so 1024x768 gives 1024x750.
	 */
	public void displayView(int width, int height) {

		AnalyticsManager.getInstance().manageData(AnalyticsData.showingOnboarding());
		// A panel shown again starts from a fresh state.
		updateWithLanguage = false;
		firstTimeTapped = false;
		closedByTappingInsideDialog = false;

		this.listenerWebView = new ChangeListener<Worker.State>() {
			@Override
			public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue) {
				// Runs for each successful load, including the explicit reload and the fallback
				// page, so the buttons of each newly loaded document get the listener.
				if (newValue == Worker.State.SUCCEEDED) {
					if (!updateWithLanguage) {
						updateWithLanguage = true;
						Platform.runLater(() -> {
							webView.getEngine().executeScript("window.updateLang('"+System.getProperty("user.language")+"');");

							LogUtilityProvider.getInstance().logOffline("Setting paywall name to -> "+((ProUtilityDesktop)ProUtility.getInstance()).getStoreManager().getPaywallName());
							// The store manager's paywall name goes to window.paywallName as a
							// double-quoted JavaScript string.
							webView.getEngine().executeScript("window.paywallName(\""+((ProUtilityDesktop)ProUtility.getInstance()).getStoreManager().getPaywallName()+"\");");
						});
					}

        			EventListener listener = new EventListener() {
        				@Override
        				public void handleEvent(Event ev) {
		                    Platform.runLater(() -> {
								String htmlDoc = (String) webView.getEngine().executeScript("document.documentElement.outerHTML");
								
								Object slideIndexObj = webView.getEngine().executeScript("document.getElementById('current-slide-index').value");
								LogUtilityProvider.getInstance().logOffline("Onboarding step -> "+slideIndexObj);
								// The index is compared as the string "3", so "2", null or a
								// non-String value means it is not the last slide.
								boolean isLastSlide = slideIndexObj != null && slideIndexObj instanceof String && ((String)slideIndexObj).equals("3");
								if (isLastSlide) {
									//the first tap on the last slide is only recorded; the next one continues,
									//and taps after it do nothing
									if (firstTimeTapped && !closedByTappingInsideDialog) {
										AnalyticsManager.getInstance().manageData(AnalyticsData.onboardingLastContinuePressed());

										closedByTappingInsideDialog = true;
										DialogManager.getInstance().showingSwiftOnboarding(false);							
										
										webView.getEngine().executeScript("window.showButtonSpinner();");

										// The first run, 2000 ms later, shuts the scheduler down,
										// so the 500 ms period never repeats and the spinner stays
										// visible during that delay.
										java.util.concurrent.ScheduledExecutorService scheduler =  java.util.concurrent.Executors.newScheduledThreadPool(1);
										scheduler.scheduleAtFixedRate(() -> {
												scheduler.shutdown();
												
												LogUtilityProvider.getInstance().logOffline("Will Continue from onboarding");
												
												// hideView changes Swing components, so it runs on
												// the event dispatch thread.
												EventQueue.invokeLater(new Runnable() {
												    @Override
												    public void run() {
												    	hideView(true);
													}
												});

										}, 2000, 500, TimeUnit.MILLISECONDS);										
									}
									// Once set, this stays true until the panel is shown again. Only
									// the first last-slide tap is merely recorded.
									firstTimeTapped = true;
								}
		                    });
        				}};
        			// Looks up the buttons of the document that has just loaded, and every button
        			// shares the one listener instance.
        			NodeList nodelist = webView.getEngine().getDocument().getElementsByTagName("button");
        			for ( int i=0; i<nodelist.getLength(); i++ ) {
        				((EventTarget)nodelist.item(i)).addEventListener("click", listener, false);
            		}
        		}
				// The fallback load goes through this same listener, so its success attaches the
				// button listeners as well.
				if (newValue == Worker.State.FAILED) {

					URL resourceUrl = this.getClass().getResource("/com/sm/sweethome3d/onboarding/index.html");
					webView.getEngine().load(resourceUrl.toString());

				}
			}
		};

        jfxPanel = new JFXPanel();
        Platform.setImplicitExit(false);
        // The WebView must be created, and its engine used, on the JavaFX thread.
        Platform.runLater(() -> {
            this.webView = new WebView();
            jfxPanel.setScene( new Scene( webView ) );
            try {
            	java.io.File f = new File(SystemUtility.getInstance().getTmpResPath()+"onboarding/resources/index.html");
				URL url = f.toURI().toURL();
				webView.getEngine().load(url.toString());
	            // The reload after adding the listener starts another load whose state changes
	            // this listener sees.
	            webView.getEngine().getLoadWorker().stateProperty().addListener(this.listenerWebView);
	            webView.getEngine().reload();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}

        });
        
		this.setBackground(Color.white);
		this.setLayout(new BorderLayout());
		this.setBounds(0, 0, width, height-18);
		this.add(jfxPanel, BorderLayout.CENTER);
		this.setVisible(true);
	}

	/**
	 * Hides the panel and removes the JFXPanel. With true it also calls hideOnboarding on
	 * ProUtilityDesktop, which is what the continue path passes.
	 */
	public void hideView(boolean passControlBackToController) {
		
		
		this.setVisible(false);
		this.removeAll();

		if (passControlBackToController) {
			((ProUtilityDesktop)ProUtility.getInstance()).hideOnboarding();
		}
	}
}
