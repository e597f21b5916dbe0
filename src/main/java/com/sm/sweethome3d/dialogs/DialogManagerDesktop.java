/*
 * Shows the desktop dialogs through Swing: loading spinners, message boxes, splash windows,
 * onboarding views and the brand furniture dialog. Each message text is looked up in a resource
 * bundle named after DialogManager's package plus ".package", and the bundle is loaded again on
 * every call. Atomic fields hold state that other threads can query: whether onboarding or the
 * paywall is showing, whether an offline warning is pending, and when onboarding was last
 * dismissed. The offline warning takes two steps: willShowWarningOfflineDialog marks it pending,
 * and showOfflineWarningDialogIfNeeded shows it once and clears the mark. Download errors are
 * shown once per .zip name until modelDownloaded clears that name.
 */
package com.sm.sweethome3d.dialogs;

import com.ralranor.sweethome3d.SweetHome3D;
import com.ralranor.sweethome3d.model.CatalogPieceOfFurniture;
import com.ralranor.sweethome3d.model.UserPreferences;
import com.ralranor.sweethome3d.swing.PhotoPanel;
import com.ralranor.sweethome3d.swing.SwingTools;
import com.ralranor.sweethome3d.tools.OperatingSystem;
import com.ralranor.sweethome3d.viewcontroller.ContentManager;
import com.sm.sweethome3d.dialogs.base.DialogManagerInterface;
import com.sm.sweethome3d.furnituremanager.base.FurnitureManagerProvider;
import com.sm.sweethome3d.onboarding.OnBoardingMacosNativeView;
import com.sm.sweethome3d.onboarding.OnboardingView;
import com.sm.sweethome3d.onboarding.web.WebOnBoardingMacosNative;
import com.sm.sweethome3d.onboarding.web.WebOnboardingView;
import com.sm.sweethome3d.pro.base.ProUtility;
import com.sm.sweethome3d.review.desktop.MyCallbackInterface;
import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sm.sweethome3d.utils.UserTestPaywallWebview;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.base.SystemUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class DialogManagerDesktop implements DialogManagerInterface {

    private static DialogManager instance = null;
    /**
     * One loading view serves every showDialog call, so show and hide act on the same dialog.
     */
    private LoadingView loadingView = new LoadingView();
    private MessageView messageView = new MessageView();
    /**
     * Replaced when showWebOnboarding runs with create true; createWebOnboarding and the
     * non-create path use whichever instance is current.
     */
    private WebOnboardingView dialogOnboardingView = new WebOnboardingView();
    /**
     * Set from outside through showingSwiftOnboarding and showingSwiftPaywall; being atomic, reads
     * on other threads see the latest value.
     */
    private AtomicBoolean showingOnboarding = new AtomicBoolean(false);
    private AtomicBoolean showingPaywall = new AtomicBoolean(false);
    /**
     * True means an offline warning is pending and has not been shown yet.
     */
    private AtomicBoolean showingOfflineWarningDialog = new AtomicBoolean(false);
    /**
     * Only the window built by the latest show call is kept, and hiding disposes that one.
     */
    private JWindow splashScreenWindow;

    // models whose download failed, so the error is shown only once per model
    List<String> erroredModels = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Epoch milliseconds taken after an onboarding view's displayView returned; 0 means nothing is
     * recorded or the value was reset.
     */
    private AtomicLong onboardingDismissedTime = new AtomicLong(0);

    @Override
    public void showSplashScreenWithLoading(boolean show) {
        // Builds a borderless window with the splash image and a 35x35 spinner below it, and
        // centres it on screen.
        if (show) {
            ImageIcon image = SwingTools.getImageIcon(SweetHome3D.class.getResource("resources/splashScreen.jpg"));

            // Scale the splash image on older Java versions outside macOS
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            float scale = OperatingSystem.isMacOSX() || OperatingSystem.isJavaVersionGreaterOrEqual("1.9")
                    ? 1
                    : (float)Math.min(2, Math.max(1, Math.min(screenSize.getWidth() / 4 / image.getIconWidth(), 
                                                              screenSize.getHeight() / 4 / image.getIconHeight())));

            JLabel imageLabel = new JLabel(image);
            ImageIcon icon = new ImageIcon(new ImageIcon(PhotoPanel.class.getResource("resources/loadingSpinner.gif")).getImage().getScaledInstance(35, 35, Image.SCALE_DEFAULT));
            JLabel spinner = new JLabel(icon);
            spinner.setBorder(BorderFactory.createEmptyBorder(10,0,10,0));
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(imageLabel, BorderLayout.CENTER);
            panel.add(spinner, BorderLayout.SOUTH);
            panel.setOpaque(false);
            splashScreenWindow = new JWindow();
            splashScreenWindow.setContentPane(panel);
            // A fully transparent window background together with the non-opaque panel leaves only
            // the image and spinner visible.
            splashScreenWindow.setBackground(new Color(0, 0, 0, 0));
            splashScreenWindow.pack();
            splashScreenWindow.setLocationRelativeTo(null);
            splashScreenWindow.setVisible(true);
        } else {
            // There is nothing to dispose if show was never called.
            if (splashScreenWindow != null) {
                splashScreenWindow.dispose();
            }
        }
    }

    @Override
    public void showDialog(boolean show) {
        LogUtilityProvider.getInstance().logOffline("Changing loading dialog visibility: " + show);
        if (show) {
            // Offset 0 centres the spinner dialog exactly on screen.
            loadingView.displayView(0);
        } else {
            loadingView.hideView();
        }
    }

    @Override
    public void showDialog(boolean show, int verticalOffset) {
        LogUtilityProvider.getInstance().logOffline("Changing loading dialog visibility: " + show + " on vertical " + verticalOffset);
        if (show) {
            // The offset is added to the centred y position, so positive values move the dialog
            // down.
            loadingView.displayView(verticalOffset);
        } else {
            loadingView.hideView();
        }
    }

    @Override
    public void displayErrorOnRestore() {
        // Cutting the class name at its last dot gives the package, so the bundle base name
        // becomes "com.sm.sweethome3d.dialogs.package".
        String className = DialogManager.class.getName();
        String packageName = className.substring(0, className.lastIndexOf("."));
        ResourceBundle resource = ResourceBundle.getBundle(packageName + ".package");
        // The bundle is loaded on the caller's thread and the message is shown later on the event
        // thread, using the shared messageView. The other messages build a fresh MessageView and
        // show it on the calling thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                messageView.displayView(resource.getString("DialogManager.NO_PURCHASE_TO_RESTORE"));
            }
        });
    }

    @Override
    public void usingProStuffAsFreeUserIntoOpenedHouse() {
        String className = DialogManager.class.getName();
        String packageName = className.substring(0, className.lastIndexOf("."));
        ResourceBundle resource = ResourceBundle.getBundle(packageName + ".package");
        // MessageView.displayView does not return until the dialog closes, so this call blocks
        // until the user presses OK.
        new MessageView().displayView(resource.getString("DialogManager.WARNING_WILL_NOT_SEE_PRO_STUFF"));
    }

    @Override
    public int showSplashScreenWindowForProStuff(URL url) {
        // Shows the given image in a plain undecorated window sized to the image times the scale,
        // and returns the scaled height.
        final ImageIcon image = SwingTools.getImageIcon(url);
        // Scale the splash image on older Java versions outside macOS
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Example on Java before 1.9 outside macOS: a 2560x1440 screen and a 320x200 image give
        // 2560/4/320 = 2 and 1440/4/200 = 1.8. The smaller value is 1.8, and clamping to the range
        // 1 to 2 keeps it at 1.8.
        final float scale = OperatingSystem.isMacOSX() || OperatingSystem.isJavaVersionGreaterOrEqual("1.9")
                ? 1
                : (float)Math.min(2, Math.max(1, Math.min(screenSize.getWidth() / 4 / image.getIconWidth(),
                screenSize.getHeight() / 4 / image.getIconHeight())));
        // The window is owned by a new hidden Frame, and paint scales the graphics first so the
        // image fills the scaled size.
        final Window splashScreenWindow = new Window(new Frame()) {
            @Override
            public void paint(Graphics g) {
                ((Graphics2D)g).scale(scale, scale);
                image.paintIcon(this, g, 0, 0);
            }
        };
        int height = (int)(image.getIconHeight() * scale);
        splashScreenWindow.setSize((int)(image.getIconWidth() * scale), height);
        splashScreenWindow.setLocationRelativeTo(null);
        splashScreenWindow.setVisible(true);
        // A background thread polls the window, while each check and dispose runs on the event
        // thread.
        ExecutorService splashExecutor = Executors.newSingleThreadExecutor();
        splashExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 500 ms first, then checks every 200 ms while the window stays visible.
                    Thread.sleep(500);
                    while (splashScreenWindow.isVisible()) {
                        EventQueue.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Closes once ProUtility reports its first initialisation; if
                                    // that call throws, the fallback below closes the window as
                                    // soon as any frame is showing.
                                    if (ProUtility.getInstance().wasInitForFirstTime()) {
                                        splashScreenWindow.dispose();
                                    }
                                } catch (Exception ex) {
                                    // Hide splash screen once any application frame is shown
                                    Frame [] frames = Frame.getFrames();
                                    for (Frame frame : frames) {
                                        if (frame.isShowing()) {
                                            splashScreenWindow.dispose();
                                            break;
                                        }
                                    }
                                }
                            }
                        });
                        // Dispose is only queued, so isVisible can still be true on the next round
                        // and another check gets queued.
                        Thread.sleep(200);
                    }
                } catch (InterruptedException ex) {
                    EventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            //Thread interrupted: Hide splash screen
                            splashScreenWindow.dispose();
                        }
                    });
                }
            }
        });
        // Its thread ends once the task is over.
        splashExecutor.shutdown();
        // Scaled height, e.g. a 200 px image at scale 1.8 gives 360.
        return height;
    }

    @Override
    public void cannotShowPaywallDueToMissingProducts() {
        String className = DialogManager.class.getName();
        String packageName = className.substring(0, className.lastIndexOf("."));
        ResourceBundle resource = ResourceBundle.getBundle(packageName + ".package");
        new MessageView().displayView(resource.getString("DialogManager.CANNOT_SHOW_PAYWALL_CAUSE_NO_PRODUCTS"));
    }

    @Override
    public void cannotSaveEmptyPrintOptions() {
        String className = DialogManager.class.getName();
        String packageName = className.substring(0, className.lastIndexOf("."));
        ResourceBundle resource = ResourceBundle.getBundle(packageName + ".package");
        new MessageView().displayView(resource.getString("DialogManager.PLEASE_SELECT_AT_LEAST_ONE_OPTION"));
    }

    @Override
    public void showWebOnboarding(UserPreferences preferences, boolean create) {
        // Uses the native macOS onboarding when the user test group is not JAVA and the Swift
        // bridge supports this Mac. Otherwise only Windows and Arm Macs get the Swing web view,
        // and other systems show nothing.
        if (UserPrefUtility.getUserTestingPaywallWebView() != UserTestPaywallWebview.JAVA &&
                SystemUtility.getInstance().macSupportedBySwiftBridge()) {
            new WebOnBoardingMacosNative().displayView();
        } else if (SystemUtility.getInstance().isWindows() || SystemUtility.getInstance().macOsCpuIsArm()) {
            // With create true a new view replaces the field and is built with true; with false,
            // the view prepared earlier by createWebOnboarding is shown.
            if (create) {
                this.dialogOnboardingView = new WebOnboardingView();
                this.dialogOnboardingView.createView(preferences, true);
            } else {
                this.dialogOnboardingView.showView();
            }
        }
    }

    @Override
    public void createWebOnboarding(UserPreferences preferences) {
        // Prepares the current view with false as its second argument; a later showWebOnboarding
        // call with create false shows it.
        this.dialogOnboardingView.createView(preferences, false);
    }

    @Override
    public void showOnboarding() {
        // Chooses a platform the same way as showWebOnboarding, but Windows runs the Swing view on
        // a scheduler thread while Arm Macs run it on the caller's thread.
        if (UserPrefUtility.getUserTestingPaywallWebView() != UserTestPaywallWebview.JAVA &&
                SystemUtility.getInstance().macSupportedBySwiftBridge()) {
            new OnBoardingMacosNativeView().displayView();
        } else if (SystemUtility.getInstance().isWindows()) {
            final ScheduledExecutorService scheduleOnboarding = Executors.newSingleThreadScheduledExecutor();
            // The first run comes after 200 ms, and the task shuts down its own scheduler, so the
            // 10 s repeat never fires and the task runs once.
            scheduleOnboarding.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    scheduleOnboarding.shutdown();
                    // The showing flag is set only while displayView runs, and the dismissal time
                    // is taken after it returns.
                    DialogManager.getInstance().showingSwiftOnboarding(true);
                    new OnboardingView().displayView();
                    DialogManager.getInstance().showingSwiftOnboarding(false);
                    onboardingDismissedTime.set(new Date().getTime());
                }
            }, 200, 10 * 1000, TimeUnit.MILLISECONDS);


        } else if (SystemUtility.getInstance().macOsCpuIsArm()) {
            // The showing flag is not changed on this path; only the dismissal time is recorded
            // after displayView returns.
            new OnboardingView().displayView();
            onboardingDismissedTime.set(new Date().getTime());
        }
    }

    @Override
    public void resetOnBoardingDismissedTime() {
        // With 0 stored, getOnboardingDismissTime reports that no dismissal is recorded.
        onboardingDismissedTime.set(0);
    }

    @Override
    public void showingSwiftOnboarding(boolean showing) {
        LogUtilityProvider.getInstance().logOffline("Setting swift onboarding " + showing);
        showingOnboarding.set(showing);
    }

    @Override
    public void showingSwiftPaywall(boolean showing) {
        LogUtilityProvider.getInstance().logOffline("Setting swift paywall " + showing);
        showingPaywall.set(showing);
    }

    @Override
    public boolean isShowingOnboarding() {
        return showingOnboarding.get();
    }

    @Override
    public boolean isShowingPaywall() {
        return showingPaywall.get();
    }

    @Override
    public void willShowWarningOfflineDialog() {
        // Calling again while a warning is pending changes nothing, so the warning is still shown
        // once.
        if (!showingOfflineWarningDialog.get()) {
            showingOfflineWarningDialog.set(true);
        }
    }

    @Override
    public void showOfflineWarningDialogIfNeeded() {
        if (showingOfflineWarningDialog.get()) {
            // The mark is cleared before the blocking message appears, so a warning requested
            // while it is open shows on the next call.
            showingOfflineWarningDialog.set(false);
            String className = DialogManager.class.getName();
            String packageName = className.substring(0, className.lastIndexOf("."));
            ResourceBundle resource = ResourceBundle.getBundle(packageName + ".package");
            new MessageView().displayView(resource.getString("DialogManager.OFFLINE_SESSION_PLEASE_CONNECT"));
        }
    }

    @Override
    public void showModelDownloadError(String modelName) {

        // folders should not show an error
        if (!modelName.endsWith(".zip")) {
            // Only names ending in ".zip" count: "chair.zip" goes on, while "chairs" returns here.
            return;
        }

        // make sure that the model hasn't had an error before, checked and added under the list's
        // lock so that two threads cannot both add it
        synchronized (erroredModels) {
            for (String model : erroredModels) {
                if (model.equals(modelName)) {
                    return;
                }
            }
            erroredModels.add(modelName);
        }

        // The message is shown after the lock is released, so the blocking dialog does not hold
        // the list's lock.
        String className = DialogManager.class.getName();
        String packageName = className.substring(0, className.lastIndexOf("."));
        ResourceBundle resource = ResourceBundle.getBundle(packageName + ".package");
        new MessageView().displayView(resource.getString("DialogManager.MODEL_DOWNLOAD_ERROR"));
    }

    @Override
    public void modelDownloaded(String modelName) {
        // folders should not show an error
        if (!modelName.endsWith(".zip")) {
            return;
        }
        
        // remove all references to this modelName from erroredModels
        erroredModels.removeIf(model -> model.equals(modelName));
    }

    @Override
    public void showBrandFurnitureDialog(MyCallbackInterface callback, ContentManager contentManager, String furnitureId, boolean homeOpen) {
        // A null id, or an id with no catalog piece, only logs and shows nothing.
        if (furnitureId == null) {
            LogUtilityProvider.getInstance().logOffline("Not showing brand dialog, id is null...");
            return;
        }
        CatalogPieceOfFurniture piece = FurnitureManagerProvider.getInstance().getFurnitureFromId(furnitureId);
        if (piece == null) {
            LogUtilityProvider.getInstance().logOffline("Did not find furniture for brand dialog!");
            return;
        }
        new BrandFurnitureDialog().displayView(callback, contentManager, piece, homeOpen);
    }

    @Override
    public long getOnboardingDismissTime() {
        return onboardingDismissedTime.get();
    }
}
