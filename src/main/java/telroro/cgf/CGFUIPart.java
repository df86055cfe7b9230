/*
 * Describes one rectangular part of a dialog, with its drawing settings and its click behaviour.
 * Position and size are kept relative to the dialog, and rectangle adds the dialog's origin to
 * give the part's place in the dialog's coordinates. clicked runs the handler when one is set and
 * reports whether it did. Child parts live in a list that getPartList hands out directly, so
 * callers change the part's children through it. Text defaults to size 10 in the color 31, 31, 31
 * with alpha 255, aligned left and top, and round starts at 5.
 */
package telroro.cgf;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of a dialog: a rectangle relative to its dialog's origin, with an optional background,
 * image and text, child parts and a click handler.
 */
public class CGFUIPart {
    /**
     * Horizontal values for textAlign; ALIGN_LEFT is the default.
     */
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    /**
     * Vertical values for textVAlign share the numbers 0 to 2 with the horizontal ones, so a value
     * alone does not tell which field it belongs to.
     */
    public static final int VALIGN_TOP = 0;
    public static final int VALIGN_MIDDLE = 1;
    public static final int VALIGN_BOTTOM = 2;

    private int x = 0;
    private int y = 0;
    private int width = 0;
    private int height = 0;
    private String text = null;
    private int textSize = 10;
    private CGFColor textColor = new CGFColor(31, 31, 31, 255);
    private int textAlign = ALIGN_LEFT;
    private int textVAlign = VALIGN_TOP;
    private CGFColor backGround = null;
    private int round = 5;
    private String imageFile = null;
    private boolean enable = true;
    /**
     * While this is null, clicked runs nothing and returns false.
     */
    private Runnable handler = null;
    /**
     * Created with the part and never replaced, so the list returned by getPartList stays this
     * part's list.
     */
    private List<CGFUIPart> partList = new ArrayList<CGFUIPart>();

    /**
     * The part's rectangle moved by the origin of its dialog.
     */
    public CGFRectangle rectangle(int originX, int originY) {
        // For a part at x=10, y=20 in a dialog whose origin is (100, 50), the result starts at
        // (110, 70) and keeps the part's width and height.
        return new CGFRectangle(originX + x, originY + y, width, height);
    }

    /**
     * Runs the handler; false when there is none, so the click goes on to other parts.
     */
    public boolean clicked() {
        if(handler == null) {
            return false;
        }
        handler.run();
        return true;
    }

    /**
     * Returns the live list, not a copy, so adding or removing through it changes this part.
     */
    public List<CGFUIPart> getPartList() {
        return partList;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public CGFColor getTextColor() {
        return textColor;
    }

    public void setTextColor(CGFColor textColor) {
        this.textColor = textColor;
    }

    public int getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }

    public int getTextVAlign() {
        return textVAlign;
    }

    public void setTextVAlign(int textVAlign) {
        this.textVAlign = textVAlign;
    }

    public CGFColor getBackGround() {
        return backGround;
    }

    public void setBackGround(CGFColor backGround) {
        this.backGround = backGround;
    }

    public int getRound() {
        return round;
    }

    public void setRound(int round) {
        this.round = round;
    }

    public String getImageFile() {
        return imageFile;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    /**
     * clicked runs the handler whatever this flag holds, so the check belongs to whoever calls
     * clicked.
     */
    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Passing null removes the handler, after which clicked returns false.
     */
    public void setHandler(Runnable handler) {
        this.handler = handler;
    }
}
