/*
 * Checks game rules on an app started as the device starts it, in two ways. HRGame objects built
 * directly from numbers such as (1, 0) are used for move lists, flips and scores. Stages started
 * by taps are used for passes, game ends, the computer's choices and the cursor. Tests that need a
 * finished game load a nearly full board with setBoard, tap the one remaining cell and wait for
 * the finish dialog. Boards are int grids indexed by row, then column, and hold the HRGame stone
 * constants.
 */
package telroro.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import telroro.cgf.CGFLocation;
import telroro.hr.dialog.HRGameFinishDialog;

/**
 * The rules of a game: moves, flips, points, passes, the end of a game, the computer and the
 * cursor.
 */
@RunWith(RobolectricTestRunner.class)
public class HRGameRulesTest {
	private static CGFLocation loc(int row, int col) {
		return CGFLocation.instance(row, col);
	}

	/**
	 * The board must leave the tapped cell as the game's last move, or the wait fails after the 20
	 * seconds that waitFor allows.
	 */
	private static void finish(HRDevice d, int[][] board, CGFLocation last) {
		d.setBoard(board);
		d.tap(last);
		d.waitFor(() -> d.top() instanceof HRGameFinishDialog);
	}

	@Test
	public void movesAndFlipsFollowTheMapsCellsAndPoints() {
		HRMain main = new HRDevice().main();
		HRGame classic = new HRGame(main, 1, 0);
		// The standard opening offers four first moves, and (2,3) flips only (3,3).
		assertEquals(Set.of(loc(2, 3), loc(3, 2), loc(4, 5), loc(5, 4)), classic.getCanPlaceMap().keySet());
		assertEquals(List.of(loc(3, 3)), classic.makeFlipList(loc(2, 3), HRGame.PLAYER_ONE));
		assertFalse(classic.isVariousPoint());

		// a cell left out of the map takes no stone, even where it would flip one
		HRGame holed = new HRGame(main, 1, 2);
		// Placing at (0,0) would flip (0,1) by bracketing it with (0,2), so its absence from the
		// move map comes from the map's shape alone.
		int[][] board = new int[6][6];
		board[0][1] = HRGame.PLAYER_TWO;
		board[0][2] = HRGame.PLAYER_ONE;
		ReflectionHelpers.setField(holed, "board", board);
		assertFalse(holed.isEnableCell(loc(0, 0)));
		assertFalse(holed.createCanPlaceMap(HRGame.PLAYER_ONE).containsKey(loc(0, 0)));

		HRGame points = new HRGame(main, 1, 1);
		board = new int[8][8];
		board[0][0] = board[1][1] = board[0][1] = HRGame.PLAYER_ONE;
		ReflectionHelpers.setField(points, "board", board);
		// The three stones score 9, written here as 10 - 2 + 1, so cells on this map carry unequal
		// points, which isVariousPoint reports.
		assertEquals(10 - 2 + 1, points.score(HRGame.PLAYER_ONE));
		assertTrue(points.isVariousPoint());
	}

	@Test
	public void computerWithNoMovePassesBackToThePlayer() {
		HRDevice d = new HRDevice();
		d.startStage("はじめての盤", 0);
		// After the player's (0,2) flips (0,1), the computer's only stones are (7,5) and (7,6),
		// and no player stone lies between two of its stones. The computer therefore passes, and
		// the player's one move is (7,7), which brackets both with (7,4).
		int[][] board = new int[8][8];
		board[0][0] = HRGame.PLAYER_ONE;
		board[0][1] = HRGame.PLAYER_TWO;
		for (int c = 0; c < 5; c++) {
			board[7][c] = HRGame.PLAYER_ONE;
		}
		board[7][5] = board[7][6] = HRGame.PLAYER_TWO;
		d.setBoard(board);
		d.tap(loc(0, 2));
		d.waitFor(d::playerTurn);
		assertEquals("置くところがないのでパスします", d.game().getMsg());
		assertEquals(Set.of(loc(7, 7)), d.game().getCanPlaceMap().keySet());
	}

