/*
 * Stand-in for the Processing for Android core's PApplet, which no registry serves (the desktop
 * core and the newer Android core have other APIs). A renderer is not rebuilt here: this is an
 * Activity that runs the sketch's setup() and draw() from a Handler on the main looper while it is
 * resumed, draws into a Java2D frame, and hands touches and keys to the sketch's hooks. Only the
 * members that this project calls.
 */
package processing.core;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class PApplet extends Activity {
    public static final int PORTRAIT = 1;
    public static final int LANDSCAPE = 2;
    public static final int ARGB = 2;

    /** About 60 frames a second. */
    private static final long FRAME_MILLIS = 16;

    public int width;
    public int height;
    public int displayWidth;
    public int displayHeight;
    public int mouseX;
    public int mouseY;
    public int pmouseX;
    public int pmouseY;
    public char key;
    public int keyCode;

    /** The frame that the sketch draws on. */
    public PGraphics g;

    private final Handler frameHandler = new Handler(Looper.getMainLooper());
    private boolean setupDone = false;
    private final Runnable frame = new Runnable() {
        public void run() {
            g.beginDraw();
            if (setupDone) {
                draw();
            } else {
                setupDone = true;
                setup();
            }
            frameHandler.postDelayed(this, FRAME_MILLIS);
        }
    };

    /**
     * On Android the system starts the activity; nothing is launched from here.
     */
    public static void main(String[] args) {
        System.out.println("PApplet.main: on Android the sketch runs as an activity started by the system");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
        size(displayWidth, displayHeight);
    }

    @Override
    public void onResume() {
        super.onResume();
        frameHandler.post(frame);
    }

    @Override
    public void onPause() {
        super.onPause();
        frameHandler.removeCallbacks(frame);
    }

    public void setup() {
    }

    public void draw() {
    }

    public void mousePressed() {
    }

    public void mouseDragged() {
    }

    public void mouseReleased() {
    }

    public void keyPressed() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mouseX = x;
            mouseY = y;
            pmouseX = x;
            pmouseY = y;
            mousePressed();
            break;
        case MotionEvent.ACTION_MOVE:
            pmouseX = mouseX;
            pmouseY = mouseY;
            mouseX = x;
            mouseY = y;
            mouseDragged();
            break;
        case MotionEvent.ACTION_UP:
            mouseX = x;
            mouseY = y;
            mouseReleased();
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        return surfaceKeyDown(code, event);
    }

    @Override
    public boolean onKeyUp(int code, KeyEvent event) {
        return surfaceKeyUp(code, event);
    }

    public boolean surfaceKeyDown(int code, KeyEvent event) {
        key = (char)event.getUnicodeChar();
        keyCode = code;
        keyPressed();
        return super.onKeyDown(code, event);
    }

    /**
     * Processing also calls a keyReleased() hook on key up; this stub has no such hook and only
     * records the key.
     */
    public boolean surfaceKeyUp(int code, KeyEvent event) {
        key = (char)event.getUnicodeChar();
        keyCode = code;
        return super.onKeyUp(code, event);
    }

    public void size(int w, int h) {
        width = w;
        height = h;
        g = new PGraphics(w, h, this);
    }

    public void orientation(int which) {
        setRequestedOrientation(which == PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void smooth() {
        g.smooth();
    }

    public void exit() {
        finish();
    }

    public final int color(int gray) {
        int c = clamp(gray);
        return 0xff000000 | (c << 16) | (c << 8) | c;
    }

    public final int color(float r, float g, float b, float a) {
        return (clamp(a) << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int)v;
    }

    public final float alpha(int color) {
        return color >>> 24;
    }

    public final float red(int color) {
        return (color >> 16) & 0xff;
    }

    public final float green(int color) {
        return (color >> 8) & 0xff;
    }

    public final float blue(int color) {
        return color & 0xff;
    }

    public PImage createImage(int w, int h, int format) {
        // The format is ignored and every image here is ARGB; Processing keeps the given format,
        // so an RGB image there draws opaque.
        return new PImage(w, h, this);
    }

    public PGraphics createGraphics(int w, int h) {
        return new PGraphics(w, h, this);
    }

    public PFont createFont(String name, float size, boolean smooth) {
        // The smooth flag is ignored here, while Processing uses it to choose antialiased glyphs.
        return new PFont(new java.awt.Font(name, java.awt.Font.PLAIN, 1).deriveFont(size));
    }

    /**
     * The lines of an asset, or null when it is missing.
     */
    public String[] loadStrings(String name) {
        try (InputStream in = getAssets().open(name)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            List<String> lines = new ArrayList<String>();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
            return lines.toArray(new String[0]);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * An image asset, or null when it is missing.
     */
    public PImage loadImage(String name) {
        try (InputStream in = getAssets().open(name)) {
            BufferedImage decoded = ImageIO.read(in);
            PImage result = new PImage(decoded.getWidth(), decoded.getHeight(), this);
            decoded.getRGB(0, 0, result.width, result.height, result.pixels, 0, result.width);
            return result;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The window can't be transparent, so clearing it leaves it black.
     */
    public void clear() {
        // Processing's clear() leaves the frame fully transparent, unlike this opaque black fill.
        Arrays.fill(g.pixels, 0xff000000);
    }

    public void fill(int color) {
        g.fill(color);
    }

    public void fill(float r, float gr, float b, float a) {
        g.fill(r, gr, b, a);
    }

    public void noStroke() {
        g.noStroke();
    }

    public void stroke(int color) {
        g.stroke(color);
    }

    public void rect(float x, float y, float w, float h) {
        g.rect(x, y, w, h);
    }

    public void rect(float x, float y, float w, float h, float r) {
        g.rect(x, y, w, h, r);
    }

    public void triangle(float x1, float y1, float x2, float y2, float x3, float y3) {
        g.triangle(x1, y1, x2, y2, x3, y3);
    }

    public void line(float x1, float y1, float x2, float y2) {
        g.line(x1, y1, x2, y2);
    }

    public void image(PImage img, float x, float y, float w, float h) {
        g.image(img, x, y, w, h);
    }

    public void textFont(PFont font, float size) {
        g.textFont(font, size);
    }

    public void textSize(float size) {
        g.textSize(size);
    }

    public float textWidth(String str) {
        return g.textWidth(str);
    }

    public float textAscent() {
        return g.textAscent();
    }

    public void text(String str, float x, float y) {
        g.text(str, x, y);
    }

    public void translate(float x, float y) {
        g.translate(x, y);
    }

    public void rotate(float angle) {
        g.rotate(angle);
    }
}
