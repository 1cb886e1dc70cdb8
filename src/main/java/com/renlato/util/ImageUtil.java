/*
 * Converts any AWT Image into a BufferedImage. A non-buffered image is fully loaded through
 * ImageIcon, then painted onto an opaque image that matches the default screen, or onto a plain
 * RGB image when no screen exists.
 */
package com.renlato.util;

import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class ImageUtil {
    
    public static BufferedImage toBufferedImage(Image image) {
        if (image instanceof BufferedImage) {
            return (BufferedImage)image;
        }
      // ImageIcon waits for the image to finish loading, so getWidth and getHeight return real
      // sizes instead of -1.
      Image mi=new ImageIcon(image).getImage();
    
      BufferedImage bimage = null;
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      try {
        // OPAQUE means any alpha in the source is dropped when it is drawn.
        int transparency = Transparency.OPAQUE;
        GraphicsDevice gs = ge.getDefaultScreenDevice();
        GraphicsConfiguration gc = gs.getDefaultConfiguration();
        bimage = gc.createCompatibleImage(mi.getWidth(null),
                        mi.getHeight(null), transparency);
      } catch (HeadlessException e) {}
      
      if (bimage == null) {
        int type = BufferedImage.TYPE_INT_RGB;
        bimage = new BufferedImage(mi.getWidth(null), mi.getHeight(null), type);
      }
      
      Graphics g=bimage.createGraphics();
      g.drawImage(mi, 0, 0, null);
      // The Graphics is disposed after the single draw to release its resources.
      g.dispose();
      
      return bimage;
    }
    
    /**
     * Prints the milliseconds taken by the Toolkit plus toBufferedImage route, then by
     * ImageIO.read, for the same file.
     */
    public static void benchmark(String[] args) throws IOException {
        long t = System.currentTimeMillis();
        toBufferedImage(java.awt.Toolkit.getDefaultToolkit().getImage("d:/logs/largeimage.jpg"));
        long l = System.currentTimeMillis();
        System.out.println(l - t);
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File("d:/logs/largeimage.jpg")))) {
            ImageIO.read(in);
        }
        long l2 = System.currentTimeMillis();
        System.out.println(l2 - l);
     }
    
}
