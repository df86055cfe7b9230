/*
 * Draws the topmost dialog of HRMain with Processing. draw positions the dialog through
 * dialogRectangle. drawPart then recursively paints each UI part's background, image and text,
 * followed by its children, converting layout coordinates to screen pixels with the main screen
 * rate.
 */
package telroro.hr;

import processing.core.PApplet;
import processing.core.PImage;

import telroro.cgf.CGFRectangle;
import telroro.cgf.CGFSize;
import telroro.cgf.CGFUIPart;
import telroro.cgf.dialog.CGFDialog;
import telroro.plib.PLUtil;

/**
 * ダイアログ描画.
 */
public class HRDialogDrawer {
    /** 描画. */
    private PApplet pa;
    /** メイン. */
    private HRMain main;
    /** イメージマネージャ. */
    private HRImageManager imageManager;
    
    /**
     * コンストラクタ.
     * 
     * @param papplet 描画
     * @param main メイン
     * @param imageManager イメージマネージャー
     */
    public HRDialogDrawer (PApplet papplet, 
                           HRMain main, 
                           HRImageManager imageManager) {
        this.pa = papplet;
        this.main = main;
        this.imageManager = imageManager;
    }
    
    /**
     * 描画.
     */
    public void draw () {
        if (main.topDialog() != null) {
            CGFRectangle rect = dialogRectangle();
            drawPart(rect.x, rect.y, main.topDialog());
        }
    }

    /**
     * ダイアログ領域.
     * 
     * @return ダイアログ領域
     */
    public CGFRectangle dialogRectangle () {
        // Returns null when the screen size is unknown; otherwise a non-null top dialog is
        // required.
        CGFRectangle rectangle = null;
        CGFSize screenSize = main.getScreenSize();
        if (screenSize != null) {
            int width  = screenSize.width;
            int height = screenSize.height;
            int min    = Math.min(width, height);
            CGFDialog dialog = main.topDialog();
            
            // ダイアログのx座標を計算
            int x = (width - dialog.getWidth()) / 2;
            // ダイアログのy座標を計算
            int y;
            // Vertical centering uses the shorter screen side. For an 800x480 screen and a 400x300
            // dialog, x is (800-400)/2 = 200 and y is (480-300)*0.5 = 90 before the scroll offset
            // is added. A dialog taller than that side starts at 0.
            if (min < dialog.getHeight()) {
                y = 0;
            }
            else {
                y = (int)((min - dialog.getHeight()) * 0.5f);
            }
            y += dialog.getScrollOffset();
            
            rectangle = new CGFRectangle(x, y, dialog.getWidth(), dialog.getHeight());
        }
        
        return rectangle;
    }
    
    /**
     * パーツを描画.
     * 
     * @param x ホームX座標
     * @param y ホームY座標
     * @param part ダイアログパート
     */
    private void drawPart (int x, 
                           int y, 
                           CGFUIPart part) {
        // Part positions are relative to the home point, which is the dialog origin.
        CGFRectangle rect = new CGFRectangle(part.getX() + x, 
                                             part.getY() + y, 
                                             part.getWidth(), 
                                             part.getHeight());
        // パネルを実際の大きさに合わせる
        float screenRate = main.getScreenRate();
        CGFRectangle drawRect = PLUtil.antiScaledRect(rect, screenRate);
        // Disabled parts draw their background, image and text at half opacity.
        int alpha = part.isEnable() ? 255 : 127;
        if (part.getBackGround() != null) {
            pa.fill(PLUtil.cgfColorToPColor(pa, part.getBackGround(), alpha));
            pa.rect(drawRect.x,
                    drawRect.y, 
                    drawRect.width, 
                    drawRect.height, 
                    PLUtil.antiScaledPixel(part.getRound(), screenRate));
        }
        if (part.getImageFile() != null) {
            PImage image = imageManager.imageByPathAlpha(part.getImageFile(), alpha);
            if (image != null) {
                pa.image(image, drawRect.x, drawRect.y, drawRect.width, drawRect.height);
            }
        }
        if (part.getText() != null) {
            // The literal marker "[br]" splits the text into lines.
            String[] textLines = part.getText().split("\\[br\\]");
            int atx = PLUtil.antiScaledPixel(part.getTextSize(), screenRate);
            pa.fill(PLUtil.cgfColorToPColor(pa, part.getTextColor(), alpha));
            pa.textSize(atx);
            
            // Line height is 1.2 times the ascent, and line n has its baseline n line heights
            // below the aligned top. For example, two lines with height 24, centered in a
            // 100-pixel box, start at 26, giving baselines at 50 and 74.
            float th = pa.textAscent() * 1.2f;
            int line = 1;
            for (String text: textLines) {
                float tw = pa.textWidth(text);
                int dx = drawRect.x;
                int dy = drawRect.y;
                if (part.getTextAlign() == CGFUIPart.ALIGN_CENTER) {
                    dx = (int)(dx + (drawRect.width - tw) / 2.0f);
                }
                else if (part.getTextAlign() == CGFUIPart.ALIGN_RIGHT) {
                    // Right alignment leaves a one-pixel margin.
                    dx = (int)(dx + (drawRect.width - tw - 1));
                }
                if (part.getTextVAlign() == CGFUIPart.VALIGN_MIDDLE) {
                    dy = (int)(dy + (drawRect.height - (textLines.length * th)) / 2.0f);
                }
                else if (part.getTextVAlign() == CGFUIPart.VALIGN_BOTTOM) {
                    dy = (int)(dy + (drawRect.height - (textLines.length * th)));
                }
                pa.text(text, 
                        dx, 
                        dy + (line * th));
                line++;
            }
        }
        // Children get the same home point rather than this part's position, so their coordinates
        // are relative to the dialog, not to their parent.
        for (CGFUIPart child: part.getPartList()) {
            drawPart(x, y, child);
        }
    }
}
