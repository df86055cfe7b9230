/*
 * A mutable width and height pair held in public int fields.
 */
package telroro.cgf;

public class CGFSize {
    public int width;
    public int height;

    public CGFSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
