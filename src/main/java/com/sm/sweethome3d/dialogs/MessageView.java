/*
 * Shows one message with an OK button in a modal, always-on-top dialog centred on screen. Each
 * displayView builds a new frame and dialog and blocks until the dialog closes, by OK or by the
 * window's close button. It then disposes the frame.
 */
package com.sm.sweethome3d.dialogs;

import com.ralranor.sweethome3d.swing.SwingTools;
import com.sm.sweethome3d.utils.desktop.UiUtility;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class MessageView extends JRootPane {
    private JFrame frame;
    private JDialog dialog;

    public void displayView(String message) {
        // A new frame and dialog on every call let one instance show several messages one after
        // another.
        frame = new JFrame() {
            {
                setRootPane(MessageView.this);
            }
        };

        frame.setTitle("");
        frame.applyComponentOrientation(ComponentOrientation.getOrientation(Locale.getDefault()));
        computeFrameBounds(frame);
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.setState(JFrame.NORMAL);

        Label messageLabel = new Label(message);
        messageLabel.setAlignment(Label.CENTER);
        // Uses a bold 12 pt version of the look and feel's text field font.
        messageLabel.setFont(UIManager.getFont("TextField.font").deriveFont(Font.BOLD, 12));
        
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Hiding and disposing are queued on the event thread; once the dialog closes, the
                // blocked setVisible call in displayView returns.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setVisible(false);
                        dialog.dispose();
                    }
                });
            }
        });
        okButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout (panel, BoxLayout.Y_AXIS));

        panel.add(messageLabel);

        JPanel spacerPanel = new JPanel();
        spacerPanel.setBorder(new EmptyBorder(4,  4,  4,  4));
        panel.add(spacerPanel);

        panel.add(okButton);

        panel.setBorder(new EmptyBorder(10,  10,  10,  10));

        dialog = new JDialog(frame);
        dialog.setModal(true);
        dialog.setAlwaysOnTop(true);
        // Closing through the window button also disposes the dialog and releases the blocked
        // caller.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        // The pack call below replaces this size with one that fits the panel.
        dialog.setSize(frame.getWidth(), frame.getHeight());
        Dimension d = getToolkit().getScreenSize();
        dialog.setResizable(false);
        dialog.add(panel);
        dialog.pack();
        computeFrameBounds(frame);
        // Centred on the whole screen using the packed size, e.g. a 300x90 dialog on a 1920x1080
        // screen goes to (810, 495).
        dialog.setLocation((d.width / 2) - (dialog.getWidth() / 2), (d.height / 2) - (dialog.getHeight() / 2));
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Queued rather than called here, because setVisible below does not return while
                // the dialog is open.
                UiUtility.bringToFront(dialog);
            }
        });
        // Blocks the caller until the dialog is closed; the frame that owned it is then released.
        dialog.setVisible(true);
        frame.dispose();
    }

    private void computeFrameBounds(JFrame frame) {
        // Lets the platform place the frame, unlike the spinner views, which turn this off.
        frame.setLocationByPlatform(true);

        Dimension available = getToolkit().getScreenSize();
        Insets insets = getToolkit().getScreenInsets(getGraphicsConfiguration());
        available.width  -= insets.left + insets.right;
        available.height -= insets.top + insets.bottom;

        // Example at resolution scale 1 with 1920 px available: min(960, 300) = 300, so the frame
        // is 300x100.
        int defaultWidth = Math.min(available.width / 2, Math.round(300 * SwingTools.getResolutionScale()));
        frame.setSize(defaultWidth, defaultWidth / 3);
    }
}
