// Stand-in for the host program's class IconManager: only the members this project calls.
package com.ralranor.sweethome3d.swing;

import com.ralranor.sweethome3d.model.Content;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Reads icons from their content at once; it keeps no cache.
 */
public class IconManager {
    private static final IconManager INSTANCE = new IconManager();

    private IconManager() {
    }

    public static IconManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the image of <code>content</code> scaled to <code>width</code> x <code>height</code>,
     * or a blank icon of that size when the content is null or can't be read.
     * <code>keepRatio</code> and <code>waitingComponent</code> are not used by this stand-in.
     */
    public Icon getIcon(Content content, int width, int height, boolean keepRatio, Component waitingComponent) {
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        if (content != null) {
            try (InputStream in = content.openStream()) {
                BufferedImage image = ImageIO.read(in);
                if (image != null) {
                    return new ImageIcon(image.getScaledInstance(w, h, Image.SCALE_SMOOTH));
                }
            } catch (IOException ex) {
                // Unreadable content gets the blank icon
            }
        }
        return new ImageIcon(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB));
    }

    /**
     * Forgets the icons that failed to load; there are none to forget, as nothing is cached.
     */
    public void clearAllErrorIcons() {
    }
}
