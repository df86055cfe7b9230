/*
 * Builds the start menu as a dialog of six full-width buttons stacked in one column, each of which
 * hands control back to the main object: opening game selection, the statistics view, a manual URL
 * read from settings, the settings or about dialog, or exiting. setup clears the part list before
 * adding, so calling it again rebuilds the buttons instead of duplicating them.
 */
package telroro.hr.dialog;

import telroro.cgf.dialog.CGFButton;
import telroro.hr.HRMain;

public class HRStartDialog extends HRDialog {
    private HRMain main;

    /**
     * The main object is stored before setup runs because every button action reads it when
     * clicked.
     */
    public HRStartDialog(HRMain main) {
        this.main = main;
        setup();
    }

    public void setup() {
        getPartList().clear();
        setWidth(460);
        setText("【スタート】");
        setTextSize(20);

        // Buttons are 440 wide at x 10, which fits the 460 width set above with a 10-pixel margin
        // on each side; rows step down by 50 from y 30.
        CGFButton button = new CGFButton("ゲーム開始", new Runnable() {
            public void run() {
                main.showGameSelect();
            }
        }, 10, 30, 440, 40, 20);
        getPartList().add(button);
        button = new CGFButton("成績をみる", new Runnable() {
            public void run() {
                main.showStatics();
            }
        }, 10, 80, 440, 40, 20);
        getPartList().add(button);
        button = new CGFButton("ゲームの説明", new Runnable() {
            public void run() {
                main.openUrl(main.getSetting().getStringValue("url.manual"));
            }
        }, 10, 130, 440, 40, 20);
        getPartList().add(button);
        button = new CGFButton("設定", new Runnable() {
            public void run() {
                main.showDialog(new HRSettingDialog(main));
            }
        }, 10, 180, 440, 40, 20);
        getPartList().add(button);
        button = new CGFButton("本ゲームについて", new Runnable() {
            public void run() {
                main.showDialog(new HRAboutDialog(main));
            }
        }, 10, 230, 440, 40, 20);
        getPartList().add(button);
        // The exit button sits 60 below the previous one rather than 50, setting it apart; it ends
        // at y 330, so the height of 340 leaves a 10-pixel bottom margin.
        button = new CGFButton("終了", new Runnable() {
            public void run() {
                main.exit();
            }
        }, 10, 290, 440, 40, 20);
        getPartList().add(button);
        
        setHeight(340);
    }
}
