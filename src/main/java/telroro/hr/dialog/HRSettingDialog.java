/*
 * Settings dialog of six checkboxes bound to main's flags. Each change writes its flag, marks the
 * screen updated, and reruns setup so every box is rebuilt from current values. Indented boxes
 * depend on a parent: BGM and sound effects are disabled while mute is on, and auto scale is
 * disabled while the cursor is off.
 */
package telroro.hr.dialog;

import telroro.cgf.CGFUIPart;
import telroro.cgf.dialog.CGFButton;
import telroro.cgf.dialog.CGFCheckbox;
import telroro.hr.HRMain;

public class HRSettingDialog extends HRDialog {
	private HRMain main;
	public HRSettingDialog(HRMain main) {
		this.main = main;
		setWidth(460);
		// The fixed 460 height holds the last checkbox row at y 240 and the close button at y 410.
		setHeight(460);
		setTextSize(20);
		setText("【設定】");
		setup();
	}
	public void setup() {
		// Handlers call setup after every change, so clearing first keeps parts from piling up.
		getPartList().clear();
		CGFUIPart part;
		CGFCheckbox checkBox;

		checkBox = new CGFCheckbox(main.isMute(), 10, 40, 30, 30,
				new CGFCheckbox.Handler() {
			public void changeValue(boolean c) {
				main.setMute(c);
				main.setScreenUpdated(true);
				// Rebuilding applies dependencies at once: ticking Mute immediately disables the
				// BGM and effect boxes.
				setup();
			}
		});
		getPartList().add(checkBox);
		part = textPart("Mute", 50, 40, 40, 25, 20);
		getPartList().add(part);

		// x 50 indents this box under Mute, matching its dependency.
		checkBox = new CGFCheckbox(main.isBGMEnable(), 50, 80, 30, 30,
				new CGFCheckbox.Handler() {
			public void changeValue(boolean c) {
				main.setBGMEnable(c);
				main.setScreenUpdated(true);
				setup();
			}
		});
		// Only the box is disabled here; its label stays enabled.
		if (main.isMute()) {
			checkBox.setEnable(false);
		}
		getPartList().add(checkBox);
		part = textPart("BGM", 90, 80, 40, 25, 20);
		getPartList().add(part);

		checkBox = new CGFCheckbox(main.isEffectEnable(), 50, 120, 30, 30,
				new CGFCheckbox.Handler() {
			public void changeValue(boolean c) {
				main.setEffectEnable(c);
				main.setScreenUpdated(true);
				setup();
			}
		});
		if (main.isMute()) {
			checkBox.setEnable(false);
		}
		getPartList().add(checkBox);
		part = textPart("効果音", 90, 120, 40, 25, 20);
		getPartList().add(part);

		checkBox = new CGFCheckbox(main.isTsubuyaki(), 10, 160, 30, 30,
				new CGFCheckbox.Handler() {
			public void changeValue(boolean c) {
				main.setTsubuyaki(c);
				main.setScreenUpdated(true);
				setup();
			}
		});
		getPartList().add(checkBox);
		part = textPart("コンピュータのつぶやき", 50, 160, 320, 25, 20);
		getPartList().add(part);

		checkBox = new CGFCheckbox(main.isCursolEnable(), 10, 200, 30, 30,
				new CGFCheckbox.Handler() {
			public void changeValue(boolean c) {
				main.setCursolEnable(c);
				main.setScreenUpdated(true);
				setup();
			}
		});
		getPartList().add(checkBox);
		part = textPart("カーソルを有効にする", 50, 200, 320, 25, 20);
		getPartList().add(part);

		checkBox = new CGFCheckbox(main.isAutoScaleEnable(), 50, 240, 30, 30,
				new CGFCheckbox.Handler() {
			public void changeValue(boolean c) {
				main.setAutoScaleEnable(c);
				main.setScreenUpdated(true);
				setup();
			}
		});
		getPartList().add(checkBox);
		part = textPart("自動的に画面を拡大縮小する", 90, 240, 320, 25, 20);
		// Unlike the mute-dependent rows, both the box and its label are disabled here.
		if (!main.isCursolEnable()) {
			checkBox.setEnable(false);
			part.setEnable(false);
		}
		getPartList().add(part);
		
		CGFButton button;
		button = new CGFButton("close", new Runnable() {
			public void run() {
				main.closeDialog(HRSettingDialog.this);
			}
		}, 10, 410, 120, 30, 20);
		getPartList().add(button);

	}
	/**
	 * Back closes the dialog and returns true.
	 */
	public boolean back() {
		main.closeDialog(this);
		return true;
	}
}
