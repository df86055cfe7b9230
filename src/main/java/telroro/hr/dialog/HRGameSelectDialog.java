/*
 * Shows one game's stages as tiles, four per row, each marked selectable, cleared or locked from
 * the recorded statistics. state carries from one stage to the next, so an unplayed stage is
 * selectable only right after a cleared one or at the start of an unlocked game. Picking a
 * selectable tile closes all dialogs and starts that stage.
 */
package telroro.hr.dialog;

import telroro.cgf.CGFColor;
import telroro.cgf.CGFUIPart;
import telroro.cgf.CGFUtil;
import telroro.cgf.dialog.CGFButton;
import telroro.hr.HRGameStage;
import telroro.hr.HRMain;
import telroro.hr.HRStatics;

public class HRGameSelectDialog extends HRDialog {
	private static final CGFColor BLACK = new CGFColor(31, 31, 31, 255);
	private static final CGFColor CLEAR_COLOR = new CGFColor(255, 255, 255, 255);
	private HRMain main;
	private int gameNo;
	public HRGameSelectDialog(HRMain main, int gameNo) {
		this.main = main;
		this.gameNo = gameNo;
		setWidth(480);
		setTextSize(20);
		setText("【ステージ選択】");
		setup();
	}

	public void setup() {
		getPartList().clear();
		// Games are keyed by their number as a string.
		HRGameStage.GameData gameData = main.getGameStage().getGameMap().get(String.valueOf(gameNo));
		int ix = 0;
		// state: 0=選択可能, 1=クリア済み, 2=ロック
		int state = 0;
		// A game whose condition is not yet cleared starts locked; a game with no condition starts
		// with its first stage selectable.
		if (!CGFUtil.isEmpty(gameData.getCond())) {
			if (main.checkCondCleared(String.valueOf(gameNo))) {
				// OK
				state = 0;
			} else {
				// NG 条件クリアしていない
				state = 2;
			}
		}
		// Trace: stage 1 with a win becomes cleared (1); stage 2 with no statistics becomes
		// selectable (0) because of that; stage 3 with no statistics stays locked (2). A stage
		// with statistics but no win is always selectable.
		for (HRGameStage.StageData stageData : gameData.getStageList()) {
			HRStatics.HRStaticsData staticsData = main.getStatics().staticsData(
					String.valueOf(gameNo), String.valueOf(stageData.getNo()));
			if (staticsData != null) {
				if (staticsData.getWin() > 0) {
					// winがある＝クリア済み
					state = 1;
				} else {
					state = 0;
				}
			} else {
				if (state == 1) {
					// 1つ前がクリア済みなので、次は選択可能
					state = 0;
				}
			}
			addStage(ix, stageData, state);
			// Once a stage is selectable, following stages without statistics stay locked.
			if (state == 0) {
				// 挑戦できるのは一つだけ
				state = 2;
			}

			ix++;
		}
		// 4つ単位で画面に配置する
		int r = (ix + 3) / 4;
		setHeight(r * 150 + 80);
		CGFButton button;
		button = new CGFButton("<<戻る", new Runnable() {
			public void run() {
				main.closeDialog(HRGameSelectDialog.this);
			}
		}, 5, r * 150 + 30, 120, 40, 20);
		getPartList().add(button);
	}
	public boolean back() {
		main.closeDialog(this);
		return true;
	}
	private void addStage(int ix, HRGameStage.StageData stageData, int state) {
		String img = main.mapImage(gameNo, stageData.getNo(), stageData.getMapNo());
		CGFUIPart part;
		// Grid position: ix 5 gives row 1, column 1, so x 125 and y 180.
		int r = ix / 4;
		int c = ix % 4;
		int x = c * 120 + 5;
		int y = r * 150 + 30;
		String stateString = "";
		if (state == 1) {
			stateString = "クリア済";
		} else if (state == 2) {
			stateString = "ロック";
		}
		part = textPart(stateString, x, y, 110, 110, 20);
		part.setTextAlign(CGFUIPart.ALIGN_CENTER);
		part.setTextColor(CLEAR_COLOR);
		// A stage with no map image gets a black tile behind the white state text.
		if (img == null) {
			part.setBackGround(BLACK);
		} else {
			part.setImageFile(img);
		}
		// Locked tiles are disabled and get no click handler.
		if (state == 2) {
			part.setEnable(false);
		} else {
			part.setHandler(new Handler(stageData.getNo()));
		}
		getPartList().add(part);
		part = textPart(stageData.getName(), x, y + 110, 110, 20, 16);
		getPartList().add(part);
	}

	private class Handler implements Runnable {
		private int stageNo;
		public Handler(int stageNo) {
			this.stageNo = stageNo;
		}
		public void run() {
			main.closeAllDialog();
			main.startGame(gameNo, stageNo);
		}
	}
}
