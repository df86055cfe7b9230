/*
 * Reuses the game list dialog and adds a button that clears all statistics once the user confirms
 * in an OK/Cancel dialog. The button is placed below the base list by counting the game map
 * entries as rows of 40 pixels.
 */
package telroro.hr.dialog;

import telroro.cgf.dialog.CGFButton;
import telroro.hr.HRGameStage;
import telroro.hr.HRMain;

public class HRStaticsListDialog extends HRGameListDialog {
    public HRStaticsListDialog(HRMain main, HRGameStage stage, Handler handler) {
        super(main, stage, handler);
        setText("【ゲーム成績選択】");
    }

    public void setup() {
        super.setup();
        
        int r = gameStage.getGameMap().size();
        
        CGFButton button = new CGFButton("成績削除", new Runnable() {
            public void run() {
                main.showOkCancelDialog("成績データを削除して[br]よろしいですか？", new Runnable() {
                    public void run() {
                        main.clearStatics();
                    }
                }, null);
            }
        }, 185, r * 40 + 35, 170, 40, 20);
        getPartList().add(button);       
    }    
}
