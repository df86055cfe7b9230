/*
 * A color as four public int channels, red, green, blue and alpha, each settable.
 */
package telroro.cgf;

public class CGFColor {
    public int red;
    public int green;
    public int blue;
    public int alpha;

    public CGFColor(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }
}
