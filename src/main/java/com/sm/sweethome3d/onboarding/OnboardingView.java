/*
 * Shows the onboarding page in a modal Swing dialog that hosts a JavaFX WebView. The first
 * displayView call builds a frame whose root pane is this object, the dialog and the web view. The
 * web view loads index.html from the temporary resource path or, on failure, the copy bundled in
 * the classpath. A load-state listener sends the language and paywall name to the page and hooks
 * every button's clicks, and the second click that leaves the slide field at "3" shows a spinner
 * and closes the dialog two seconds later. closeWindow disposes the windows and blanks the page,
 * and later displayView calls load it again and show the same dialog.
 */
package com.sm.sweethome3d.onboarding;

import com.ralranor.sweethome3d.swing.SwingTools;
import com.sm.sweethome3d.analytics.base.AnalyticsData;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.dialogs.DialogManager;
import com.sm.sweethome3d.pro.base.ProUtility;
import com.sm.sweethome3d.pro.desktop.ProUtilityDesktop;
import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.base.SystemUtility;

import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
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

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/**
 * Modal dialog showing the onboarding web page in a JavaFX web view.
 */
public class OnboardingView extends JRootPane {
  /**
   * Built by the first displayView call; its null check decides whether displayView builds
   * everything or only shows the dialog again.
   */
  private JFrame frame;
  private WebView webView;
  private ChangeListener<Worker.State> listenerWebView;
  /**
   * True once a click on the last slide has started the closing. It keeps windowLostFocus from
   * also counting the close as done by the user, and keeps repeat clicks from closing again.
   */
  private boolean closedByTappingInsideDialog = false;
  private JDialog dialog;
  private boolean firstTimeTapped = false;
  /**
   * Makes the language and paywall calls run once per showing, although SUCCEEDED is reported for
   * every load.
   */
  private boolean updateWithLanguage = false;

  private JFXPanel jfxPanel;

  public OnboardingView() { }
  
