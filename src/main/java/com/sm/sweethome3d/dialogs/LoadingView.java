/*
 * Shows a modal, always-on-top dialog holding a 40x40 spinner, centred on screen and shifted down
 * by a caller-given offset. The owner frame and the dialog are built on the first displayView and
 * reused afterwards, and hideView hides the dialog on the event thread.
 */
package com.sm.sweethome3d.dialogs;

import com.ralranor.sweethome3d.swing.PhotoPanel;
import com.ralranor.sweethome3d.swing.SwingTools;

import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class LoadingView extends JRootPane {
    private JFrame frame;
    private JDialog dialog;

    /**
     * yOffset only takes effect on the first call; later calls reuse the dialog at that first
     * position.
     */
    public void displayView(int yOffset) {
        if (frame == null) {
            frame = new JFrame() {
                {
                    // Installs this root pane in the frame, so computeFrameBounds measures the
                    // screen through it.
                    setRootPane(LoadingView.this);
                }
            };

            frame.setTitle("");
            frame.applyComponentOrientation(ComponentOrientation.getOrientation(Locale.getDefault()));
            computeFrameBounds(frame);
            frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            frame.setState(JFrame.NORMAL);


            ImageIcon icon = new ImageIcon(new ImageIcon(PhotoPanel.class.getResource(
                    "resources/loadingSpinner.gif")).getImage().getScaledInstance(40, 40, Image.SCALE_DEFAULT));

            dialog = new JDialog(frame);
            dialog.setModal(true);
            dialog.setAlwaysOnTop(true);
            dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            dialog.setSize(frame.getWidth(), frame.getHeight());

            Dimension screenSize = getToolkit().getScreenSize();
            int y = (screenSize.height / 2) - (frame.getHeight() / 2) + yOffset;
            dialog.setLocation((screenSize.width / 2) - (frame.getWidth() / 2), y);
            dialog.setResizable(false);
            dialog.add(new JLabel(icon));
        }

        // The dialog is application modal, so this call blocks until hideView hides it.
        dialog.setVisible(true);
    }

    public void hideView() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Runs queued on the event thread, so any thread may call hideView; before the
                // first display there is nothing to hide.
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

        // Example at resolution scale 1 with 1920 px available: min(960, 250) = 250, so the frame
        // is 250x166 because 500/3 is truncated to 166.
        int defaultWidth = Math.min(available.width / 2, Math.round(250 * SwingTools.getResolutionScale()));
        frame.setSize(defaultWidth, defaultWidth * 2 / 3);
    }
}
