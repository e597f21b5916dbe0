/*
 * Shows a local HTML onboarding page in a JavaFX WebView inside a modal Swing dialog, and closes
 * it when the page marks itself finished or the user clicks its "skip-all" button. createView
 * builds an owner frame, a JFXPanel whose WebView is created and loaded on the JavaFX thread, and
 * the dialog. On the first successful load the page gets the language and OS, and 4000 ms later
 * its loader is hidden and polling starts. Polling and click handling run on the JavaFX thread,
 * while closeDialog disposes the windows on the Swing thread. Flags shared by these threads keep
 * each setup step to once per createView, and clearAll stops the schedulers and unloads the page.
 */
package com.sm.sweethome3d.onboarding.web;

import com.ralranor.sweethome3d.model.UserPreferences;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.base.SystemUtility;

import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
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
import javax.swing.WindowConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

public class WebOnboardingView extends JRootPane {
	private JFrame frame;
	/**
	 * Set when the "skip-all" button closes the dialog, so the focus-loss handler does not call
	 * closeDialog again.
	 */
	private boolean closedByTappingInsideDialog = false;
	private WebView webView;
    private ChangeListener< Worker.State > listenerWebView;
    
    private JDialog dialog;
    private JFXPanel jfxPanel;
    /**
     * Becomes true once click listeners are attached to the page's buttons, so the 1000 ms attach
     * task does that work only once.
     */
    private boolean listenerAttached = false;
    /**
     * Guards tryToAttachListenerToWebView so the polling tasks are scheduled only once per
     * createView.
     */
    private boolean timerAttached = false;
	/**
	 * Set when the load worker reports FAILED, and cleared when a loaded document's base URI does
	 * not start with "file".
	 */
	private boolean failedToLoadWebView = false;
    
    /**
     * Runs the 800 ms poll of the page's finish field until clearAll shuts it down.
     */
    ScheduledExecutorService doneScheduler;

    boolean reloadedForVideoError = false;
    /**
     * Runs the single delayed task that follows the first successful load, and is shut down by
     * clearAll.
     */
    ScheduledExecutorService reloadScheduler;
    
    private boolean updateWithLanguage = false;

	/**
	 * Builds a new frame, WebView and dialog on each call, and resets the per-view flags and
	 * schedulers first. With showRightNow true the call blocks until the modal dialog closes;
	 * otherwise showView displays it later.
	 */
	public void createView(UserPreferences prefs, boolean showRightNow) {
		LogUtilityProvider.getInstance().logOffline("WebOnboarding frame was null, creating new Frame");
		// The instance initializer of the anonymous frame installs this JRootPane as the frame's
		// root pane.
		this.frame = new JFrame() {{
			setRootPane( WebOnboardingView.this );
		}};
		this.frame.setTitle("");
		// Follows the default locale, so a right-to-left locale such as Arabic mirrors the layout.
		ComponentOrientation orientation = ComponentOrientation.getOrientation(Locale.getDefault());
		this.frame.applyComponentOrientation(orientation);
		listenerAttached = false;
        
		timerAttached = false;
		// The state of a previous view starts over too.
		updateWithLanguage = false;
		closedByTappingInsideDialog = false;
        doneScheduler = Executors.newSingleThreadScheduledExecutor();
        reloadScheduler = Executors.newSingleThreadScheduledExecutor();
        
        // Runs on the JavaFX thread for each state change of every load made by the engine.
        listenerWebView = new ChangeListener<Worker.State>() {
			@Override
			public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue) {
				// The flag keeps the language/OS push and the 4000 ms timer to the first
				// successful load of each createView. Later loads only log.
				if (newValue == Worker.State.SUCCEEDED && !updateWithLanguage) {
					//stage loaded
					updateWithLanguage = true;
					Platform.runLater(() -> {
						// Uses the JVM's user.language property, so for "fr" the page runs
						// window.updateLang('fr').
						webView.getEngine().executeScript("window.updateLang('"+System.getProperty("user.language")+"');");
						
						// "mac" on a Mac, "win" everywhere else.
						String os = "win";
						if (SystemUtility.getInstance().isMac()) {
							os = "mac";
						}
						webView.getEngine().executeScript("window.updateOS('"+os+"');");
					});
					
					// Fires once, 4000 ms after the first successful load, and hops back to the
					// JavaFX thread because the WebEngine may only be used there.
					reloadScheduler.schedule(new Runnable() {
						@Override
						public void run() {
			                Platform.runLater(() -> {
								webView.getEngine().executeScript("window.hideLoader();");
			                	tryToAttachListenerToWebView();
						    });
						}
				    }, 4000, TimeUnit.MILLISECONDS);
				}
				
				// A failure only sets the flag and is logged; the dialog stays open.
				if (newValue == Worker.State.FAILED) {
					LogUtilityProvider.getInstance().logOffline("Webonboarding FAILED TO LOAD!");
					failedToLoadWebView = true;
				}
				
				// Logs every state, such as SCHEDULED, RUNNING or SUCCEEDED, together with whether
				// the engine already has a document.
				LogUtilityProvider.getInstance().log("Webonboarding loading value -> "+newValue+" doc was there?"+(webView.getEngine().getDocument() != null));
			}
		};