  public void  displayView() {
    AnalyticsManager.getInstance().manageData(AnalyticsData.showingOnboarding());
    // Only the first call builds the frame, web view and dialog. Later calls load the page again
    // and show the same dialog.
    if (frame == null) {
      // The anonymous subclass's initializer installs this OnboardingView as the frame's root
      // pane.
      frame = new JFrame() {
          {
            setRootPane(OnboardingView.this);
          }
      };

      frame.setTitle("");
      frame.applyComponentOrientation(ComponentOrientation.getOrientation(Locale.getDefault()));
      computeFrameBounds(frame);
      

      listenerWebView = new ChangeListener<Worker.State>() {
        @Override
        public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldState, Worker.State newState) {
                 // Runs on each successful load, including the reload and any later load, so the
                 // buttons of each loaded page get the click listener.
                 if (newState == Worker.State.SUCCEEDED) {
                   if (!updateWithLanguage) {
                     updateWithLanguage = true;

                     // The language goes into the script between single quotes, and the paywall
                     // name read from the store manager goes between double quotes.
                     Platform.runLater( () -> {
                        webView.getEngine().executeScript("window.updateLang('" + System.getProperty("user.language") + "');" );
                        LogUtilityProvider.getInstance().logOffline("Setting paywall name to -> " + ((ProUtilityDesktop)ProUtility.getInstance()).getStoreManager().getPaywallName());
													webView.getEngine().executeScript("window.paywallName(\"" + ((ProUtilityDesktop)ProUtility.getInstance()).getStoreManager().getPaywallName() +  "\");");
                     });
                     
                   }

                     EventListener closeEventListener = new EventListener() {
                        @Override
                        public void handleEvent(Event ev) {
                          // Deferred so the slide field is read after the click has finished
                          // reaching the page's own handlers, which may change it.
                          Platform.runLater( () -> {
                            String outerHtml = (String)webView.getEngine().executeScript("document.documentElement.outerHTML");
                            Object currentStep = webView.getEngine().executeScript("document.getElementById('current-slide-index').value");
                            LogUtilityProvider.getInstance().logOffline("Onboarding step -> " + currentStep);

                            if ((currentStep != null) && (currentStep instanceof String)) {
                              // A click counts only when the slide field reads "3" after it. The
                              // first such click sets firstTimeTapped, the next one closes the
                              // dialog, and later ones do nothing.
                              if (((String)currentStep).equals("3")) {
                                // track last continue button pressed
                                if (firstTimeTapped == true && !closedByTappingInsideDialog) {
                                  AnalyticsManager.getInstance().manageData(AnalyticsData.onboardingLastContinuePressed());
                                  closedByTappingInsideDialog = true;
                                  DialogManager.getInstance().showingSwiftOnboarding(false);
                                  
																	webView.getEngine().executeScript("window.showButtonSpinner();" );
                                  
                                  // A periodic task that shuts its own scheduler down on its first
                                  // run, so closeWindow runs once, 2000 ms after the click, on the
                                  // Swing thread.
                                  ScheduledExecutorService closeScheduler = Executors.newScheduledThreadPool(1);

                                  closeScheduler.scheduleAtFixedRate(() -> {
                                    closeScheduler.shutdown();
                                    LogUtilityProvider.getInstance().logOffline("Will Continue from onboarding");
                                      EventQueue.invokeLater(new Runnable() {
                                          @Override
                                          public void run() {
                                            closeWindow();
                                          }
                                      });
                                  }, 2000, 500, TimeUnit.MILLISECONDS);
                                  
                                                                    
                                }
                                
                                firstTimeTapped = true;
                              }
                            }
                          });
                        }
                      };
                      
                      // Adds the listener to every button element of the loaded document; clicks
                      // on other elements are not seen.
                      NodeList nodeList = webView.getEngine().getDocument().getElementsByTagName("button");
                      for (int j=0; j< nodeList.getLength(); j++) {
                        ((EventTarget)nodeList.item(j)).addEventListener("click", closeEventListener, false);
                      }
                 }
                 
                 // A failed load falls back to the index.html bundled with the classes.
                 if (newState == Worker.State.FAILED) {
                   URL url = getClass().getResource("/com/sm/sweethome3d/onboarding/index.html");
                   webView.getEngine().load(url.toString());
                 }
          }
      };
     
 
      // Creating the JFXPanel starts the JavaFX runtime that Platform.runLater needs. Implicit
      // exit is turned off so that this runtime survives disposal of the dialog and later showings
      // can still use it.
      jfxPanel = new JFXPanel();
      Platform.setImplicitExit(false);

      Platform.runLater(() -> {
        webView = new WebView();
        Scene scene = new Scene(webView);
        jfxPanel.setScene(scene);
        
        try {
          // The listener is attached before the reload, so the reloaded page's states reach it.
          URL url = new File(SystemUtility.getInstance().getTmpResPath() + "onboarding/resources/index.html").toURI().toURL();
          webView.getEngine().load(url.toString());
          webView.getEngine().getLoadWorker().stateProperty().addListener(listenerWebView);
          webView.getEngine().reload();
         
        } catch (MalformedURLException e) {
          e.printStackTrace();
        }
      });

      frame.setState(JFrame.NORMAL);
      dialog = new JDialog(frame);
      dialog.setModal(true);
      dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      // The size from computeFrameBounds is applied here, but setBounds below replaces it with the
      // screen's maximum window bounds.
      dialog.setSize(frame.getWidth(), frame.getHeight());
      dialog.setResizable(false);
      dialog.add(jfxPanel);
      
      Rectangle dialogRectangle = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
      // Example: bounds (0, 25, 1440, 875) become (-6, 23, 1452, 879), which is 6 pixels wider on
      // each side and 2 taller at top and bottom.
      dialogRectangle.grow(6, 2);

      dialog.setName("OnBoarding");
      dialog.setBounds(dialogRectangle);
      
      dialog.addWindowFocusListener(new WindowFocusListener() {
        public void windowLostFocus(WindowEvent e) {
          LogUtilityProvider.getInstance().logOffline("OnboardingView Focus Lost");
          // Losing focus while the dialog is already hidden, without a close from the last slide,
          // is treated as the user closing it with the window's close icon.
          if ((!closedByTappingInsideDialog) && (!dialog.isVisible())) {
              AnalyticsManager.getInstance().manageData(AnalyticsData.onboardingClosedByUser());
            LogUtilityProvider.getInstance().log("JDialog closed with x icon, enqueuing event...");
            closeWindow();
          }          
        }
        public void windowGainedFocus(WindowEvent e) {
          LogUtilityProvider.getInstance().logOffline("Dialog Focus Gained");
        }
      });
      
      // The dialog is application-modal, so setVisible(true) blocks the caller until the dialog is
      // hidden or disposed.
      dialog.setVisible(true);
 
    } else {
      // closeWindow cleared the page, so it is loaded again, with the state of the last showing
      // reset on the FX thread, after the cleared page's own load has been reported.
      Platform.runLater(() -> {
        updateWithLanguage = false;
        firstTimeTapped = false;
        closedByTappingInsideDialog = false;
        webView.getEngine().load(new File(SystemUtility.getInstance().getTmpResPath() + "onboarding/resources/index.html").toURI().toString());
      });
      dialog.setVisible(true);
    }
      
  }

  /**
   * Computes the wanted bounds of <code>frame</code> from the onboarding width stored in user preferences.
   */
  private void computeFrameBounds(JFrame frame) {
  	
  	int savedOnboardingWidth = UserPrefUtility.getSavedConfig().getOnboardingWidth();
    
    frame.setLocationByPlatform(false);
    Dimension screenSize = getToolkit().getScreenSize();
    Insets screenInsets = getToolkit().getScreenInsets(getGraphicsConfiguration());
    // Removes screen insets such as taskbars, leaving the usable area.
    screenSize.width -= screenInsets.left + screenInsets.right;
    screenSize.height -= screenInsets.top + screenInsets.bottom;

    // width is at most three quarters of the available width, height is two thirds of the width
    int onboardingMaxWidth = Math.min(screenSize.width * 3 / 4, Math.round(savedOnboardingWidth
        * SwingTools.getResolutionScale()));
    // Example: a 1920-pixel screen with no side insets and a saved width of 1000 at scale 1.0
    // gives min(1440, 1000) = 1000 wide and 1000 * 2 / 3 = 666 high, with integer division.
    int onboardingMaxHeight = onboardingMaxWidth * 2 / 3;
    frame.setSize(onboardingMaxWidth, onboardingMaxHeight);
  }


  /**
   * Callable from any thread. The windows are disposed on the Swing thread and the page is cleared
   * on the FX thread, with no order between the two.
   */
  public void closeWindow() {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
	dialog.dispose();
        frame.dispose();
      }
    });
    
    // Loading null empties the page, so the next displayView call must load index.html again.
    Platform.runLater(() -> webView.getEngine().load(null));
  }
}
