package com.sm.sweethome3d.swing;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JLabel;

/**
 * Keeps a preferred size of fixedWidth by exactly two font lines. Text is word-wrapped into at
 * most two lines, and an ellipsis is added when the text does not fit.
 */
public class TruncatedLabel extends JLabel {
    private int fixedWidth;

    public TruncatedLabel(int fixedWidth) {
        super();
        this.fixedWidth = fixedWidth;
        // super() computed the size while fixedWidth was still 0.
        calculateTwoLinePreferredSize();
        setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        setVerticalAlignment(javax.swing.SwingConstants.TOP);
    }

    public void updateFixedWidth(int fixedWidth) {
        this.fixedWidth = fixedWidth;
        calculateTwoLinePreferredSize();
    }

    private void calculateTwoLinePreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        if (fm == null) return;

        // Example: font height 16 with insets 2 and 2 gives 2*16+2+2 = 36 pixels.
        int height = 2 * fm.getHeight()
                + getInsets().top
                + getInsets().bottom;

        setPreferredSize(new Dimension(fixedWidth, height));
        revalidate();
    }

    @Override
    public void setFont(Font f) {
        super.setFont(f);
        calculateTwoLinePreferredSize();
    }

    /**
     * Wrapping uses fixedWidth at call time. updateFixedWidth does not re-wrap text that is
     * already set.
     */
    @Override
    public void setText(String text) {
        if (text == null || text.isEmpty()) {
            super.setText(text);
            return;
        }

        FontMetrics fm = getFontMetrics(getFont());
        if (fm == null) {
            fm = new Canvas().getFontMetrics(getFont());
        }
        String truncatedText = convertToTwoLines(text, fm, fixedWidth);

        super.setText(truncatedText);
    }

    /**
     * Splits the input text into two lines:
     * 1) Fills as much text as possible on the first line without exceeding maxWidth, with at
     *    least the first word
     * 2) The remaining words go on the second line, appending "..." if they can't fit
     */
    private String convertToTwoLines(String text, FontMetrics fm, int labelWidth) {
        int marginAllowance = 10;
        // Example: labelWidth 100 gives maxWidth 90. A candidate line must measure strictly under
        // 90 pixels.
        int maxWidth = labelWidth - marginAllowance;

        String[] words = text.split(" ");
        StringBuilder firstLine = new StringBuilder();
        StringBuilder secondLine = new StringBuilder();

        int index = 0;
        for (; index < words.length; index++) {
            String word = words[index];
            // If adding this word to firstLine would exceed maxWidth, move to second line. The first
            // word stays on it even when it is too wide alone, so the text is never lost.
            if (firstLine.length() == 0 || fm.stringWidth(firstLine + " " + word) < maxWidth) {
                firstLine.append(firstLine.length() == 0 ? word : " " + word);
            } else {
                break;
            }
        }

        boolean dotsAdded = false;
        for (; index < words.length; index++) {
            String word = words[index];

            // If adding this word to secondLine would exceed maxWidth, stop
            if (fm.stringWidth(secondLine.length() == 0 ? word : secondLine + " " + word) < maxWidth) {
                secondLine.append(secondLine.length() == 0 ? word : " " + word);
            } else {
                dotsAdded = true;
                break;
            }
        }

        // If not all words fit into two lines, add "..."
        if (index < words.length || dotsAdded) {
            String ellipsis = "...";
            // Drops whole trailing words until the line plus "..." fits. A single remaining word
            // is kept even if it is still too wide.
            while (fm.stringWidth(secondLine + ellipsis) > maxWidth && secondLine.length() > 0) {
                int lastSpace = secondLine.lastIndexOf(" ");
                if (lastSpace == -1) break;
                secondLine.setLength(lastSpace);
            }
            secondLine.append(ellipsis);
        }

        if (secondLine.length() > 0) {
            // HTML lets JLabel centre two lines; the <br> is the only break, so each line stays as
            // measured.
            return "<html><center>" + firstLine + "<br>" + secondLine + "</center></html>";
        } else {
            return "<html><center>" + firstLine + "</center></html>";
        }
    }
}
