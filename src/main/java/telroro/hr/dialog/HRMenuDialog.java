/*
 * Menu of three full-width buttons: game suspend closes the menu and shows the start dialog,
 * settings opens a settings dialog, and close only closes the menu.
 */
package telroro.hr.dialog;

import telroro.cgf.dialog.CGFButton;
import telroro.hr.HRMain;

public class HRMenuDialog extends HRDialog {
	private HRMain main;
	public HRMenuDialog(HRMain main) {
		this.main = main;
		setTextSize(20);
		setText("【メニュー】");
		setWidth(360);
		setCloseEnable(true);
		
		setup();
	}

	public void setup() {
		// Clearing first lets setup run again without adding buttons twice.
		getPartList().clear();
		CGFButton button;
		button = new CGFButton("ゲーム中断", new Runnable() {
			public void run() {
				// The menu is closed before the start dialog is shown.
				main.closeDialog(HRMenuDialog.this);
				main.showStartDialog();
			}
		}, 5, 30, 350, 40, 24);
		getPartList().add(button);
		button = new CGFButton("設定", new Runnable() {
			public void run() {
				main.showDialog(new HRSettingDialog(main));
			}
		}, 5, 80, 350, 40, 24);
		getPartList().add(button);
		button = new CGFButton("CLOSE", new Runnable() {
			public void run() {
				main.closeDialog(HRMenuDialog.this);
			}
		}, 5, 130, 350, 40, 24);
		getPartList().add(button);
		// The fixed height fits three 40-pixel buttons at 50-pixel steps.

		setHeight(190);
	}
}
