/*
 * Holds mutable screen and game state shared through getters and setters: whether the opening or
 * startup phase is active, the list of dialogs, and the current stage number and game index. It
 * also carries package-visible references to the current stage, game, AI, statistics and clear
 * records.
 */
package telroro.hr;

import java.util.ArrayList;
import java.util.List;

import telroro.cgf.dialog.CGFDialog;

/**
 * データ.
 */
public class HRAppData {
    /** オープニング. */
    private boolean isOpening = true;
    /** ダイアログリスト. */
    private List<CGFDialog> dialogList = new ArrayList<CGFDialog>();
    /** ゲームステージ番号. */
    private int gameStageNo = 0;
    /** ゲームインデックス. */
    private int gameIx = 0;
    /**
     * The five package-visible references below start null, and no method in this class assigns
     * them.
     */
    private boolean isStartup = true;
    HRGameStage gameStage = null;
    HRGame game = null;
    HRAI ai = null;
    HRStatics statics = null;
    HRClearDataList clearDataList = null;
    
    public boolean isOpening() {
        return isOpening;
    }
    public void setOpening(boolean isOpening) {
        this.isOpening = isOpening;
    }
    public List<CGFDialog> getDialogList() {
        return dialogList;
    }
    public int getGameStageNo() {
        return gameStageNo;
    }
    public void setGameStageNo(int gameStageNo) {
        this.gameStageNo = gameStageNo;
    }
    public int getGameIx() {
        return gameIx;
    }
    public void setGameIx(int gameIx) {
        this.gameIx = gameIx;
    }
    public boolean isStartup() {
        return isStartup;
    }
    public void setStartup(boolean isStartup) {
        this.isStartup = isStartup;
    }
}
