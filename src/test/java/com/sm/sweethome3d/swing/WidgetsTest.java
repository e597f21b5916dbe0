/*
 * Checks two desktop widgets. In new-UI mode, the setup installs the light theme and makes every
 * JSlider use the project's SliderUI with a round thumb. TruncatedLabel keeps a fixed width and a
 * two-line height, and fits its text by wrapping it and ending with dots. The first test changes
 * global Swing defaults and restores them in finally.
 */
package com.sm.sweethome3d.swing;

import com.sm.sweethome3d.TestEnvironment;
import com.sm.sweethome3d.pro.features.ProFeaturesChecker;
import com.sm.sweethome3d.swing.themes.MacLight;
import org.junit.jupiter.api.Test;

import java.awt.FontMetrics;

import javax.swing.JSlider;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WidgetsTest {

    @Test
    void newUiInstallsTheThemeAndTheRoundSlider() throws Exception {
        TestEnvironment.start();
        // The config's default puts a new user on the new UI, for which the host installs both.
        assertTrue(ProFeaturesChecker.shouldUseNewUi());
        LookAndFeel previous = UIManager.getLookAndFeel();
        // invokeAndWait runs the body on the event thread and rethrows its failure wrapped in an
        // exception, so a failed assertion inside still fails the test.
        SwingUtilities.invokeAndWait(() -> {
            try {
                assertTrue(MacLight.setup());
                // Mapping the SliderUI class ID to this class name makes every new JSlider create
                // this UI, as main does for the new UI.
                UIManager.put("SliderUI", SliderUI.class.getName());
                assertEquals(MacLight.NAME, UIManager.getLookAndFeel().getName());
                SliderUI ui = (SliderUI) new JSlider().getUI();
                assertTrue(ui.isRoundThumb());
            } finally {
                // Clearing the key and setting back the previous look and feel keep later tests on
                // the defaults they expect.
                UIManager.put("SliderUI", null);
                try {
                    UIManager.setLookAndFeel(previous);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
            }
        });
    }

    @Test
    void labelKeepsItsWidthAndWrapsToTwoLinesWithDots() {
        TruncatedLabel label = new TruncatedLabel(120);
        FontMetrics metrics = label.getFontMetrics(label.getFont());
        assertEquals(120, label.getPreferredSize().width);
        // The preferred height is two font lines plus the top and bottom insets, so the label
        // reserves two lines even for one-line text.
        assertEquals(2 * metrics.getHeight() + label.getInsets().top + label.getInsets().bottom, label.getPreferredSize().height);

        label.setText("Sofa");
        assertEquals("<html><center>Sofa</center></html>", label.getText());
        // A word wider than the label is kept whole.
        label.setText("Bedroomwardrobeslidingdoor Oak");
        assertTrue(label.getText().startsWith("<html><center>Bedroomwardrobeslidingdoor<br>"), label.getText());
        label.setText("Large corner sofa with chaise longue and storage drawers in grey fabric");
        String text = label.getText();
        assertTrue(text.startsWith("<html><center>") && text.endsWith("...</center></html>"), text);
        // 14 is the length of the opening HTML and center tags and 16 that of the closing ones, so
        // this is the bare text, split at its line breaks.
        String[] lines = text.substring(14, text.length() - 16).split("<br>");
        assertEquals(2, lines.length, text);
        for (String line : lines) {
            // Each line must measure at most 110 pixels in the label's font, ten less than its 120
            // width.
            assertTrue(metrics.stringWidth(line) <= 110, line);
        }
    }
}
