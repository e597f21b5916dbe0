/*
 * Checks how ModernToolBar lays out and resizes its panels inside a real JFrame, all on the Swing
 * event thread through invokeAndWait. show builds a bar with four panels, separators and a filler,
 * and stores panels and one button in fields that the assertions then read. Each test disposes the
 * frame in finally, so no window is left open. JUnit creates a new instance per test method by
 * default, so every test gets its own frame and fields.
 */
package com.ralranor.sweethome3d.swing;

import com.sm.sweethome3d.TestEnvironment;
import org.junit.jupiter.api.Test;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModernToolBarTest {

    private final JFrame frame = new JFrame();
    private ModernToolBar bar;
    private ModernToolBar.ModernPanel catalog;
    private ModernToolBar.ModernPanel help;
    private ModernToolBar.ModernPanel developer;
    private AbstractButton browse;

    @Test
    void toolBarLaysOutCollapsesAndExpands() throws Exception {
        TestEnvironment.start();
        SwingUtilities.invokeAndWait(this::show);
        try {
            SwingUtilities.invokeAndWait(() -> {
                // Inner height: the bar's height minus its top and bottom insets, the space every
                // child is measured against.
                int h = bar.getHeight() - bar.getInsets().top - bar.getInsets().bottom;
                for (Component child : bar.getComponents()) {
                    // Each child sits at the bottom of the bar with its own height; separators
                    // span the bar, the filler takes no room.
                    if (child instanceof Box.Filler) {
                        continue;
                    }
                    int height = child instanceof JSeparator ? h : child.getPreferredSize().height;
                    assertEquals(height, child.getHeight(), child.toString());
                    assertEquals(bar.getInsets().top + h, child.getY() + child.getHeight());
                }
                // The Help panel is built with a second argument to addPanel and must end up
                // shorter than the bar's inner height.
                assertTrue(help.getHeight() < h);
                // The filler pushes the last panel to the right end.
                assertEquals(bar.getWidth() - bar.getInsets().right, developer.getX() + developer.getWidth());
                assertEquals(catalog.getPreferredSize().width, catalog.getWidth());
                // At a frame width of 1200 the catalog panel has its preferred width, and its
                // buttons show their text.
                assertFalse(browse.getHideActionText());

                bar.collapse();
                // validate re-lays out the frame at once, so the sizes read next already reflect
                // collapse.
                frame.validate();
                assertEquals(catalog.getMinimumSize().width, catalog.getWidth());
                // Collapsing narrows the catalog panel to its minimum width and hides its buttons'
                // text; expand restores both.
                assertTrue(catalog.getWidth() < catalog.getPreferredSize().width);
                assertTrue(browse.getHideActionText());

                bar.expand();
                frame.validate();
                assertEquals(catalog.getPreferredSize().width, catalog.getWidth());
                assertFalse(browse.getHideActionText());
            });
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    void panelsShrinkInTheirOrderWhenTheBarIsTooNarrow() throws Exception {
        SwingUtilities.invokeAndWait(this::show);
        try {
            SwingUtilities.invokeAndWait(() -> {
                // preferred is the width the whole bar wants; saved is how much the catalog panel
                // can give up.
                int preferred = bar.getPreferredSize().width;
                int saved = catalog.getPreferredSize().width - catalog.getMinimumSize().width;
                // One pixel short: the catalog panel shrinks fully first, and help keeps its
                // preferred width. Example: preferred 900 and saved 100 give a bar width of 899
                // here.
                setBarWidth(preferred - 1);
                assertEquals(catalog.getMinimumSize().width, catalog.getWidth());
                assertEquals(help.getPreferredSize().width, help.getWidth());

                // Continuing the example: width 799 is one pixel less than the catalog alone can
                // free, so help shrinks to its minimum too, while the last panel keeps its
                // preferred width.
                setBarWidth(preferred - saved - 1);
                assertEquals(catalog.getMinimumSize().width, catalog.getWidth());
                assertEquals(help.getMinimumSize().width, help.getWidth());
                assertEquals(developer.getPreferredSize().width, developer.getWidth());
            });
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    void panelKeepsTheMostEvenOrderOfItsRows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Seven components have 5040 orders, more than the 1000 tried: the 10-cell one still
            // gets a row of its own, beside the six 1-cell ones.
            ModernToolBar.ModernPanel panel = new ModernToolBar().addPanel("Panel");
            panel.add(new JLabel(), "10,1");
            for (int i = 0; i < 6; i++) {
                panel.add(new JLabel(), "1,1");
            }
            assertEquals(10 * 37, panel.getPreferredSize().width);
        });
    }

    /**
     * A bar like the main window's: panels, a button group, separators, a shorter panel and a
     * filler before the last panel.
     */
    private void show() {
        bar = new ModernToolBar();
        catalog = bar.addPanel("Catalog");
        browse = (AbstractButton) bar.addToLastPanel(new JButton("Browse catalog"));
        bar.addToLastPanel(new JButton("Import furniture library"));
        bar.addToLastPanel(new JButton("Brand piece"));
        bar.addSeparator();
        ModernToolBar.ButtonGroup group = bar.addPanel("View").addButtonGroup();
        ImageIcon icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
        group.add(new JToggleButton("Plan", icon));
        group.add(new JToggleButton("3D view", icon));
        bar.addSeparator();
        help = bar.addPanel("Help", 25);
        bar.addToLastPanel(new JButton("Tutorial"));
        bar.addFiller();
        developer = bar.addPanel("Developer");
        bar.addToLastPanel(new JButton("Test panel"));
        frame.add(bar, BorderLayout.NORTH);
        frame.setSize(1200, 300);
        frame.setVisible(true);
        frame.validate();
        // The group's first toggle button, which has an icon, starts with its text hidden.
        assertTrue(group.getComponent(0) instanceof AbstractButton && ((AbstractButton) group.getComponent(0)).getHideActionText());
    }

    private void setBarWidth(int width) {
        // The bar sits in the frame's NORTH area and so spans the frame's content width, so the
        // frame width changes by the difference. Example: a frame of 1200 and a bar of 1184 give a
        // frame of 1016 for a bar width of 1000.
        frame.setSize(frame.getWidth() - bar.getWidth() + width, frame.getHeight());
        frame.validate();
        assertEquals(width, bar.getWidth());
    }
}
