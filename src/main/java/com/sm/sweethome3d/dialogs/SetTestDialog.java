/*
 * Builds a developer test window where a tester overrides monetization, paywall and pro-status
 * settings kept in preferences and watches analytics events live. displayView builds two columns.
 * The left column holds either per-feature B2B limit editors or feature-blocking checkboxes. The
 * right column holds combo boxes, checkboxes and buttons whose listeners write each choice
 * straight to preferences or to the in-memory remote config. Several controls apply only after
 * restart, so they carry a close button that hides the dialog and exits the process. displayView
 * must run before hideView or any button handler, since they use the dialog it creates, and a
 * single-thread scheduler it starts refreshes the analytics label until the dialog loses focus
 * while hidden.
 */
package com.sm.sweethome3d.dialogs;

import com.ralranor.sweethome3d.tools.OperatingSystem;
import com.sm.sweethome3d.SH3DBridge.SH3DBridge;
import com.sm.sweethome3d.SH3DBridge.SwiftBridgeLoader;
import com.sm.sweethome3d.analytics.base.AnalyticsManager;
import com.sm.sweethome3d.paywall.PaywallMacosNative;
import com.sm.sweethome3d.paywall.PaywallView;
import com.sm.sweethome3d.pro.base.ProUtility;
import com.sm.sweethome3d.pro.base.StoreOperationData;
import com.sm.sweethome3d.pro.desktop.ProUtilityDesktop;
import com.sm.sweethome3d.pro.features.ProFeaturesChecker;
import com.sm.sweethome3d.pro.features.models.ProFeatureBlocking;
import com.sm.sweethome3d.pro.manager.ProManagerWindows;
import com.sm.sweethome3d.remoteconfig.models.RemoteConfig;
import com.sm.sweethome3d.remoteconfig.monetization.B2BFeature;
import com.sm.sweethome3d.remoteconfig.monetization.B2BLimits;
import com.sm.sweethome3d.remoteconfig.monetization.desktop.ProMonetizationOption;
import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sm.sweethome3d.utils.UserTestPaywallWebview;
import com.sm.sweethome3d.utils.UserTestStatus;
import com.sm.sweethome3d.utils.base.CompleterCallback;
import com.sm.sweethome3d.utils.base.LogUtilityProvider;
import com.sm.sweethome3d.utils.base.SystemUtility;
import com.sm.sweethome3d.utils.base.TestContants;
import com.sm.sweethome3d.utils.desktop.StripeUtils;
import com.sm.sweethome3d.utils.desktop.SystemUtilityDesktop;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Extends JRootPane so the frame built in displayView can adopt this instance as its root pane;
 * this component's toolkit and graphics configuration then size that frame.
 */
public class SetTestDialog extends JRootPane {
    /**
     * Created in displayView to poll the last analytics event; shut down by the dialog's focus
     * listener once the dialog is no longer visible.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Used for sizing and as the dialog's owner; the dialog copies its width and height.
     */
    private JFrame frame;
    /**
     * Set by displayView; hideView and the Reset Counters handler dereference it, so both need
     * displayView to have run first.
     */
    private JDialog dialog;

