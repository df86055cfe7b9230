/*
 * Shows the result of a finished game with one button whose label depends on that result. setup
 * decides the outcome and stores cleared, ending and isClearMsgEnable. close reads them to start
 * the ending, the next game, or a restart, so setup must run before close.
 */
package telroro.hr.dialog;

import telroro.cgf.CGFUIPart;
import telroro.cgf.dialog.CGFButton;
import telroro.hr.HRGame;
import telroro.hr.HRGameStage;
import telroro.hr.HRMain;
import telroro.hr.HRStatics;

public class HRGameFinishDialog extends HRDialog {
	/**
	 * Set in setup only when player one won; close uses it to choose between advancing and
	 * retrying.
	 */
	private boolean cleared = false;

	private boolean isClearMsgEnable = false;
	private int ending = 0;

	private HRMain main;
	public HRGameFinishDialog(HRMain main) {
		this.main = main;
		setTextSize(20);
		setText("【ゲーム終了】");
		setWidth(360);
		setHeight(140);
		setCloseEnable(true);

		setup();
	}

	public void setup() {
		super.setup();
		getPartList().clear();
		CGFUIPart part;

		// A draw is any game condition that matches neither player.
		String msg = "引き分けです";
		if (main.getGame().getGameCondition() == HRGame.PLAYER_ONE) {
			msg = "あなたの勝利です！";
			cleared = true;
		} else if (main.getGame().getGameCondition() == HRGame.PLAYER_TWO) {
			msg = "あなたの敗北です";
		}
		part = textPart(msg, 5, 30, 350, 40, 30);
		getPartList().add(part);

		if (cleared) {
			// The stage list index and the stage's own number differ: the index finds the stage,
			// and its number keys the statistics.
			HRGameStage.GameData gameData = main.getGameStage().getGameMap().get(String.valueOf(main.getGame().getGameNo()));
			HRGameStage.StageData stageData = gameData.getStageList().get(main.getGame().getStageIx());
			ending = stageData.getEnding();

			HRStatics.HRStaticsData staticsData = main.getStatics().staticsData(
					String.valueOf(main.getGame().getGameNo()),
					String.valueOf(stageData.getNo()));
			// A win count of at most 1 counts as a first clear, which makes close pass true to
			// startEnding.
			if (staticsData.getWin() <= 1) {
				// 初めてのクリアなのでつぶやきを変えておく
				isClearMsgEnable = true;
			}

			msg = "次のゲームへ";
			// A stage with a positive ending has no next game, so the button reads close.
			if (ending > 0) {
				msg = "close";
			}
			CGFButton button;
			button = new CGFButton(msg, new Runnable() {
				public void run() {
					main.closeDialog(HRGameFinishDialog.this);
				}
			}, 185, 90, 170, 40, 20);
			getPartList().add(button);
		} else {
			CGFButton button;
			button = new CGFButton("もう一度挑戦", new Runnable() {
				public void run() {
					main.closeDialog(HRGameFinishDialog.this);
				}
			}, 185, 90, 170, 40, 20);
			getPartList().add(button);
		}
	}

	/**
	 * Win with ending above 0 starts that ending; win without one starts the next game; a loss or
	 * draw restarts.
	 */
	public void close() {
		super.close();
		if (cleared) {
			if (ending > 0) {
				main.startEnding(ending, isClearMsgEnable);
			} else {
				main.startNextGame();
			}
		} else {
			main.restartGame();
		}
	}
}
