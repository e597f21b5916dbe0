/*
 * Paints a titled frame around a Swing component with two JLabels that are never added to a
 * container, so this class sizes and paints them itself. getBorderInsets reserves a top band as
 * tall as the taller label; paintBorder draws the look-and-feel line clipped around both label
 * areas, then the labels on top. Labels are measured on every call, so changes made after create
 * show on the next layout.
 */
package com.sm.sweethome3d.pro.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * A titled border whose title is drawn by two labels: the title label near the left end of the
 * top line and a second label near its right end. The line is not drawn behind the labels.
 */
public class SwingBorderWithTitleAndIcon implements Border {

    // Distance of the labels from the ends of the top line, and space around the content.
    private static final int TEXT_INSET = 5;
    private static final int SPACING = 2;

    private final JLabel titleLabel = new JLabel();
    private final JLabel sideLabel = new JLabel();
    private final Border lineBorder;

    private SwingBorderWithTitleAndIcon() {
        Border border = UIManager.getBorder("TitledBorder.border");
        // Falls back to an etched border when the look and feel defines no TitledBorder.border.
        lineBorder = border != null ? border : BorderFactory.createEtchedBorder();
    }

    /**
     * Each consumer sets up its label once (text, icon, gaps); the labels are painted as set.
     */
    public static Border create(Consumer<JLabel> titleLabelSetup, Consumer<JLabel> sideLabelSetup) {
        SwingBorderWithTitleAndIcon border = new SwingBorderWithTitleAndIcon();
        titleLabelSetup.accept(border.titleLabel);
        sideLabelSetup.accept(border.sideLabel);
        return border;
    }

    private int labelsHeight() {
        return Math.max(titleLabel.getPreferredSize().height, sideLabel.getPreferredSize().height);
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        int labelsHeight = labelsHeight();
        Dimension titleSize = titleLabel.getPreferredSize();
        Dimension sideSize = sideLabel.getPreferredSize();
        Rectangle titleBounds = new Rectangle(x + TEXT_INSET, y, titleSize.width, labelsHeight);
        // Example: a width of 200 and a side label 30 wide put that label at x + 165, 5 pixels
        // from the right end.
        Rectangle sideBounds = new Rectangle(x + width - TEXT_INSET - sideSize.width, y, sideSize.width, labelsHeight);

        // The line runs through the middle of the labels; the label areas are clipped out of it.
        int lineTop = y + Math.max(0, (labelsHeight - lineBorder.getBorderInsets(c).top) / 2);
        // Example for lineTop: labels 20 high and a line inset of 2 give y + 9, and labels shorter
        // than the inset give y, never a line above the border.
        Area lineClip = new Area(new Rectangle(x, y, width, height));
        lineClip.subtract(new Area(titleBounds));
        lineClip.subtract(new Area(sideBounds));
        // Clipping a copy keeps the caller's Graphics unchanged for the label painting below.
        Graphics2D lineGraphics = (Graphics2D) g.create();
        lineGraphics.clip(lineClip);
        lineBorder.paintBorder(c, lineGraphics, x, lineTop, width, height - (lineTop - y));
        lineGraphics.dispose();

        paintLabel(titleLabel, g, titleBounds);
        paintLabel(sideLabel, g, sideBounds);
    }

    private void paintLabel(JLabel label, Graphics g, Rectangle bounds) {
        if (bounds.width <= 0 || bounds.height <= 0) return;
        // A label outside any container keeps a size of zero, so it is sized to its area before it
        // paints.
        label.setSize(bounds.width, bounds.height);
        Graphics labelGraphics = g.create(bounds.x, bounds.y, bounds.width, bounds.height);
        label.paint(labelGraphics);
        labelGraphics.dispose();
    }

    @Override
    public Insets getBorderInsets(Component c) {
        Insets line = lineBorder.getBorderInsets(c);
        int top = Math.max(labelsHeight(), line.top);
        // Example: labels 20 high and a line with insets of 2 on each side give insets of 22 at
        // the top and 4 on the other three sides.
        return new Insets(top + SPACING, line.left + SPACING, line.bottom + SPACING, line.right + SPACING);
    }

    @Override
    public boolean isBorderOpaque() {
        // The area between the line and the labels is left unpainted, so the component's
        // background shows there.
        return false;
    }
}
