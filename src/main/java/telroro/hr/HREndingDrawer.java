/*
 * Plays a timed ending sequence. startEnding records the start time, picks the ending data for the
 * given number and starts its music. Each draw call then shows, for the elapsed time, a fading
 * board picture with the ending message over it, and after the end time a single credit line.
 * inEnding reports true from startEnding until finishEnding resets the start time. Board pictures
 * are rendered into an offscreen buffer only when the active board changes.
 */
package telroro.hr;

import processing.core.PGraphics;
import processing.core.PImage;

public class HREndingDrawer {
    /**
     * Fade duration in milliseconds, used for the board, message and credit fades.
     */
    private static final float FADE_TIME = 2000.0f;
    /** メイン. */
    private HRMain main;
    /** クリアメッセージを表示するかどうか. */
    private boolean isClearMsgEnable = false;
    /** 開始時間. */
    private long startTime = -1;
    /** エンディングデータ. */
    private HRGameStage.EndingData endingData = null;
    /** 盤面データ. */
    private HRGameStage.BoardData boardData = null;
    /** 盤面グラフィック. */
    private PGraphics bg = null;
    /** 盤面イメージ. */
    private PImage boardImage = null;
    
    public HREndingDrawer (HRMain main) {
        setMain(main);
    }

    /**
     * エンディングを開始する.
     * 
     * @param no エンディング番号
     * @param clearMsgEnable クリアメッセージを表示するかどうか
     */
    public void startEnding (int no, boolean clearMsgEnable) {
        setClearMsgEnable(clearMsgEnable);
        startTime = System.currentTimeMillis();
        endingData = main.getGameStage().getEndingMap().get(no);
        main.getSoundManager().playEndingMusic(endingData.getBgm());
    }

    /**
     * エンディング中か.
     * 
     * @return true:エンディング中 false:エンディング中でない
     */
    public boolean inEnding () {
        return startTime != -1;
    }

    /**
     * 描画.
     * 
     * @param pa プロセッシング
     */
    public void draw (HRPApplet pa) {
        // Requires startEnding to have run, since endingData and startTime come from it.
        long t = System.currentTimeMillis() - startTime;
        
        HRGameStage.BoardData bd = inTimeBoardData(t);
        if (bd == null) {
            boardData = null;
        }
        else if (!bd.equals(boardData)) {
            boardData = bd;
            createBoardImage(pa);
        }
        
        if (t < endingData.getEndtime()) {
            if (boardData != null) {
                long d = t - boardData.getStart();
                float alpha = 0.0f;
                // The black overlay fades out over the first FADE_TIME ms of a board and back in
                // once its interval has passed. With an interval of 5000, alpha is 191.25 at d =
                // 500, 0 between 2000 and 5000, and 127.5 at 6000.
                if (d < FADE_TIME) {
                    alpha = 255.0f * (1 - d / FADE_TIME);
                }
                else if (d >= boardData.getInterval()) {
                    alpha = 255.0f * ((d - boardData.getInterval()) / FADE_TIME);
                }
                
                pa.clear();
                float wRate = (float) pa.width / bg.width;
                float hRate = (float) pa.height / bg.height;
                // Scales the buffer to fit inside the screen by the smaller ratio, centered
                // horizontally and aligned to the top.
                float rate = Math.min(wRate, hRate);
                
                float w = rate * bg.width;
                float h = rate * bg.height;
                float x = (pa.width - w) / 2.0f;
                float y = 0.0f;
                
                pa.image(bg,
                         x, 
                         y, 
                         w,
                         h);
                if (alpha > 0.0f) {
                    pa.fill(0.0f, 0.0f, 0.0f, alpha);
                    pa.rect(0.0f, 0.0f, pa.width, pa.height);
                }
                
                String[] msg = endingData.getMsg().split("\\[br\\]");
                float textSize = 40.0f * main.getScreenRate();
                pa.textSize(textSize);
                alpha = 255.0f;
                // The message fades in over the first FADE_TIME ms of the ending and out over the
                // last FADE_TIME ms before the end time.
                if (t < FADE_TIME) {
                    alpha = 255.0f * (t / FADE_TIME);
                }
                else {
                    d = endingData.getEndtime() - t;
                    if (d < FADE_TIME) {
                        alpha = 255.0f * (d / FADE_TIME);
                    }
                }
                int tc = pa.color(247.0f, 247.0f, 247.0f, alpha);
                int sc = pa.color(31.0f, 31.0f, 31.0f, alpha);
                
                for (int i = 0;i < msg.length;i++) {
                    x = (pa.width - pa.textWidth(msg[i])) / 2.0f;
                    // Lines are spaced 1.5 text sizes apart and centered within a height equal to
                    // the screen width.
                    y = (pa.width - (msg.length * textSize * 1.5f)) / 2.0f + i * textSize * 1.5f + pa.textAscent();
                    // Two dark copies, offset up and left by 2 and 1 times the scale rate, form a
                    // shadow under the light text.
                    pa.fill(sc);
                    pa.text(msg[i], x - 2 * rate, y - 2 * rate);
                    pa.text(msg[i], x - rate, y - rate);
                    pa.fill(tc);
                    pa.text(msg[i], x, y);
                }
            }
        }
        else {
            pa.clear();
            float textSize = 30.0f * main.getScreenRate();
            pa.textSize(textSize);
            String msg = "Copyright A.SAMPLE 2014";
            float x = (pa.width - pa.textWidth(msg)) / 2.0f;
            float y = (pa.width - textSize) / 2.0f + pa.textAscent();
            // After the end time, a credit line fades in over FADE_TIME ms and then stays opaque.
            long d = t - endingData.getEndtime();
            float alpha = 255.0f;
            if (d < FADE_TIME) {
                alpha = 255.0f * d / FADE_TIME;
            }
            
            int tc = pa.color(247.0f, 247.0f, 247.0f, alpha);
            pa.fill(tc);
            pa.text(msg, x , y);
        }
    }

