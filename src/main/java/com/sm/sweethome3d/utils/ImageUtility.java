package com.sm.sweethome3d.utils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes a PNG whose longer side equals resize, keeping the aspect ratio.
 */
public class ImageUtility {

    public static void resizeImageAndSave(File file, int resize, String path) throws IOException {
        resizeImageAndSave(ImageIO.read(file), resize, path);
    }
    public static void resizeImageAndSave(BufferedImage img, int resize, String path) throws IOException {
        if(img == null) {
            throw new IOException("No image for:" + path);
        }
        // Width is first scaled for a height of resize. For a 400x200 image and resize 100,
        // 400*100/200 gives 200, which is wider than 100, so the width becomes 100 and the height
        // 200*100/400 = 50. Integer division truncates, but never below 1 pixel.
        int newWidth = Math.max(1, img.getWidth() * resize / img.getHeight());
        int newHeight = resize;
        if(newWidth > newHeight) { newWidth = resize; newHeight = Math.max(1, img.getHeight() * newWidth / img.getWidth()) ;}

        java.awt.Image tmp = img.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH);
        // An ARGB target keeps transparency from the source in the written PNG.
        BufferedImage scaledImg = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
        scaledImg.getGraphics().drawImage(tmp, 0, 0, null);
        ImageIO.write( scaledImg, "png", new File(path));
    }
}
