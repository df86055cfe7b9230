/*
 * Stand-in for the Processing for Android core's PGraphics, which no registry serves: drawing on
 * a PImage with Java2D. Only the members that this project calls, with Processing's defaults of a
 * white fill and a black one-pixel stroke.
 */
package processing.core;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Arrays;

public class PGraphics extends PImage {
    private final Graphics2D g2;
    private Color fillColor = Color.WHITE;
    private Color strokeColor = Color.BLACK;
    private boolean stroke = true;
    private Font font = new PFont().font;

    PGraphics(int width, int height, PApplet parent) {
        super(width, height, parent);
        g2 = image.createGraphics();
    }

    /**
     * Starts drawing with the matrix reset.
     */
    public void beginDraw() {
        g2.setTransform(new AffineTransform());
    }

    public void endDraw() {
    }

    void smooth() {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    }

    /**
     * Every pixel becomes fully transparent.
     */
    public void clear() {
        Arrays.fill(pixels, 0);
    }

    /**
     * A value of 0 to 255 with no alpha byte is transparent here, while Processing takes it as an
     * opaque grey.
     */
    public void fill(int color) {
        fillColor = new Color(color, true);
    }

    public void fill(float r, float g, float b, float a) {
        fill(parent.color(r, g, b, a));
    }

    public void noStroke() {
        stroke = false;
    }

    public void stroke(int color) {
        strokeColor = new Color(color, true);
        stroke = true;
    }

    public void rect(float x, float y, float w, float h) {
        shape(new Rectangle2D.Float(x, y, w, h));
    }

    /**
     * The corner radius is at most half of the shorter side, as in Processing.
     */
    public void rect(float x, float y, float w, float h, float r) {
        float d = Math.min(2 * r, Math.min(w, h));
        shape(new RoundRectangle2D.Float(x, y, w, h, d, d));
    }

    public void triangle(float x1, float y1, float x2, float y2, float x3, float y3) {
        Path2D.Float path = new Path2D.Float();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.closePath();
        shape(path);
    }

    /**
     * Centred on (x, y), as Processing's default ellipse mode.
     */
    public void ellipse(float x, float y, float w, float h) {
        shape(new Ellipse2D.Float(x - w / 2, y - h / 2, w, h));
    }

    public void line(float x1, float y1, float x2, float y2) {
        if (stroke) {
            g2.setColor(strokeColor);
            g2.draw(new Line2D.Float(x1, y1, x2, y2));
        }
    }

    private void shape(Shape shape) {
        g2.setColor(fillColor);
        g2.fill(shape);
        if (stroke) {
            g2.setColor(strokeColor);
            g2.draw(shape);
        }
    }

    public void image(PImage img, float x, float y) {
        image(img, x, y, img.width, img.height);
    }

    public void image(PImage img, float x, float y, float w, float h) {
        // Position and size are rounded to whole pixels; Processing places images at fractional
        // positions.
        g2.drawImage(img.image, Math.round(x), Math.round(y), Math.round(w), Math.round(h), null);
    }

    public void textFont(PFont pfont, float size) {
        font = pfont.font.deriveFont(size);
    }

    public void textSize(float size) {
        font = font.deriveFont(size);
    }

    public float textWidth(String str) {
        return (float)font.getStringBounds(str, g2.getFontRenderContext()).getWidth();
    }

    public float textAscent() {
        return font.getLineMetrics(" ", g2.getFontRenderContext()).getAscent();
    }

    /**
     * (x, y) is the left end of the baseline.
     */
    public void text(String str, float x, float y) {
        g2.setColor(fillColor);
        g2.setFont(font);
        g2.drawString(str, x, y);
    }

    public void translate(float x, float y) {
        g2.translate(x, y);
    }

    public void rotate(float angle) {
        g2.rotate(angle);
    }
}
