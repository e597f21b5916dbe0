package com.sm.sweethome3d.pro.ui;

import com.ralranor.sweethome3d.tools.OperatingSystem;
import com.sm.sweethome3d.pro.base.ProFeaturesCheckerResponse;
import com.sm.sweethome3d.pro.base.ProUtility;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Dialog showing a JOptionPane whose first option goes on only if the feature is not blocked after
 * the extra check, and otherwise opens the paywall.
 */
public class BlockedFeatureOptionDialog extends JDialog
        implements PropertyChangeListener {
    private JOptionPane optionPane;
    private BlockedFeatureDialogArgs dialogArgs;

    /**
     * Creates a dialog which displays a message in an option pane.
     *
     * @param parentComponent parent component
     * @param message         dialog message
     * @param title           dialog title
     * @param optionType      option type, either <code>DEFAULT_OPTION</code>,
     *           <code>YES_NO_OPTION</code>,
     *           <code>YES_NO_CANCEL_OPTION</code>
     *           or <code>OK_CANCEL_OPTION</code>
     *           @param messageType    message type, either <code>ERROR_MESSAGE</code>,
     *           <code>INFORMATION_MESSAGE</code>,
     *           <code>WARNING_MESSAGE</code>,
     *           <code>QUESTION_MESSAGE</code>
     *           or <code>PLAIN_MESSAGE</code>
     * @param options         options
     * @param initialValue    initial value
     * @param dialogArgs      data of the blocked feature
     */

    public BlockedFeatureOptionDialog(Component parentComponent,
                                      Object message,
                                      String title,
                                      int optionType,
                                      int messageType,
                                      Object[] options,
                                      Object initialValue,
                                      BlockedFeatureDialogArgs dialogArgs) {
        // Owned by the window of the dialog parent, or without one by the shared frame.
        super(getDialogParent(parentComponent) != null
                ? SwingUtilities.getWindowAncestor(getDialogParent(parentComponent))
                : JOptionPane.getRootFrame());
        // Create an optionPane to be used as the dialog's content pane
        this.optionPane = new JOptionPane(message, messageType, optionType, null, options, initialValue);

        // Handle optionPane events
        this.optionPane.addPropertyChangeListener(this);

        // Assign the optionPane to this dialog
        setContentPane(this.optionPane);

        // Dispose the dialog when the user closes it
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(title);
        this.dialogArgs = dialogArgs;
    }

    /**
     * Reacts only while visible, only to its own option pane, and only to value or input value
     * changes.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String prop = event.getPropertyName();
        if (isVisible()
                && (event.getSource() == this.optionPane)
                && (JOptionPane.VALUE_PROPERTY.equals(prop)
                || JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))) {
            Object value = this.optionPane.getValue();
            // Setting the value back to UNINITIALIZED_VALUE below fires this listener again, so
            // that event is ignored.
            if (value == JOptionPane.UNINITIALIZED_VALUE) {
                // ignore reset
                return;
            }
            // JOptionPane fires a change only when the value differs, so resetting lets the same
            // button work again when the dialog stays open.
            this.optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
            // With given options, the value is the chosen option, which counts by its index.
            if (this.optionPane.getOptions() != null) {
                value = Arrays.asList(this.optionPane.getOptions()).indexOf(value);
            }

            if (value instanceof Integer) {
                int option = (Integer) value;

                // Option 0 re-runs the premium check with the extra check, so an edit with no
                // compared changes may proceed.
                if (option == 0) {
                    if (ProUtility.getInstance().checkFeatureIsPremiumWithExtraCheck(dialogArgs.proFeatureBlockingData, dialogArgs.extraCheckToExcludePremiumFeature()).isBlocked()) {
                        // The dialog stays open behind the paywall, so the user can choose again.
                        ProUtility.getInstance().showPaywall(dialogArgs.paywallTriggerEvent);
                        return;
                    }
                    else {
                        // The callback runs before dispose, while the dialog is still showing.
                        dialogArgs.callOnDone();
                        // Hide dialog
                        dispose();
                    }
                }
                // Option 2 closes the dialog without calling the done callback.
                if (option == 2) {
                    // Hide dialog
                    dispose();
                }
            }
        }
    }

    /**
     * Shows a dialog that displays message. This dialog will be displayed relative to
     * <code>parentComponent</code> and will stay visible until an option is selected.<br>
     * If <code>focusedComponent</code> isn't <code>null</code>, focus will be
     * given to this component once the dialog is shown.
     *
     * @param parentComponent component relative to which the dialog is displayed
     * @param message         message the object to display in the dialog
     * @param title           title the title string for the dialog
     * @param optionType      optionType an integer designating the options available on the dialog:
     *           {@link JOptionPane#YES_NO_OPTION YES_NO_OPTION},
     *           {@link JOptionPane#YES_NO_CANCEL_OPTION YES_NO_CANCEL_OPTION}, or
     *           {@link JOptionPane#OK_CANCEL_OPTION OK_CANCEL_OPTION}
     *           @param messageType    an integer designating the kind of message this is, typically
     *           {@link JOptionPane#PLAIN_MESSAGE PLAIN_MESSAGE},
     *           {@link JOptionPane#QUESTION_MESSAGE QUESTION_MESSAGE},
     *           {@link JOptionPane#INFORMATION_MESSAGE INFORMATION_MESSAGE},
     *           {@link JOptionPane#WARNING_MESSAGE WARNING_MESSAGE}, or
     *           {@link JOptionPane#ERROR_MESSAGE ERROR_MESSAGE}
     * @param options         options the options the user can select
     * @param initialValue    initialValue the object that represents the default selection for the dialog
     * @param focusedComponent the component which should receive the focus when the dialog is shown
     * @param dialogArgs      data of the blocked feature
     */
    public static void displayDialog(Component parentComponent,
                                               Object message,
                                               String title,
                                               int optionType,
                                               int messageType,
                                               Object[] options,
                                               Object initialValue,
                                               final JComponent focusedComponent, BlockedFeatureDialogArgs dialogArgs) {
        final BlockedFeatureOptionDialog dialog =
                new BlockedFeatureOptionDialog(parentComponent, message, title,
                        optionType, messageType, options, initialValue, dialogArgs);
        // Without a parent, the orientation follows the default locale.
        dialog.applyComponentOrientation(parentComponent != null
                ? parentComponent.getComponentOrientation()
                : ComponentOrientation.getOrientation(Locale.getDefault()));

        if (focusedComponent != null) {
            // Add listener to give the focus to the given component when shown
            dialog.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent ev) {
                    requestFocusInWindow(focusedComponent);
                    dialog.removeComponentListener(this);
                }
            });
        }

        // Bounds of owned dialogs moved aside, so they can be restored when this dialog closes.
        Map<JDialog, Rectangle> ownedDialogsBounds = new HashMap<>();

        // On macOS with Java 7 or later, visible non-modal dialogs owned by the same window that
        // overlap this dialog are moved 10 pixels past its right edge.
        if (OperatingSystem.isMacOSX()
                && OperatingSystem.isJavaVersionGreaterOrEqual("1.7")) {
            // Sized and placed first, as below, so that its bounds are known.
            dialog.pack();
            dialog.setLocationRelativeTo(parentComponent);
            Rectangle dialogBounds = dialog.getBounds();
            Window parentFrame = (Window)dialog.getParent();
            for (Window window : parentFrame.getOwnedWindows()) {
                if (dialog != window && window instanceof JDialog
                        && window.isVisible() && !((JDialog)window).isModal()) {
                    // Move owned dialog at right of this dialog if it intersects it
                    Rectangle ownedDialogBounds = window.getBounds();
                    if (ownedDialogBounds.intersects(dialogBounds)) {
                        window.setLocation(dialogBounds.x + dialogBounds.width + 10, ownedDialogBounds.y);
                        ownedDialogsBounds.put((JDialog)window, ownedDialogBounds);
                    }
                }
            }
        }
        // The finally block restores moved dialogs even if showing the dialog throws.
        try {
            dialog.pack();
            ProFeaturesCheckerResponse response = ProUtility.getInstance().checkFeatureIsPremiumForUI(dialogArgs.proFeatureBlockingData);
            // The pro icon is set only when the feature is blocked for the UI.
            if (response.isBlocked()) {
                dialog.setIconImage(ProUiUtility.getInstance().getProImageIcon(ProIconSizeEnum.BIG, response).getImage());
            }


            // Show dialog
            dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            Dimension screenSize = dialog.getToolkit().getScreenSize();
            Insets screenInsets = dialog.getToolkit().getScreenInsets(dialog.getGraphicsConfiguration());
            screenSize.width -= screenInsets.left + screenInsets.right;
            screenSize.height -= screenInsets.top + screenInsets.bottom;
            dialog.setLocationRelativeTo(parentComponent);


            // Being application-modal, this blocks until the dialog is disposed, so the restore
            // below runs after it closes.
            dialog.setVisible(true);

        } finally {
            // Move owned dialogs back to their previous bounds
            for(Map.Entry<JDialog, Rectangle> ownedDialogAndBounds : ownedDialogsBounds.entrySet()){
                ownedDialogAndBounds.getKey().setBounds(ownedDialogAndBounds.getValue());
            }
        }

    }

    /**
     * Returns the parent's root pane; on macOS, if the parent has no window, the active window's
     * root pane is used. Returns null if neither is found.
     */
    private static JComponent getDialogParent(Component parentComponent) {
        JComponent dialogParent = null;
        JRootPane rootPane = SwingUtilities.getRootPane(parentComponent);
        if (OperatingSystem.isMacOSX()
                && (rootPane == null
                || SwingUtilities.getWindowAncestor(rootPane) == null)) {
            // On OS X, associate dialog to active frame rather than to hidden parent component
            Window parentWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
            if (parentWindow instanceof RootPaneContainer) {
                rootPane = ((RootPaneContainer)parentWindow).getRootPane();
            }
        }
        if (rootPane != null) {
            dialogParent = rootPane;
        }
        return dialogParent;
    }

    private static void requestFocusInWindow(final JComponent focusedComponent) {
        // If the first request fails, it is retried once after 50 ms; the timer stops itself after
        // that single run.
        if (!focusedComponent.requestFocusInWindow()) {
            // Try focus again later to ensure it has it
            Timer timer = new Timer(50, new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    focusedComponent.requestFocusInWindow();
                    ((Timer)ev.getSource()).stop();
                }
            });
            timer.start();
        }
    }
}
