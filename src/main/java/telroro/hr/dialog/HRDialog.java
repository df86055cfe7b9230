/*
 * Base dialog that sets text size 20 and a semi-transparent grey background.
 */
package telroro.hr.dialog;

import telroro.cgf.CGFColor;
import telroro.cgf.dialog.CGFDialog;

public class HRDialog extends CGFDialog {
	public HRDialog() {
		setTextSize(20);
		setBackGround(new CGFColor(191, 191, 191, 191));
	}
}