    public void displayView(){
        // The instance initializer installs this root pane into the new frame, which ties the
        // toolkit and screen queries in computeFrameBounds to that frame.
        frame = new JFrame() { {setRootPane(SetTestDialog.this); } };
        frame.setTitle("Set tests");
        frame.applyComponentOrientation(ComponentOrientation.getOrientation(Locale.getDefault()));
        computeFrameBounds(frame);

        // Closing the frame does nothing here; the window the tester works with is the dialog
        // built below, which disposes itself on close.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.setState(Frame.NORMAL);

        JPanel panel = new JPanel();
        // In B2B mode each B2B feature gets an editable limit row; otherwise this column becomes a
        // list of blocking-feature checkboxes.
        if (ProFeaturesChecker.isB2BActiveOption()){
            List<B2BFeature> features = Arrays.asList(B2BFeature.values());
            for (B2BFeature feature : features){
                // Each row's fields start from the limits the current remote config holds for that
                // feature.
                B2BLimits featureWiseLimit = ProFeaturesChecker.getRemoteConfig().professionalConfig.getForFeature(feature);
                JPanel fpane = createItemForB2Btesting(featureWiseLimit, feature);
                panel.add(fpane);
            }

            JButton resetCounters = new JButton("Reset Counters (close setTest)");
            resetCounters.setForeground(Color.ORANGE);
            resetCounters.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Same preferences node and '<FEATURE>_counter' key that
                    // createItemForB2Btesting reads for each row title, so zeroing them here
                    // resets the shown counts.
                    Preferences prefs = Preferences.userNodeForPackage(ProFeaturesChecker.class);
                    for (B2BFeature feature : B2BFeature.values()) {
                        prefs.putInt(feature.name() + "_counter", 0);
                    }
                    ((ProUtilityDesktop) ProUtility.getInstance()).refreshTestingProStatus();
                    // Row titles are built once, so the dialog is disposed rather than refreshed;
                    // reopening it shows the zeroed counts.
                    dialog.dispose();
                }
            });
            panel.add(resetCounters);
        }else {
            ArrayList<ProFeatureBlocking> blockingFeatures = new ArrayList<>(Arrays.asList(ProFeatureBlocking.values()));
            // These two features get no checkbox; each remove drops that constant from the copied
            // list.
            blockingFeatures.remove(ProFeatureBlocking.ADD_FURNITURE);
            blockingFeatures.remove(ProFeatureBlocking.CHOOSE_TEXTURE);
            // One grid row per remaining feature, so the row count is taken after the removals.
            panel.setLayout(new GridLayout(blockingFeatures.size(), 1, 4,4));
            for (final ProFeatureBlocking featureBlocking : blockingFeatures) {
                // Each checkbox starts from the stored blocked flag and writes the new flag back
                // on every click.
                boolean isAlreadyBlocked = ProFeaturesChecker.checkFeatureBlockedInPrefs(featureBlocking);
                JCheckBox checkBox = new JCheckBox(featureBlocking.name(), isAlreadyBlocked);
                checkBox.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent actionEvent) {
                        // Get the reference to the JCheckBox that triggered the event
                        JCheckBox source = (JCheckBox) actionEvent.getSource();
                        ProFeaturesChecker.saveFeatureBlockedInPrefs(featureBlocking, source.isSelected());
                    }
                });
                panel.add(checkBox);
            }
        }

        JPanel panelRight = new JPanel();
        panelRight.setLayout(new BoxLayout(panelRight, BoxLayout.Y_AXIS));

        // Each combo below is filled from the type names of the matching option in the saved
        // config; createComboBoxForOption adds the stored choice when that list lacks it.
        List<String> limit_options = UserPrefUtility.getSavedConfig().monetizationModel.limitOption.getTypesListNames();
        panelRight.add(createComboBoxForOption(limit_options, ProMonetizationOption.LIMIT_MODE, null, false));

        List<String> tutorial_options = UserPrefUtility.getSavedConfig().monetizationModel.tutorialOption.getTypesListNames();
        panelRight.add(createComboBoxForOption(tutorial_options, ProMonetizationOption.TUTORIAL_OPTION, null, false));

        List<String> onboarding_options = UserPrefUtility.getSavedConfig().monetizationModel.onboardingImgs.getTypesListNames();
        panelRight.add(createComboBoxForOption(onboarding_options, ProMonetizationOption.ONBOARDING_IMGS, null, false));

        // These paywall and Stripe overrides are offered only on their own platform, and each
        // carries the restart hint and close button.
        if (OperatingSystem.isWindows()){
            List<String> windowsPaywall_options = UserPrefUtility.getSavedConfig().monetizationModel.windowsPaywallOption.getTypesListNames();
            panelRight.add(createComboBoxForOption(windowsPaywall_options, ProMonetizationOption.WINDOWS_PAYWALL, "Click -CLOSE SH3D- to apply", true));
            List<String> windowsPaywallModes = UserPrefUtility.getSavedConfig().monetizationModel.windowsPaywallMode.getTypesListNames();
            panelRight.add(createComboBoxForOption(windowsPaywallModes, ProMonetizationOption.WINDOWS_PAYWALL_MODE, "Click -CLOSE SH3D- to apply", true));

            // Toggling stores a boolean under the free-trial testing key.
            panelRight.add(createCheckBoxForTestingPrefs(TestContants.FREE_TRIAL_TESTING_KEY, "Always show FT",
                    StripeUtils.TESTING_FREE_TRIAL, "Click -CLOSE SH3D- to apply", true));

            // The Stripe paywall choice and the Stripe testing flag sit together; both carry the
            // same restart hint.
            List<String> stripe_options = UserPrefUtility.getSavedConfig().monetizationModel.stripePaywallOption.getTypesListNames();
            panelRight.add(createComboBoxForOption(stripe_options, ProMonetizationOption.STRIPE_PAYWALL, "Click -CLOSE SH3D- to apply", true));

            panelRight.add(createCheckBoxForTestingPrefs(TestContants.STRIPE_TESTING_KEY, "**To test Stripe**",
                    StripeUtils.TESTING_STRIPE, "Click -CLOSE SH3D- to apply", true));
        }else if (OperatingSystem.isMacOSX()){
            List<String> macOSPaywall_options = UserPrefUtility.getSavedConfig().monetizationModel.macOSPaywallOption.getTypesListNames();
            panelRight.add(createComboBoxForOption(macOSPaywall_options, ProMonetizationOption.MACOS_PAYWALL, "Click -CLOSE SH3D- to apply", true));
        }

        List<String> new_ui_options = UserPrefUtility.getSavedConfig().monetizationModel.newUiOption.getTypesListNames();
        // The hint refers to the extra NOT_FOUND_OPTION_VALUE entry that createComboBoxForOption
        // inserts for this option only.
        panelRight.add(createComboBoxForOption(new_ui_options, ProMonetizationOption.NEW_UI_MODE, "Old user has -NOT_FOUND_OPTION_VALUE-", false));
        panelRight.add(createProStatusComboBox());

        JButton openPaywallButton = new JButton("OPEN PAYWALL");
        openPaywallButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // useInAppDialog selects the Swift bridge path; otherwise a Java paywall view is
                // chosen by the stored WebView test setting.
                if (ProUtility.getInstance().useInAppDialog(true)){
                    LogUtilityProvider.getInstance().logOffline("Path for swiftbridge-> "+ SH3DBridge.getDylibPath());
                    // The bridge's bundle URL is set to the dylib path on every click, before
                    // anything is presented.
                    SwiftBridgeLoader.getInstance().libraryBridge.setBundleURL(SH3DBridge.getDylibPath());
                    String iconString = "control";
                    // The icon name comes from substring checks on the stored MACOS_PAYWALL
                    // choice; they run in order and the first match wins, so
                    // 'test_timeline_yearly' gives 'timeline', and a value matching none keeps
                    // 'control'.
                    String ab_test_mode = ProFeaturesChecker.checkLimitBlockedInPrefs(ProMonetizationOption.MACOS_PAYWALL);
                    if (ab_test_mode.contains("homeplanner")){
                        iconString = "homeplanner";
                    }else if (ab_test_mode.contains("planner5d")){
                        iconString = "planner5d";
                    }else if (ab_test_mode.contains("timeline_continue")){
                        iconString = "timelineContinue";
                    }else if (ab_test_mode.contains("timeline_yearly")){
                        iconString = "timeline";
                    }
                    // The upgrade flag comes from the live pro status, so changing Pro Status in
                    // this dialog changes what the bridge receives.
                    SwiftBridgeLoader.getInstance().libraryBridge.presentPaywall(
                            UserPrefUtility.shouldShowOnboarding(), iconString, "UNK",
                            ProUtility.getInstance().userIsPro().canUpgrade(), true);

                    LogUtilityProvider.getInstance().log("User active product->"+
                            SwiftBridgeLoader.getInstance().libraryBridge.getActiveSubscription());
                } else {
                    // Only the SWIFT choice opens the native paywall view; any other stored value
                    // falls back to PaywallView.
                    if (UserPrefUtility.getUserTestingPaywallWebView() == UserTestPaywallWebview.SWIFT) {
                        new PaywallMacosNative().displayView(null);
                    }else {
                        new PaywallView().displayView(null);
                    }
                }
            }
        });

        JButton openOnboardingButton = new JButton("OPEN ONBOARDING");
        openOnboardingButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Same split as the paywall button, but useInAppDialog is asked with false, and
                // the fallback goes through DialogManager.
                if (ProUtility.getInstance().useInAppDialog(false)){
                    LogUtilityProvider.getInstance().logOffline("Path for swiftbridge-> "+ SH3DBridge.getDylibPath());
                    SwiftBridgeLoader.getInstance().libraryBridge.setBundleURL(SH3DBridge.getDylibPath());
                    SwiftBridgeLoader.getInstance().libraryBridge.presentOnboarding();
                } else {
                    DialogManager.getInstance().showOnboarding();
                }

            }
        });

        // Feeds the choice read by the paywall button's fallback branch; offered on Mac only.
        if (SystemUtility.getInstance().isMac()){
            panelRight.add(createPaywallWebviewComboBox());
        }

        JPanel panelOP = new JPanel();
        panelOP.setLayout(new BoxLayout(panelOP, BoxLayout.X_AXIS));
        panelOP.add(openPaywallButton);
        panelOP.add(openOnboardingButton);
        panelRight.add(panelOP);

        JLabel labelA = new JLabel("-----------------");
        labelA.setBorder(new EmptyBorder(40, 10, 10, 10));
        panelRight.add(labelA);

        // Clears user preferences and, where the Swift bridge is supported, the bridge's own state
        // as well; unlike the red button, the app keeps running.
        JButton resetPrefs = new JButton("Reset Prefs");
        resetPrefs.setForeground(Color.ORANGE);
        resetPrefs.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                UserPrefUtility.resetPrefs();
                if (SystemUtility.getInstance().macSupportedBySwiftBridge()){
                    SwiftBridgeLoader.getInstance().libraryBridge.reset();
                }
            }
        });
        JButton resetPrefsB = new JButton("Reset Tests (Will Close SH3D)");
        resetPrefsB.setForeground(Color.RED);
        resetPrefsB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clears the feature-checker preferences, hides the dialog, then exits the
                // process.
                ProFeaturesChecker.resetPrefs();
                hideView();
                System.exit(0);
            }
        });
        JPanel panelRS = new JPanel();
        panelRS.setLayout(new BoxLayout(panelRS, BoxLayout.X_AXIS));
        panelRS.add(resetPrefs);
        panelRS.add(resetPrefsB);
        panelRight.add(panelRS);

        // This check goes through SystemUtility, and the cast requires that singleton to be
        // SystemUtilityDesktop; the earlier platform block asks OperatingSystem directly.
        if (((SystemUtilityDesktop)SystemUtility.getInstance()).isWindows()) {
            JLabel labelR = new JLabel("-----------------");
            labelR.setBorder(new EmptyBorder(40, 10, 10, 10));
            panelRight.add(labelR);

            JButton windowPurchaseId = new JButton("Get windows purchaseId/collectionId");
            windowPurchaseId.setForeground(Color.BLUE);
            // Asks the Windows store manager for purchase and collection ids; the casts require
            // the desktop ProUtility with a Windows store manager, and the two callbacks only log.
            windowPurchaseId.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ((ProManagerWindows) ((ProUtilityDesktop)ProUtility.getInstance()).getStoreManager()).launchPurchaseIdStatus(
                            StoreOperationData.purchaseProduct(null, new CompleterCallback() {
                                @Override
                                public void onComplete(String uid) {
                                    LogUtilityProvider.getInstance().logOffline("done launchPurchase");
                                }
                            }, new CompleterCallback() {
                                @Override
                                public void onComplete(String uid) {
                                    LogUtilityProvider.getInstance().logOffline("stoploading called launchPurchase");
                                }
                            }));
                }
            });

            panelRight.add(windowPurchaseId);
        }



        // Shown as a plain label so a tester can read the support user id.
        String userid = AnalyticsManager.getInstance().getUserIdForSupport();

        //UserIdLabel
        Label labelUserID = new Label(userid);
        labelUserID.setFont(new Font("Serif", Font.PLAIN, 12));
        panelRight.add(labelUserID);
        //Analytics Label
        Label labelEvent = new Label("--");
        labelEvent.setFont(new Font("Serif", Font.PLAIN, 12));
        panelRight.add(labelEvent);
        // One scheduler thread overwrites the event label every 100 ms, starting at once, with the
        // multiline text of the latest analytics event.
        scheduler = Executors.newScheduledThreadPool(1);
        scheduler.scheduleAtFixedRate(() -> {
            labelEvent.setText(AnalyticsManager.getInstance().getLastEvent().getMultilineString());
        }, 0, 100, TimeUnit.MILLISECONDS);

        JPanel panelMain = new JPanel();
        panelMain.setBorder(new EmptyBorder(30, 30, 30, 30));
        // One row with two equal columns: the feature panel on the left and the option controls on
        // the right.
        panelMain.setLayout(new GridLayout(1, 2, 4,4));
        panelMain.add(panel);
        panelMain.add(panelRight);


        dialog = new JDialog(frame);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Modeless, so other windows stay usable while tests are set and the paywall or onboarding
        // is opened from here.
        dialog.setModalityType(Dialog.ModalityType.MODELESS);
        // Takes its size from the frame that computeFrameBounds sized.
        dialog.setSize(frame.getWidth(), frame.getHeight());
        dialog.add(panelMain);
        dialog.setVisible(true);

        dialog.addWindowFocusListener(new WindowFocusListener() {
            @Override
            public void windowLostFocus(WindowEvent e) {
                LogUtilityProvider.getInstance().logOffline("Paywall Focus Lost");
                // Losing focus alone keeps polling. Only when focus is lost and the dialog is no
                // longer visible, after closing or hideView, is the scheduler stopped, so
                // switching to another window keeps the label live.
                if (!dialog.isVisible()){
                    LogUtilityProvider.getInstance().logOffline("Paywall is no more visible");
                    if (scheduler!=null) {
                        scheduler.shutdown();
                    }
                }
            }

            @Override
            public void windowGainedFocus(WindowEvent e) {
                LogUtilityProvider.getInstance().logOffline("Dialog Focus Gained");
            }
        });
    }

    /**
     * Builds a row with a description label, a checkbox named after the testing key and set from
     * its stored boolean, an optional red hint and an optional close button; each click saves the
     * new state at once.
     */
    private Component createCheckBoxForTestingPrefs(String testingPref,
                                                    String testingPrefDescription,
                                                    boolean def_value,
                                                    String message,
                                                    boolean showCloseButton){
        JPanel panel = new JPanel();
        JLabel label = new JLabel(testingPrefDescription);
        panel.add(label);
        boolean savedValue = UserPrefUtility.getTestingBooleanValue(testingPref);
        JCheckBox jCheckBox = new JCheckBox(testingPref, savedValue);
        jCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Get the reference to the JCheckBox that triggered the event
                JCheckBox source = (JCheckBox) actionEvent.getSource();
                UserPrefUtility.saveTestingBooleanInPrefs(testingPref, source.isSelected());
            }
        });
        panel.add(jCheckBox);
        if (message != null) {
            JLabel messageLabel = new JLabel(message);
            messageLabel.setForeground(Color.red);
            panel.add(messageLabel);
        }
        if (showCloseButton){
            JButton closeButton = new JButton("CLOSE SH3D");
            closeButton.setForeground(Color.red);
            closeButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    // Hides the dialog and exits the JVM, matching the red hint that the change
                    // applies after closing.
                    hideView();
                    System.exit(0);
                }
            });
            panel.add(closeButton);
        }
        return panel;
    }

    /**
     * Lists every UserTestStatus name; a selection change saves that name and asks the desktop
     * ProUtility to refresh its testing pro status.
     */
    private Component createProStatusComboBox(){
        ArrayList<String> options = new ArrayList<>();
        UserTestStatus[] values = UserTestStatus.values();
        for (UserTestStatus status : values){
            options.add(status.name());
        }
        JPanel panel = new JPanel();
        JLabel label = new JLabel("Pro Status");
        panel.add(label);
        JComboBox<Object> comboBox = new JComboBox<>(options.toArray());
        comboBox.setSelectedItem(UserPrefUtility.getUserTestingProStatus());
        // Swing calls this for the deselected item and then for the selected one, so each change
        // saves and refreshes twice, ending with the new selection.
        comboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Called whenever the combo box selection changes
                UserPrefUtility.saveUserTestingProStatus(e.getItem().toString());
                ((ProUtilityDesktop) ProUtility.getInstance()).refreshTestingProStatus();
            }
        });
        panel.add(comboBox); // Add the combo box to the panel
        return panel;
    }

    /**
     * Same pattern as the Pro Status combo, for the UserTestPaywallWebview choice read by the
     * paywall button.
     */
    private Component createPaywallWebviewComboBox(){
        ArrayList<String> options = new ArrayList<>();
        UserTestPaywallWebview[] values = UserTestPaywallWebview.values();
        for (UserTestPaywallWebview status : values){
            options.add(status.name());
        }
        JPanel panel = new JPanel();
        JLabel label = new JLabel("WebView");
        panel.add(label);
        JComboBox<Object> comboBox = new JComboBox<>(options.toArray());
        // The saved value is selected before the listener is added, so opening the dialog does
        // not write it back.
        comboBox.setSelectedItem(UserPrefUtility.getUserTestingPaywallWebView().name());
        comboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Called whenever the combo box selection changes
                UserPrefUtility.saveUserTestingPaywall(e.getItem().toString());
                ((ProUtilityDesktop) ProUtility.getInstance()).refreshTestingProStatus();
            }
        });
        panel.add(comboBox); // Add the combo box to the panel
        return panel;
    }

    /**
     * Builds a labelled combo for one monetization option and saves each change through
     * saveMonetizationOptionInPrefs. The stored value goes first when the given list lacks it, so
     * it stays selectable; for NEW_UI_MODE a NOT_FOUND_OPTION_VALUE entry goes in front. Example:
     * options [a, b] with stored c give [c, a, b], and for NEW_UI_MODE [NOT_FOUND_OPTION_VALUE, c,
     * a, b].
     */
    private Component createComboBoxForOption(List<String> options,
                                              ProMonetizationOption monetizationOption,
                                              String message,
                                              boolean showCloseButton){
        // Copied so the inserts below never modify the caller's list.
        ArrayList<String> str_opts = new ArrayList<>(options);
        String option = ProFeaturesChecker.checkLimitBlockedInPrefs(monetizationOption);
        if (!str_opts.contains(option)) {
            // Add new item to the beginning of the array
            str_opts.add(0, option);
        }
        if (monetizationOption == ProMonetizationOption.NEW_UI_MODE){
            // Checks index 0 only, so a stored NOT_FOUND_OPTION_VALUE that was just prepended is
            // not added a second time.
            if (!str_opts.get(0).equals("NOT_FOUND_OPTION_VALUE")){
                //insert NOT_FOUND_OPTION_VALUE, a value which will make a first time user old user also
                str_opts.add(0, "NOT_FOUND_OPTION_VALUE");
            }
        }

        JComboBox<Object> comboBox = new JComboBox<>(str_opts.toArray());
        // The steps above ensure the stored value is in the list.
        comboBox.setSelectedItem(option); // Select the saved value
        comboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Called whenever the combo box selection changes
                ProFeaturesChecker.saveMonetizationOptionInPrefs(monetizationOption, e.getItem().toString());
            }
        });

        JPanel panel = new JPanel();
        JLabel label = new JLabel(monetizationOption.name());
        panel.add(label);

        if (message != null) {
            JLabel messageLabel = new JLabel(message);
            messageLabel.setForeground(Color.red);
            panel.add(messageLabel);
        }

        panel.add(comboBox); // Add the combo box to the panel
        if (showCloseButton){
            JButton closeButton = new JButton("CLOSE SH3D");
            closeButton.setForeground(Color.red);
            closeButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    hideView();
                    System.exit(0);
                }
            });
            panel.add(closeButton);
        }
        return panel;
    }
    /**
     * Hides the dialog on the event dispatch thread without disposing it; it needs the dialog set
     * by displayView. Once hidden, the next focus loss lets the focus listener stop the scheduler.
     */
    public void hideView(){
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                dialog.setVisible(false);
            }
        });
    }

    /**
     * Width is 80% of the screen width left after insets, and height is 65% of that width, not of
     * the screen height. Example: a 1920-pixel-wide screen with no side insets gives 1536 by 998,
     * the fraction truncated.
     */
    private void computeFrameBounds(JFrame frame) {
        frame.setLocationByPlatform(true);
        Dimension screenSize = getToolkit().getScreenSize();
        Insets screenInsets = getToolkit().getScreenInsets(getGraphicsConfiguration());
        screenSize.width -= screenInsets.left + screenInsets.right;
        screenSize.height -= screenInsets.top + screenInsets.bottom;
        int w = (int) (0.80 * screenSize.width);
        frame.setSize(w, (int) (w * 0.65));
    }

    /**
     * Builds one row: a bold title with the feature name and its stored counter, then labelled
     * fields for the required level and three level counts. Each edit parses the field text,
     * writes it into the matching B2BLimits of the remote config, then passes the whole config to
     * updateRemoteConfigForTests.
     */
    private JPanel createItemForB2Btesting(B2BLimits featureWiseLimit, B2BFeature feature){
        JPanel itemPanel = new JPanel();
        itemPanel.setLayout(new BorderLayout(5, 5));
        itemPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        Preferences prefs = Preferences.userNodeForPackage(ProFeaturesChecker.class);
        // Node and counter key match those zeroed by the Reset Counters button; a missing key
        // shows 0.
        String name = feature.name() +
                " -> "+ prefs.getInt(feature.name()+"_counter", 0);
        JLabel title = new JLabel(name);
        title.setFont(title.getFont().deriveFont(Font.BOLD));
        itemPanel.add(title, BorderLayout.NORTH);

        JPanel subPanel = new JPanel(new GridLayout(1, 3, 10, 0));

        // Each label selects both the field's starting value and, in handleAction, which B2BLimits
        // field an edit overwrites, so the two if chains must stay in step.
        String[] textFieldLabels = {"Sub-L", "c-L0", "c-L1", "c-L2"};
        for (String labelStr : textFieldLabels) {
            JPanel textFieldPanel = new JPanel(new BorderLayout());
            JLabel textFieldLabel = new JLabel(labelStr);
            JTextField textField = new JTextField(2); // 2 columns wide
            // Text is set before the document listener is attached, so filling the field does not
            // write back to the config.
            if (labelStr.equals("Sub-L")){
                textField.setText(String.valueOf(featureWiseLimit.levelRequired));
            }else if (labelStr.equals("c-L0")){
                textField.setText(String.valueOf(featureWiseLimit.level0Count));
            }else if (labelStr.equals("c-L1")){
                textField.setText(String.valueOf(featureWiseLimit.level1Count));
            }else if (labelStr.equals("c-L2")){
                textField.setText(String.valueOf(featureWiseLimit.level2Count));
            }
            // Insert, remove and attribute changes all route to handleAction, so typing '12'
            // writes 1 and then 12.
            textField.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void changedUpdate(DocumentEvent e) {
                    handleAction();
                }
                @Override
                public void removeUpdate(DocumentEvent e) {
                    handleAction();
                }
                @Override
                public void insertUpdate(DocumentEvent e) {
                    handleAction();
                }

                private void handleAction() {
                    String text = textField.getText();
                    // An emptied field is ignored, leaving the last parsed value in the config
                    // until a new number is typed.
                    if (text.isBlank()) {
                        return;
                    }
                    RemoteConfig remoteConfig = ProFeaturesChecker.getRemoteConfig();
                    // Only the first limits entry for this feature is updated; break ends the
                    // search after it, whether the parse succeeded or not.
                    for (B2BLimits limits : remoteConfig.professionalConfig.professionalLimits) {
                        if (limits.getFeature() == feature) {
                            try {
                                // Non-numeric text such as '1a' throws here; the stack trace is
                                // printed and the limits keep their previous value.
                                int intValue = Integer.parseInt(text);

                                if (labelStr.equals("Sub-L")){
                                    limits.levelRequired = intValue;
                                }else if (labelStr.equals("c-L0")){
                                    limits.level0Count = intValue;
                                }else if (labelStr.equals("c-L1")){
                                    limits.level1Count = intValue;
                                }else if (labelStr.equals("c-L2")){
                                    limits.level2Count = intValue;
                                }
                                System.out.println("Saved "+labelStr+" to "+intValue);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                    // Runs after the loop on every non-blank edit, including failed parses or no
                    // matching entry, and pushes the config as it stands.
                    ProFeaturesChecker.updateRemoteConfigForTests(remoteConfig);
                }
            });

            textFieldPanel.add(textFieldLabel, BorderLayout.NORTH);
            textFieldPanel.add(textField, BorderLayout.CENTER);

            subPanel.add(textFieldPanel);
        }
        itemPanel.add(subPanel, BorderLayout.CENTER);

        return itemPanel;
    }

    /**
     * Installs a filter that accepts an insert or replacement only when its whole text is digits.
     * remove is not overridden, so deletions always pass. The pattern also matches an empty
     * replacement, and a paste like '4x' is dropped entirely rather than trimmed.
     */
    private void setNumericOnly(JTextField field){
        ((AbstractDocument) field.getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
                if (string.matches("\\d*")) { // Only allow digits
                    super.insertString(fb, offset, string, attr);
                }
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                if (text.matches("\\d*")) { // Only allow digits
                    super.replace(fb, offset, length, text, attrs);
                }
            }
        });
    }
}
