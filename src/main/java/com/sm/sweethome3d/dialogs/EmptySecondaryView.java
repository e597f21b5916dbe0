/*
 * Shows a small modal, always-on-top dialog with a 20x20 spinner, placed below screen centre by a
 * share of the splash image height. The hidden owner frame and the dialog are built on the first
 * displayView and then reused, and hideView only hides the dialog.
 */
package com.sm.sweethome3d.dialogs;

import com.ralranor.sweethome3d.SweetHome3D;
import com.ralranor.sweethome3d.swing.PhotoPanel;
import com.ralranor.sweethome3d.swing.SwingTools;
import com.ralranor.sweethome3d.tools.OperatingSystem;

import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class EmptySecondaryView extends JRootPane {
    private JFrame frame;
    private JDialog dialog;

    /**
     * The dialog is application modal, so setVisible(true) blocks the caller until hideView hides
     * it from the event thread.
     */
    public void displayView() {
        if (frame == null) {
            frame = new JFrame() {
                {
                    // This instance initializer installs this root pane in the frame, so
                    // computeFrameBounds reads the toolkit and screen configuration through this
                    // frame.
                    setRootPane(EmptySecondaryView.this);
                }
            };

            frame.setTitle("");
            frame.applyComponentOrientation(ComponentOrientation.getOrientation(Locale.getDefault()));
            computeFrameBounds(frame);
            frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            frame.setState(JFrame.NORMAL);


            ImageIcon icon = new ImageIcon(new ImageIcon(PhotoPanel.class.getResource("resources/loadingSpinner.gif")).getImage().getScaledInstance(20, 20, Image.SCALE_DEFAULT));

            ImageIcon image = SwingTools.getImageIcon(SweetHome3D.class.getResource("resources/splashScreen.jpg"));
            // Scale the splash image on older Java versions outside macOS
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            float scale = OperatingSystem.isMacOSX() || OperatingSystem.isJavaVersionGreaterOrEqual("1.9")
                    ? 1
                    : (float)Math.min(2, Math.max(1, Math.min(screenSize.getWidth() / 4 / image.getIconWidth(),
                    screenSize.getHeight() / 4 / image.getIconHeight())));

            // 58% of the scaled splash height: for a 400 px image at scale 1 the dialog sits 232
            // px below centre.
            int yOffset = (int)(image.getIconHeight() * scale * .58);

            dialog = new JDialog(frame);
            dialog.setModal(true);
            dialog.setAlwaysOnTop(true);
            dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            dialog.setSize(frame.getWidth(), frame.getHeight());
            // The dialog is centred horizontally, and centred vertically and then shifted down by
            // yOffset, using the frame's size.
            dialog.setLocation((screenSize.width / 2) - (frame.getWidth() / 2), (screenSize.height / 2) - (frame.getHeight() / 2) + yOffset);
            dialog.setResizable(false);
            dialog.add(new JLabel(icon));
        }

        dialog.setVisible(true);
    }

    public void hideView() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Nothing to hide before displayView has built the dialog.
                if (dialog != null) {
                    dialog.setVisible(false);
                }
            }
        });
    }

    private void computeFrameBounds(JFrame frame) {
        frame.setLocationByPlatform(false);

        Dimension available = getToolkit().getScreenSize();
        Insets insets = getToolkit().getScreenInsets(getGraphicsConfiguration());
        available.width  -= insets.left + insets.right;
        available.height -= insets.top + insets.bottom;

        // Example at resolution scale 1 with 1920 px available: min(960, 100) = 100, so the frame
        // is 100x75.
        int defaultWidth = Math.min(available.width / 2, Math.round(100 * SwingTools.getResolutionScale()));
        frame.setSize(defaultWidth, defaultWidth * 3 / 4);
    }
}
