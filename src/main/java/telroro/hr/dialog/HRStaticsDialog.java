/*
 * Shows win, draw and loss counts for every stage of one game, one 30-pixel row per stage,
 * followed by a close button. The stage list comes from the game map keyed by the game number as a
 * string, and each row's record is looked up in the statistics by game and stage number. The
 * dialog height is derived from the row count, and both the close button and clicked close the
 * dialog through the main object.
 */
package telroro.hr.dialog;

import telroro.cgf.CGFUIPart;
import telroro.cgf.dialog.CGFButton;
import telroro.hr.HRGameStage;
import telroro.hr.HRMain;
import telroro.hr.HRStatics;

public class HRStaticsDialog extends HRDialog {
    private HRMain main;
    private int gameNo;

    public HRStaticsDialog(HRMain main, int gameNo) {
        this.main = main;
        this.gameNo = gameNo;
        
        setTextSize(20);
        setText("【ゲーム成績】");
        setWidth(360);
        setCloseEnable(true);

        setup();
    }
        
    public void setup() {
        getPartList().clear();
        
        int r = 0;
        
        // The game number must be a key of the map, since the result is used without a check.
        HRGameStage.GameData gameData = main.getGameStage().getGameMap().get(String.valueOf(gameNo));
        for (HRGameStage.StageData stageData : gameData.getStageList()) {
            int y = r * 30 + 30;
            CGFUIPart part = textPart(stageData.getName(), 5, y, 175, 30, 24);
            getPartList().add(part);
        
            HRStatics.HRStaticsData staticsData =
                main.getStatics().staticsData(String.valueOf(gameNo), String.valueOf(stageData.getNo()));
            // A stage with no record gets one no-games label spanning the three count columns.
            if (staticsData == null) {
                part = textPart("対戦なし", 180, y, 175, 30, 24);
                getPartList().add(part);
            } else {
                part = textPart("" + staticsData.getWin() + "勝", 180, y, 55, 30, 24);
                part.setTextAlign(ALIGN_RIGHT);
                getPartList().add(part);
                part = textPart("" + staticsData.getDraw() + "分", 235, y, 55, 30, 24);
                part.setTextAlign(ALIGN_RIGHT);
                getPartList().add(part);
                // Losses are not stored but derived: 10 games with 6 wins and 1 draw give 3
                // losses.
                int lost = staticsData.getGame() - staticsData.getWin() - staticsData.getDraw();
                part = textPart("" + lost + "敗", 290, y, 55, 30, 24);
                part.setTextAlign(ALIGN_RIGHT);
                getPartList().add(part);                
            }
            
            r++;
        }   
        
        // The button goes one row below the last stage row; with 3 stages r is 3, so it sits at y
        // 125 and ends at 165, and the height of 170 set below leaves a 5-pixel bottom margin.
        CGFButton button = new CGFButton("close", new Runnable() {
            public void run() {
                main.closeDialog(HRStaticsDialog.this);
            }
        }, 180, r * 30 + 35, 175, 40, 30);
        getPartList().add(button);     
        
        setHeight(r * 30 + 80);
    }
    
    /**
     * Any click routed here closes the dialog, and the method then returns true.
     */
    public boolean clicked() {
        main.closeDialog(this);
        return true;
    }
}
