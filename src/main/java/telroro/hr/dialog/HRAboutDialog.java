package telroro.hr.dialog;

import telroro.cgf.CGFUIPart;
import telroro.cgf.dialog.CGFButton;
import telroro.hr.HRMain;

public class HRAboutDialog extends HRDialog {
	private HRMain main;
	public HRAboutDialog(HRMain main) {
		this.main = main;
		setTextSize(20);
		setText("【本ゲームについて】");
		setWidth(460);
		setHeight(160);
		setCloseEnable(true);
		setup();
	}
	public void setup() {
		// Clearing first lets setup run again without duplicating parts.
		getPartList().clear();
		CGFUIPart part;
		String version = main.getSetting().getStringValue("version_detail");
		part = textPart(version,
				10, 30, 460, 30, 20);
		getPartList().add(part);
		CGFButton button;
		button = new CGFButton("公式サイト", new Runnable() {
			public void run() {
				main.openUrl(main.getSetting().getStringValue("url.henriva"));
			}
		}, 300, 30, 120, 30, 20);
		getPartList().add(button);
		part = textPart("Copyright A.SAMPLE 2014", 10, 70, 460, 30, 20);
		getPartList().add(part);
		button = new CGFButton("close", new Runnable() {
			public void run() {
				main.closeDialog(HRAboutDialog.this);
			}
		}, 10, 120, 120, 30, 20);
		getPartList().add(button);
	}
	/**
	 * Any click that reaches this method closes the dialog and returns true.
	 */
	public boolean clicked() {
		main.closeDialog(this);
		return true;
	}
}
