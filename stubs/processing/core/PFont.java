/*
 * Stand-in for the Processing for Android core's PFont, which no registry serves: a Java2D font.
 * Only the members that this project calls.
 */
package processing.core;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

public class PFont {
    final Font font;

    /**
     * The default font.
     */
    public PFont() {
        this(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
    }

    PFont(Font font) {
        this.font = font;
    }

    /**
     * The names of the fonts that the machine has.
     */
    public static String[] list() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }
}