	@Test
	public void gameEndRecordsADrawOrALossAndOffersARetry() {
		HRDevice d = new HRDevice();
		d.startStage("はじめての盤", 0);
		// the last cell flips seven stones and leaves 32 each
		int[][] draw = new int[8][8];
		for (int r = 0; r < 8; r++) {
			java.util.Arrays.fill(draw[r], r < 3 ? HRGame.PLAYER_ONE : HRGame.PLAYER_TWO);
		}
		draw[0][7] = HRGame.PLAYER_TWO;
		draw[3][0] = HRGame.PLAYER_ONE;
		draw[7][0] = HRGame.NON_PLACE;
		finish(d, draw, loc(7, 0));
		assertTrue(d.texts().contains("引き分けです"));
		d.tap("もう一度挑戦");
		// Retrying restarts the same stage from its opening board, where each side has two stones.
		assertEquals(2, d.game().score(HRGame.PLAYER_ONE));

		int[][] loss = HRDevice.filled(8, 8, HRGame.PLAYER_TWO);
		// Tapping (0,0) flips only (0,1), bracketed by (0,2), which leaves 3 player stones against
		// 60.
		loss[0][0] = HRGame.NON_PLACE;
		loss[0][2] = HRGame.PLAYER_ONE;
		finish(d, loss, loc(0, 0));
		assertTrue(d.texts().contains("あなたの敗北です"));
		// The draw and the loss make two games on the stage; neither counts as a clear, so the
		// stage has no clear data.
		HRStatics.HRStaticsData data = d.main().getStatics().staticsData("1", "0");
		assertEquals(2, data.getGame());
		assertEquals(1, data.getDraw());
		assertEquals(0, data.getWin());
		assertNull(d.main().getClearDataList().clearData(1, 0));
	}

	@Test
	public void winIsRecordedAndLeadsToTheNextStage() {
		HRDevice d = new HRDevice();
		d.startStage("はじめての盤", 0);
		int[][] win = HRDevice.filled(8, 8, HRGame.PLAYER_ONE);
		// Tapping (0,0) flips (0,1) against (0,2), which fills the board with the player's stones,
		// 64 to 0.
		win[0][0] = HRGame.NON_PLACE;
		win[0][1] = HRGame.PLAYER_TWO;
		finish(d, win, loc(0, 0));
		assertTrue(d.texts().contains("あなたの勝利です！"));
		assertEquals(1, d.main().getStatics().staticsData("1", "0").getWin());
		// The clear data keeps the final board, where (0,1), flipped by the last move, holds the
		// player's stone.
		assertEquals(HRGame.PLAYER_ONE, d.main().getClearDataList().clearData(1, 0).stoneByLoc(loc(0, 1)));
		d.tap("次のゲームへ");
		// The next stage is index 1 and uses map "2".
		assertEquals(1, d.game().getStageIx());
		assertEquals("2", d.game().getMapNo());
	}

	@Test
	public void computerChoosesALegalMoveAndRemarksOnlyWhenAllowed() {
		HRDevice d = new HRDevice();
		d.startStage("はじめての盤", 0);
		HRAI ai = d.main().getAi();
		Map<CGFLocation, List<CGFLocation>> moves = d.game().getCanPlaceMap();
		// thinkPlace returns a key of the move map it is given and null for an empty map; a choice
		// also sets a remark taken from the message map.
		assertTrue(moves.containsKey(ai.thinkPlace(moves)));
		assertTrue(ai.getMsgMap().containsValue(ai.getAiMsg()));
		assertNull(ai.thinkPlace(new HashMap<CGFLocation, List<CGFLocation>>()));
		// a corner by the player is a very strong move, a plain cell none
		ai.mentionToYourPlace(List.of(), loc(0, 0));
		assertEquals(ai.getAiMessage("your_place_1"), d.game().getMsg());
		ai.mentionToYourPlace(List.of(), loc(2, 2));
		assertEquals("", d.game().getMsg());

		// aiMsg is cleared first, so the null afterwards shows that thinkPlace set no remark, not
		// that an older one was left.
		d.main().setTsubuyaki(false);
		ai.setAiMsg(null);
		ai.thinkPlace(moves);
		assertNull(ai.getAiMsg());
	}

	@Test
	public void withTheCursorTheFirstTapMovesItAndTheSecondPlaces() {
		HRDevice d = new HRDevice();
		d.main().setCursolEnable(true);
		d.startStage("はじめての盤", 0);
		d.tap(loc(2, 3));
		assertEquals(loc(2, 3), d.game().getCursolLoc());
		assertEquals(HRGame.NON_PLACE, d.game().getBoard(loc(2, 3)));
		// The first tap also zooms the board to scale 1.0. The second tap's screen point is
		// computed from the current scale, so waiting for the zoom to settle keeps that tap on the
		// same cell.
		d.run(1500);
		assertEquals(1.0f, d.main().getScaleRate(), 0.02);
		d.tap(loc(2, 3));
		d.waitFor(d::playerTurn);
		assertEquals(HRGame.PLAYER_ONE, d.game().getBoard(loc(2, 3)));
	}
}
