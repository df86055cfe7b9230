/*
 * Stand-in for the Processing for Android core's PImage, which no registry serves: an ARGB
 * Java2D image whose int buffer is the pixels array. Only the members that this project calls.
 */
package processing.core;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class PImage {
    public int width;
    public int height;
    /** The image's own ARGB buffer, so reads and writes need no copying. */
    public int[] pixels;

    final BufferedImage image;
    /** The sketch whose files folder takes relative save paths. */
    final PApplet parent;

    PImage(int width, int height, PApplet parent) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        this.parent = parent;
        this.width = width;
        this.height = height;
        this.pixels = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
    }

    /**
     * A no-op here, since pixels is the image's own buffer; Processing copies between the two.
     */
    public void loadPixels() {
    }

    public void updatePixels() {
    }

    public PImage get() {
        return get(0, 0, width, height);
    }

    public PImage get(int x, int y, int w, int h) {
        PImage result = new PImage(w, h, parent);
        for (int py = 0; py < h; py++) {
            System.arraycopy(pixels, (y + py) * width + x, result.pixels, py * w, w);
        }
        return result;
    }

    /**
     * Writes a PNG; a relative path goes under the app's own files folder.
     */
    public boolean save(String path) {
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(parent.getFilesDir(), path);
        }
        file.getParentFile().mkdirs();
        try {
            return ImageIO.write(image, "png", file);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