    /**
     * 時点ボードデータ.
     * 
     * @param t 経過時間
     * @return その時点のボードデータ
     */
    public HRGameStage.BoardData inTimeBoardData (long t) {
        HRGameStage.BoardData data = null;
        // Assumes boardDataList is sorted by start time. It keeps the last entry starting at or
        // before t and stops at the first later one, returning null before the first start or
        // after the end time.
        if (t <= endingData.getEndtime()) {
            for (HRGameStage.BoardData bd: endingData.getBoardDataList()) {
                if (bd.getStart() <= t) {
                    data = bd;
                }
                else {
                    break;
                }
            }
        }
        
        return data;
    }
    
    /**
     * ボードイメージ作成.
     * 
     * @param pa アプレット
     */
    private void createBoardImage (HRPApplet pa) {
        HRGame game = new HRGame(main, boardData.getGameno(), boardData.getStageno());
        int w = game.getWidth() * HRMain.CELL_WIDTH;
        int h = game.getHeight() * HRMain.CELL_HEIGHT;
        // The buffer is reallocated only when the board's pixel size changes; otherwise it is
        // reused. The board image is recreated on Android but redrawn in place elsewhere.
        if (bg == null 
        ||  bg.width != w
        ||  bg.height != h) {
            bg = pa.createGraphics(w, h);
            boardImage = main.createBoardImage(game);
            System.gc();
        }
        else {
            if (pa.isAndroid()) {
                boardImage = main.createBoardImage(game);
            }
            else {
                main.createBoardImage(boardImage, game);
            }
        }
        bg.beginDraw();
        bg.clear();
        bg.image(boardImage, 0, 0);
        String key = HRClearDataList.clearKey(boardData.getGameno(), boardData.getStageno());
        // Pieces from the saved clear record of this game and stage, if there is one, are drawn
        // over the board in their cells.
        if (main.getClearDataList().getClearMap() != null) {
            HRClearDataList.HRClearData clearData = 
                    main.getClearDataList().getClearMap().get(key);
            if (clearData != null) {
                for (HRClearDataList.HRClearStoneData stoneData: clearData.getStoneList()) {
                    int x = stoneData.getCol() * HRMain.CELL_WIDTH;
                    int y = stoneData.getRow() * HRMain.CELL_HEIGHT;
                    if (stoneData.getStone() != 0) {
                        PImage stoneImage = main.stoneImage(stoneData.getStone());
                        bg.image(stoneImage, x, y); 
                    }
                }
            }
        }
        bg.endDraw();
    }

    /**
     * メインを取得する.
     * 
     * @return メイン
     */
    public HRMain getMain() {
        return main;
    }

    /**
     * メインを設定する.
     * 
     * @param main mainを設定
     */
    public void setMain(HRMain main) {
        this.main = main;
    }

    /**
     * エンディングを終了する.
     */
    public void finishEnding () {
        startTime = -1;
    }

    public boolean isClearMsgEnable() {
        return isClearMsgEnable;
    }

    public void setClearMsgEnable(boolean isClearMsgEnable) {
        this.isClearMsgEnable = isClearMsgEnable;
    }
    
    public String clearMsg () {
        // Returns null when the clear message was disabled at start.
        return isClearMsgEnable ? endingData.getClearmsg(): null;
    }
}