        // Creating a JFXPanel starts the JavaFX runtime, which must be running before the
        // Platform.runLater calls below.
        jfxPanel = new JFXPanel();
        // Keeps the JavaFX runtime alive after its windows close, so later views can still post
        // work to it.
        Platform.setImplicitExit(false);
        // Runs asynchronously, so webView stays null until this task has run on the JavaFX thread.
        Platform.runLater(() -> {
        	webView = new WebView();
        	jfxPanel.setScene( new Scene(webView) );

        	StringBuilder urlBuilder = new StringBuilder("");
			if (SystemUtility.getInstance().isMac()) {
				urlBuilder.append("os=mac&");
			} else {
				urlBuilder.append("os=win&");
			}

			urlBuilder.append("lang="+prefs.getLanguage());

			try {
				// Loads index.html from the temporary resource directory as a file: URL; an
				// exception is printed and no page is loaded.
				webView.getEngine().load(new File(SystemUtility.getInstance().getTmpResPath()+"webonboarding/resources/index.html").toURI().toURL().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			webView.getEngine().getLoadWorker().stateProperty().addListener(listenerWebView);
			webView.setContextMenuEnabled(false);
        });
        
		this.frame.setState(Frame.NORMAL);

        // The dialog is owned by the frame and is APPLICATION_MODAL, so it blocks input to the
        // application's other windows while shown.
        this.dialog = new JDialog(this.frame);
        this.dialog.setModal(true);
        this.dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        this.dialog.setResizable(false);
		this.dialog.add(this.jfxPanel);
		// Covers the screen's maximum window bounds, which is the usable area without taskbars or
		// docks.
		this.dialog.setBounds(computeFrameBounds());
		// Losing focus while no longer visible means the dialog was closed from outside the page,
		// and closeDialog then disposes the owner frame too.
		this.dialog.addWindowFocusListener(new WindowFocusListener() {
			@Override
			public void windowLostFocus(WindowEvent arg0) {

				LogUtilityProvider.getInstance().logOffline("WebOnboarding Focus Lost");

				if (!dialog.isVisible()) {				
					LogUtilityProvider.getInstance().logOffline("WebOnboarding is no more visible");
					
					if (failedToLoadWebView) {
						
					}
					
					if (!closedByTappingInsideDialog) {
						closeDialog();
					}
				}
			}

			@Override
			public void windowGainedFocus(WindowEvent arg0) {
				LogUtilityProvider.getInstance().logOffline("Dialog Focus Gained");

			}
		});
		// For a modal dialog this call returns only after the dialog is hidden or disposed, so the
		// focus listener is added before it.
		if (showRightNow) {
			this.dialog.setVisible(true);			
		}
	}

	/**
	 * Called from the delayed task on the JavaFX thread, and the timerAttached guard stops
	 * repeated calls from scheduling duplicate tasks.
	 */
	private void tryToAttachListenerToWebView() {
		if (timerAttached) {
			return;
		}
		timerAttached = true;
		
		//every 800ms checks whether the page marked the onboarding as finished
		doneScheduler.scheduleAtFixedRate(() -> {
			Platform.runLater(() -> {
				// Closes only when the value is exactly the String "true", so "TRUE" or a
				// non-String result does not close.
				Object finished = webView.getEngine().executeScript("document.getElementById('finish').value");
				if (finished != null && finished instanceof String && ((String)finished).equals("true")) {
					closeDialog();
				}
        	});
		}, 0, 800, TimeUnit.MILLISECONDS);

		//uses a timer to attach the listeners:
		ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
		// Retries every 1000 ms until the engine has a document, then attaches the listeners once
		// and shuts itself down.
		scheduler.scheduleAtFixedRate(()-> {
			Platform.runLater(() -> {
				Document doc = webView.getEngine().getDocument();
            	if (doc != null && !listenerAttached) {
            		// A document whose base URI is not a file URI, such as an http page, clears
            		// the failure flag.
            		if (doc.getBaseURI() != null && !doc.getBaseURI().startsWith("file")) {
            			failedToLoadWebView = false;
    				}
            		listenerAttached = true;
            		// Shutdown stops further periodic runs, and the current run still goes on to
            		// attach the listeners.
            		scheduler.shutdown();

            		//Get all elements by Tag Name
            		NodeList elements = doc.getElementsByTagName("button");

            		//Add Event Listener to each Element
            		for (int i=0; i<elements.getLength(); i++) {
            			Element element = (Element) elements.item(i);

            			// Only buttons that have an id get a listener, because the handler decides
            			// what to do by that id.
            			if (!element.hasAttribute("id")) {
            				continue; //go on, has no listener
            			}

            			LogUtilityProvider.getInstance().logOffline("Adding listener to button -> "+element.toString());
            			((EventTarget) element).addEventListener("click",
                                new EventListener(){
                                    public void handleEvent(Event ev){
        	                        LogUtilityProvider.getInstance().logOffline("Tapped on button -> "+element.toString());

                                    	// Clicks on other buttons are only logged, and only
                                    	// "skip-all" closes the dialog.
                                    	if (element.getAttribute("id").equals("skip-all")) {
                    						closedByTappingInsideDialog = true;
        	                                closeDialog();
                                    	}
                                    }},
                                false);
                    }
            	} else {
            		LogUtilityProvider.getInstance().logOffline("Paywall has no html doc, cannot attach listeners...");
            	}
		    });
		}, 0, 1000, TimeUnit.MILLISECONDS);
	}

	private Rectangle computeFrameBounds() {
		return java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
	}

	/**
	 * Needs createView to have run first, because the dialog is created there; the bounds are
	 * applied again and the call blocks while the modal dialog is shown.
	 */
	public void showView() {
		this.dialog.setBounds(computeFrameBounds());
		this.dialog.setVisible(true);
	}
	
	/**
	 * Posted to the Swing event thread because callers run on the JavaFX thread. Disposing the
	 * dialog ends the blocking setVisible call in createView or showView.
	 */
	private void closeDialog() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				dialog.dispose();
				frame.dispose();
			}
		});
	}
	
	/**
	 * Shutdown lets a running task finish but stops further periodic runs. Loading null on the
	 * JavaFX thread empties the page, and the null checks allow calls before createView.
	 */
	public void clearAll() {
		if (doneScheduler != null) {
			doneScheduler.shutdown();
		}
		
		if (reloadScheduler != null) {
			reloadScheduler.shutdown();
		}
		
		Platform.runLater(()-> {
			if (webView != null) {
				webView.getEngine().load(null);
			}
	    });
	}		
}
