package telroro.hr;

import telroro.cgf.CGFPoint;
import telroro.cgf.CGFRectangle;

/**
 * コントロール.
 */
public class HRControl {
    /**
     * 実座標でタッチした座標がエリア内にあるか.
     * 
     * @param main メイン
     * @param realX 実座標X
     * @param realY 実座標Y
     * @param rect エリア
     * @return true:エリア内 false:エリア外
     */
    public static boolean inAreaWithRealXY (HRMain main, 
                                            int realX, 
                                            int realY, 
                                            CGFRectangle rect) {
        // Touch coordinates are divided by the screen rate to get layout coordinates; at rate 2.0,
        // a touch at (100, 400) tests the point (50, 200).
        int pointX = (int)(realX / main.getScreenRate());
        int pointY = (int)(realY / main.getScreenRate());
        return rect.contains(new CGFPoint(pointX, pointY));
    }
    
    /**
     * スケールエリア内か.
     * 
     * @param main メイン
     * @param realX 実座標X
     * @param realY 実座標Y
     * @return true:スケールエリア内 false:スケールエリア外
     */
    public static boolean inScaleArea (HRMain main, 
                                       int realX, 
                                       int realY) {
        CGFRectangle rect = scaleArea(main);
        return inAreaWithRealXY(main, realX, realY, rect);
    }
    
    /**
     * スケールエリア.
     * 
     * @param main メイン
     * @return スケールエリア
     */
    public static CGFRectangle scaleArea (HRMain main) {
        // Fixed layout-coordinate rectangle; main is not used by these area methods.
        CGFRectangle rect = new CGFRectangle(0, 150, 60, 240);
        return rect;
    }
    
    /**
     * メニューボタンエリア内か.
     * 
     * @param main メイン
     * @param realX 実座標X
     * @param realY 実座標Y
     * @return true:メニューボタンエリア内 false:メニューボタンエリア外
     */
    public static boolean inMenuButtonArea (HRMain main, 
                                            int realX, 
                                            int realY) {
        CGFRectangle rect = menuButtonArea(main);
        return inAreaWithRealXY(main, realX, realY, rect);
    }
    
    /**
     * メニューボタンエリア.
     * 
     * @param main メイン
     * @return メニューボタンエリア
     */
    public static CGFRectangle menuButtonArea (HRMain main) {
        CGFRectangle rect = new CGFRectangle(400, 510, 80, 80);
        return rect;
    }
    
    /**
     * ズームエリア内か.
     * 
     * @param main メイン
     * @param realX 実座標X
     * @param realY 実座標Y
     * @return true:ズームエリア内 false:ズームエリア外
     */
    public static boolean inZoomButtonArea (HRMain main, 
                                            int realX, 
                                            int realY) {
        CGFRectangle rect = zoomButtonArea(main);
        return inAreaWithRealXY(main, realX, realY, rect);
    }
    
    /**
     * ズームエリア.
     * 
     * @param main メイン
     * @return ズームエリア
     */
    public static CGFRectangle zoomButtonArea (HRMain main) {
        CGFRectangle rect = new CGFRectangle(0, 90, 60, 60);
        return rect;
    }
    
    /**
     * フィットエリア内か.
     * 
     * @param main メイン
     * @param realX 実座標X
     * @param realY 実座標Y
     * @return true:フィットエリア内 false:フィットエリア外
     */
    public static boolean inFitButtonArea (HRMain main, 
                                            int realX, 
                                            int realY) {
        CGFRectangle rect = fitButtonArea(main);
        return inAreaWithRealXY(main, realX, realY, rect);
    }
    
    /**
     * フィットエリア.
     * 
     * @param main メイン
     * @return フィットエリア
     */
    public static CGFRectangle fitButtonArea (HRMain main) {
        CGFRectangle rect = new CGFRectangle(0, 390, 60, 60);
        return rect;
    }
}
