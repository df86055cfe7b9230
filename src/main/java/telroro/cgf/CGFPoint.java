/*
 * A mutable pair of int coordinates with public x and y fields.
 */
package telroro.cgf;

public class CGFPoint {
    public int x;
    public int y;

    public CGFPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
