/*
 * Static helpers for a Processing sketch: converting the framework's color and rectangle types to
 * Processing values, compositing and filling images pixel by pixel, and splitting text into lines
 * that fit a width. Pixel helpers wrap their writes in loadPixels and updatePixels so the changes
 * reach the image. Color math goes through the applet's color and channel functions, so results
 * follow its current color mode, and mixColor assumes channels range from 0 to 255.
 */
package telroro.plib;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.core.PImage;

import telroro.cgf.CGFColor;
import telroro.cgf.CGFRectangle;

public class PLUtil {
    /**
     * CGFColorをPColorに変換します。
     * @param papplet papplet
     * @param color CGFColor
     * @return PColor
     */
    public static int cgfColorToPColor(PApplet papplet, CGFColor color) {
        return papplet.color(color.red, color.green, color.blue, color.alpha);
    }

    /**
     * Same as above, but the given alpha replaces the color's own alpha.
     */
    public static int cgfColorToPColor(PApplet papplet, CGFColor color, int alpha) {
        return papplet.color(color.red, color.green, color.blue, alpha);
    }

    /**
     * Each field is multiplied by scale and rounded, so x 10 at scale 1.5 gives 15.
     */
    public static CGFRectangle antiScaledRect(CGFRectangle rect, float scale) {
        int x = antiScaledPixel(rect.x, scale);
        int y = antiScaledPixel(rect.y, scale);
        int w = antiScaledPixel(rect.width, scale);
        int h = antiScaledPixel(rect.height, scale);
        
        return new CGFRectangle(x, y, w, h);
    }
    
    /**
     * Each field is divided by scale and rounded, so a width of 100 at scale 2 gives 50.
     */
    public static CGFRectangle scaledRect(CGFRectangle rect, float scale) {
        int x = scaledPixel(rect.x, scale);
        int y = scaledPixel(rect.y, scale);
        int w = scaledPixel(rect.width, scale);
        int h = scaledPixel(rect.height, scale);
        
        return new CGFRectangle(x, y, w, h);
    }
    
    public static int antiScaledPixel(int px, float scale) {
        // Adding 0.5 with px's sign before the int cast, which truncates toward zero, rounds
        // halves away from zero: 3 times 0.5 is 1.5, which gives 2.
        return (int) ((px > 0 ? 0.5 : -0.5) + (px * scale));
    }

    public static int scaledPixel(int px, float scale) {
        return (int) ((px > 0 ? 0.5 : -0.5) + (px / scale));
    }
   
    /**
     * Composites image onto mapImage with its top-left corner at (x, y). Source pixels that land
     * outside mapImage are skipped, so negative or partly overlapping offsets are clipped instead
     * of indexing out of range.
     */
    public static void drawImageToImage(PApplet papplet, PImage mapImage, PImage image, int x, int y) {
        mapImage.loadPixels();
        image.loadPixels();
        
        for (int py = 0; py < image.height; py++) {        
            int dy = py + y;
            if (dy >= 0 && mapImage.height > dy) {
                for (int px = 0; px < image.width; px++) {
                    int dx = px + x;
                    if (dx >= 0 && mapImage.width > dx) {
                        // Pixel arrays are row-major, so the index is row times width plus column,
                        // each in its own image's width.
                        int ix1 = mapImage.width * dy + dx;
                        int ix2 = image.width * py + px;    
                        int color1 = mapImage.pixels[ix1]; 
                        int color2 = image.pixels[ix2];                
                        mapImage.pixels[ix1] = mixColor(papplet, color1, color2);
                    }
                }
            }
        }
        
        mapImage.updatePixels();
    }
    
    public static int mixColor(PApplet papplet, int color1, int color2) {
        float r1 = papplet.red(color1);
        float g1 = papplet.green(color1);
        float b1 = papplet.blue(color1);
        float a1 = papplet.alpha(color1);
        
        float r2 = papplet.red(color2);
        float g2 = papplet.green(color2);
        float b2 = papplet.blue(color2);
        float a2 = papplet.alpha(color2);
        
        // Result alpha is a1 + a2 - a1*a2/255, so two alphas of 128 give about 192; an opaque
        // source (a2 of 255) gives alpha 255 and exactly the source color.
        float a = 255f - (255f - a1) * (255f - a2) / 255f;
        float r = (a - a2) / 255f * r1 + (a2 / 255f) * r2;
        float g = (a - a2) / 255f * g1 + (a2 / 255f) * g2;
        float b = (a - a2) / 255f * b1 + (a2 / 255f) * b2;
        
        return papplet.color(r, g, b, a);
    }
    
    /**
     * Overwrites pixels with c and does no blending; the loops stop at the right and bottom edges,
     * but x and y are not clamped and so must not be negative.
     */
    public static void fillRectToImage(PApplet papplet, PImage image, int x, int y, int w, int h, int c) {
        image.loadPixels();
        
        for (int py = y; py < y + h && py < image.height; py++) {
            for (int px = x; px < x + w && px < image.width; px++) {
                int ix = image.width * py + px;
                image.pixels[ix] = c;
            }
        }
        
        image.updatePixels();
    }
    
    /**
     * Splits str into lines whose measured width at fontSize fits width, and leaves the applet's
     * text size set to fontSize. Strings of length 0 or 1 are returned as the only line without
     * being measured.
     */
    public static List<String> divStringByWidth(PApplet papplet, String str, int fontSize, int width) {
        List<String> result = new ArrayList<String>();
        
        int dix = 0;
        
        if (str.length() > 1) {
            papplet.textSize(fontSize);
            
            while (true) {
                String rest = str.substring(dix);
                float tw = papplet.textWidth(rest);
                // A last single character is a line of its own, even if wider than width.
                if (tw <= width || rest.length() == 1) {
                    result.add(rest);
                    return result;
                }
                
                // The first half of the rest is measured, then the cut is moved down until it fits
                // or up until one more character would overflow. For 10 characters: if 5 fit and 8
                // is the first length that overflows, the line takes 7.
                int dlen = rest.length() / 2;
                String dStr = rest.substring(0, dlen);
                tw = papplet.textWidth(dStr);
                if (tw == width) {
                    result.add(dStr);
                    dix += dlen;
                } else if (tw > width) {
                    // If no prefix fits, even at length 1, dStr ends as the first character alone,
                    // so every line takes at least one character and the loop always advances.
                    for (int l = dlen - 1; l > 0; l--) {
                        dStr = rest.substring(0, l);
                        tw = papplet.textWidth(dStr);
                        if (tw <= width) {
                            break;
                        }
                    }
                    
                    result.add(dStr);
                    dix += dStr.length();
                } else {
                    // Lengths stop below rest.length() because the whole rest is already known to
                    // be too wide.
                    for (int l = dlen + 1; l < rest.length(); l++) {
                        String nStr = rest.substring(0, l);
                        tw = papplet.textWidth(nStr);
                        if (tw > width) {
                            break;
                        }
                        dStr = nStr;
                    }

                    result.add(dStr);
                    dix += dStr.length();
                }
            }
        }
        
        // Reached only for strings of length 0 or 1.
        result.add(str);
        
        return result;
    }
    
    public static void clearImage(PApplet papplet, PImage img) {
        img.loadPixels();
        // Every pixel becomes fully transparent black.
        int clearColor = papplet.color(0, 0, 0, 0);
        for (int i = 0; i < img.pixels.length; i++) {
            img.pixels[i] = clearColor;
        }
        img.updatePixels();
    }
}
