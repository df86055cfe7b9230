/*
 * Lists games as clickable rows 40 pixels apart, with a back button below the last shown row.
 * Games whose secret condition is not cleared are skipped, and games whose type condition is not
 * cleared are shown disabled. An enabled row passes its game type to the caller's Handler.
 */
package telroro.hr.dialog;

import telroro.cgf.CGFColor;
import telroro.cgf.CGFUIPart;
import telroro.cgf.CGFUtil;
import telroro.cgf.dialog.CGFButton;
import telroro.hr.HRGameStage;
import telroro.hr.HRMain;

public class HRGameListDialog extends HRDialog {
	public interface Handler {
		public void click(HRMain main, int gameNo);
	}
	protected HRMain main;
	protected HRGameStage gameStage;
	private Handler handler;
	private CGFColor background = new CGFColor(63, 63, 63, 255);
	private CGFColor fontColor = new CGFColor(243, 243, 243, 255);
	public HRGameListDialog(HRMain main, HRGameStage gameStage, Handler handler) {
		this.main = main;
		this.gameStage = gameStage;
		this.handler = handler;

		setCloseEnable(true);
		setTextSize(20);
		setText("【ゲーム選択】");
		setWidth(360);
		setup();
	}
	
	public void setup() {
		getPartList().clear();
		CGFUIPart part;

		// Height counts every game in the map, hidden ones included: 5 games give 5*40+80 = 280.
		setHeight(gameStage.getGameMap().size() * 40 + 80);
		
		// r counts only shown rows, so shown rows pack with no gaps and the back button follows
		// them.
		int r = 0;
		for (HRGameStage.GameData gameData : gameStage.getGameMap().values()) {
			if (CGFUtil.isEmpty(gameData.getSecret())
					|| main.checkCondCleared(gameData.getSecret())) {
				part = textPart(gameData.getName(),
						2, r * 40 + 32, 356, 36, 20);
				boolean isCondCleared = main.checkCondCleared(
						String.valueOf(gameData.getType()));
				part.setEnable(isCondCleared);
				part.setBackGround(background);
				part.setTextColor(fontColor);
				// The value handed on is the game's type, which Handler.click receives as gameNo.
				part.setHandler(new GameHandler(gameData.getType()));
				getPartList().add(part);
				r++;
			}
		}
		CGFButton button;
		button = new CGFButton("<<戻る", new Runnable() {
			public void run() {
				main.closeDialog(HRGameListDialog.this);
			}
		}, 5, r * 40 + 35, 175, 40, 20);
		getPartList().add(button);
	}
	
	public boolean back() {
		main.closeDialog(this);
		return true;
	}

	private class GameHandler implements Runnable {
		private int gameNo;
		public GameHandler(int gameNo) {
			this.gameNo = gameNo;
		}
		public void run() {
			// With no handler, clicking a row does nothing.
			if (handler != null) {
				handler.click(main, gameNo);
			}
		}
	}
}
