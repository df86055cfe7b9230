package telroro.cgf;

public class CGFRectangle {
    public int x;
    public int y;
    public int width;
    public int height;

    public CGFRectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * The left and top edges are inside, the right and bottom edges are not.
     */
    public boolean contains(CGFPoint point) {
        // With x = 10 and width = 5, x from 10 to 14 is inside; a zero or negative size holds no
        // point.
        return x <= point.x && point.x < x + width && y <= point.y && point.y < y + height;
    }

    public String toString() {
        return "CGFRectangle[x=" + x + ",y=" + y + ",width=" + width + ",height=" + height + "]";
    }
}
