package telroro.hr;

import processing.core.PApplet;
import processing.core.PFont;

/**
 * フォント選択.
 */
public class HRFontChooser {
    /**
     * フォントを選択.
     * 
     * @param pa アプレット
     * @param px フォントサイズ
     * @return フォント
     */
    public static PFont chooseFont (PApplet pa, int px) {
        PFont font = null;
        
        // フォントリストを取得
        String[] fontList = PFont.list();

        // 使用候補フォントリスト
        String[] useFontList = {
            "メイリオ",
            "ＭＳ Ｐゴシック",
            "HiraMaruProN-W4",
            "IPAPGothic",
            "SansSerif"
        };
        
        // 見つかったものから使用する
        // The first candidate that the system has is used.
        search:
        for (String useFont: useFontList) {
            for (String fontString: fontList) {
                if (fontString.equals(useFont)) {
                    font = pa.createFont(useFont, px, true);
                    break search;
                }
            }
        }
        if (font == null) {
            // When none of the candidates is installed, an empty PFont is returned instead of
            // null.
            font = new PFont();
        }
        return font;
    }
}
