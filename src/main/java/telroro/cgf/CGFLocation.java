package telroro.cgf;

/**
 * A board cell by row and column. Locations with the same row and column are equal, so they can
 * key maps; rows and columns may lie off the board.
 */
public class CGFLocation {
    private final int row;
    private final int col;

    private CGFLocation(int row, int col) {
        this.row = row;
        this.col = col;
    }

    /**
     * Always builds a new object, so compare locations with equals, never ==.
     */
    public static CGFLocation instance(int row, int col) {
        return new CGFLocation(row, col);
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public boolean equals(Object obj) {
        if(!(obj instanceof CGFLocation)) {
            return false;
        }
        CGFLocation loc = (CGFLocation)obj;
        return row == loc.row && col == loc.col;
    }

    public int hashCode() {
        // Equal locations hash equally, as map keys need: (2, 3) gives 2 * 31 + 3 = 65.
        return row * 31 + col;
    }
}
