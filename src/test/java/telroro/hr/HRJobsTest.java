/*
 * Walks through the app's jobs from end to end on a Robolectric device. Each test builds a fresh
 * HRDevice and reaches a screen by tapping dialog parts by their text or by fixed frame points
 * such as (256, 320). It then checks dialogs, game state, music, saved XML files, frame pixels and
 * started intents. winLastStage and closeAndPlay chain the steps shared by several tests: winning
 * the first game's last stage, and playing one move. A restarted app reads the files that the
 * earlier one saved, so statistics, clear data and settings carry over.
 */
package telroro.hr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFPoint;
import telroro.cgf.CGFSetting;
import telroro.cgf.CGFUIPart;
import telroro.cgf.dialog.CGFMessageDialog;
import telroro.cgf.dialog.CGFOkCancelDialog;
import telroro.hr.dialog.HRGameFinishDialog;
import telroro.hr.dialog.HRMenuDialog;
import telroro.hr.dialog.HRSettingDialog;
import telroro.hr.dialog.HRStartDialog;
import telroro.xml.XMLUtil;

/**
 * One test a job, with the app started as the device starts it and used through touches and keys.
 */
@RunWith(RobolectricTestRunner.class)
public class HRJobsTest {
	/**
	 * Reads a saved file whole as UTF-8 text, so a test can search it for attributes.
	 */
	static String read(java.io.File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Wins the first game's last stage, which has the ending, from a board where the player's
	 * one move fills it; stages 0 and 1 are taken as won before.
	 */
	static void winLastStage(HRDevice d) {
		// With wins on stages 0 and 1 counted, startStage taps part 2 * 2 = 4 as the tile of an
		// open stage rather than a lock.
		d.main().getStatics().addWin("1", "0");
		d.main().getStatics().addWin("1", "1");
		d.startStage("はじめての盤", 2);
		int[][] board = HRDevice.filled(6, 6, HRGame.PLAYER_ONE);
		// The corners and (0,1) are empty; tapping (0,1) flips (0,2) against (0,3) and leaves
		// every other cell holding a player's stone.
		board[0][0] = board[0][5] = board[5][0] = board[5][5] = HRGame.NON_PLACE;
		board[0][1] = HRGame.NON_PLACE;
		board[0][2] = HRGame.PLAYER_TWO;
		d.setBoard(board);
		d.tap(CGFLocation.instance(0, 1));
		d.waitFor(() -> d.top() instanceof HRGameFinishDialog);
	}

	@Test
	public void launchShowsTheOpeningAndPlaysItsMusic() {
		HRDevice d = new HRDevice();
		assertTrue(d.isOpening());
		// pixel reads the drawn frame, which the HRDevice constructor has waited for, so at least
		// one opening frame is present.
		assertEquals(0xff1f3f6f, d.pixel(256, 320));
		assertEquals("cr_opening", d.musicFile());
		assertTrue(d.musicPlayer().isPlaying());
	}

	@Test
	public void tapOnTheOpeningOpensTheStartMenu() {
		HRDevice d = new HRDevice();
		d.tap(256, 320);
		assertTrue(d.top() instanceof HRStartDialog);
		assertEquals(List.of("ゲーム開始", "成績をみる", "ゲームの説明", "設定", "本ゲームについて", "終了"), d.texts());
	}

	@Test
	public void chosenOpenStageStartsWithItsBoardAndMusic() {
		HRDevice d = new HRDevice();
		d.tap(256, 320);
		d.tap("ゲーム開始");
		assertEquals(List.of("はじめての盤", "ポイントの盤", "<<戻る"), d.texts());
		// The second game stays disabled until the first game's last stage is won, as
		// progressUnlocksGamesAndSurvivesARestart shows.
		assertFalse(d.part("ポイントの盤").isEnable());
		d.tap("はじめての盤");
		// Stage i's tile is part 2 * i, as startStage uses, so part 2 is stage 1; with no wins it
		// shows a lock, and tapping it starts no game.
		List<CGFUIPart> tiles = d.top().getPartList();
		assertEquals("1.png", tiles.get(0).getImageFile());
		assertEquals("ロック", tiles.get(2).getText());
		d.tap(tiles.get(2));
		assertNull(d.game());
		d.tap(tiles.get(0));
		// Half a second lets the stage dialog close and the game start before the checks.
		d.run(500);
		assertNull(d.top());
		assertEquals("1", d.game().getMapNo());
		assertEquals(2, d.game().score(HRGame.PLAYER_ONE));
		assertEquals(2, d.game().score(HRGame.PLAYER_TWO));
		assertEquals("natsuzora", d.musicFile());
	}

	@Test
	public void computerAnswersThePlayersStone() throws IOException {
		HRDevice d = new HRDevice();
		d.startStage("はじめての盤", 0);
		d.tap(CGFLocation.instance(2, 3));
		d.waitFor(d::playerTurn);
		assertEquals(HRGame.PLAYER_ONE, d.game().getBoard(CGFLocation.instance(2, 3)));
		// One stone from each side plus the four opening stones make 6, whatever flips happened,
		// because flips only change colors.
		assertEquals(6, d.game().score(HRGame.PLAYER_ONE) + d.game().score(HRGame.PLAYER_TWO));
		assertTrue(d.main().getAi().getMsgMap().containsValue(d.game().getMsg()));
		// Untouched, the frames after the computer's move already show its flips, score and remark,
		// as a redraw asked for now does, and the remark goes away after about a second.
		d.run(100);
		int[] shown = d.activity.g.pixels.clone();
		assertTrue(d.game().isMsgEnable());
		d.main().setScreenUpdated(true);
		d.run(100);
		assertArrayEquals(shown, d.activity.g.pixels);
		d.run(1200);
		assertFalse(Arrays.equals(shown, d.activity.g.pixels));
		// statics.xml in the external files folder already counts one game for this stage.
		assertTrue(read(d.saved("statics.xml")).contains("game=\"1\""));
	}

	@Test
	public void boardScrollsZoomsAndFits() {
		HRDevice d = new HRDevice();
		d.startStage("はじめての盤", 0);
		float fitted = d.main().getScaleRate();
		// realPoint2BoardPoint maps a frame pixel to board coordinates; dragging up and left by
		// 100 pixels moves the board, so the same pixel lands further right and down on it.
		CGFPoint before = d.main().realPoint2BoardPoint(new CGFPoint(256, 320));
		d.drag(300, 400, 200, 300);
		d.run(1000);
		CGFPoint after = d.main().realPoint2BoardPoint(new CGFPoint(256, 320));
		assertTrue(after.x > before.x && after.y > before.y);
		// A vertical drag at x=30 zooms; 100 pixels upward multiplies the scale by the fourth root
		// of 2, about 1.19.
		d.drag(30, 350, 30, 250);
		d.run(1000);
		assertEquals(fitted * Math.sqrt(Math.sqrt(2)), d.main().getScaleRate(), 0.02);
		d.tap(32, 128);
		d.run(1000);
		assertEquals(1.0f, d.main().getScaleRate(), 0.02);
		d.tap(32, 448);
		d.run(1000);
		assertEquals(fitted, d.main().getScaleRate(), 0.02);
		// a dialog taller than the screen follows the finger, in units
		d.main().showMessageDialog("あ".repeat(28 * 30));
		d.drag(256, 500, 256, 400);
		// The scroll offset is in dialog units, so the 100 frame pixels of the drag are divided by
		// the screen rate.
		assertEquals(-100 / d.main().getScreenRate(), d.top().getScrollOffset(), 30);
	}

	@Test
	public void menuButtonSuspendsOrOpensTheSettings() {
		HRDevice d = new HRDevice();
		d.startStage("はじめての盤", 0);
		d.tap(469, 587);
		assertTrue(d.top() instanceof HRMenuDialog);
		d.tap("設定");
		assertTrue(d.top() instanceof HRSettingDialog);
		// The first close leaves the settings for the menu, and CLOSE then shuts the menu, leaving
		// no dialog.
		d.tap("close");
		d.tap("CLOSE");
		assertNull(d.top());
		d.tap(469, 587);
		// Suspending ends the game and returns to the opening with the start menu on top.
		d.tap("ゲーム中断");
		assertTrue(d.top() instanceof HRStartDialog);
		assertTrue(d.isOpening());
	}

	/**
	 * Closes the open settings and menu, if any, plays a legal cell and gives the remark that the
	 * game holds after the computer's answer.
	 */
	static String closeAndPlay(HRDevice d) {
		if (d.top() != null) {
			d.tap("close");
			d.tap("CLOSE");
		}
		d.tap(d.game().getCanPlaceMap().keySet().iterator().next());
		d.waitFor(d::playerTurn);
		return d.game().getMsg();
	}

	@Test
	public void settingsActAtOnceAndAreSaved() throws IOException {
		HRDevice d = new HRDevice();
		d.startStage("はじめての盤", 0);
		// With default settings, a move draws a remark from the computer.
		assertNotNull(closeAndPlay(d));
		d.tap(469, 587);
		d.tap("設定");
		// Part 0 toggles mute: the music player is released at once, and sound.mute=1 is written
		// to user_setting.xml straight away.
		d.tap(d.top().getPartList().get(0));
		assertNull(d.musicPlayer());
		CGFSetting saved = new CGFSetting(XMLUtil.parseXMLString(read(d.saved("user_setting.xml"))), null);
		assertEquals("1", saved.getStringValue("sound.mute"));
		// Part 2 stays disabled while sound is muted.
		assertFalse(d.top().getPartList().get(2).isEnable());
		d.tap(d.top().getPartList().get(0));
		assertTrue(d.musicPlayer().isPlaying());
		// Part 6 switches the computer's remarks off, so the next move leaves no message; tapped
		// again later, it switches them back on.
		d.tap(d.top().getPartList().get(6));
		assertNull(closeAndPlay(d));
		d.tap(469, 587);
		d.tap("設定");
		d.tap(d.top().getPartList().get(6));
		String remark = closeAndPlay(d);
		assertNotNull(remark);
		assertEquals(d.main().getAi().getAiMsg(), remark);
		d.tap(469, 587);
		d.tap("設定");
		// Part 10 is enabled only while the cursor, toggled by part 8, is on.
		assertFalse(d.top().getPartList().get(10).isEnable());
		d.tap(d.top().getPartList().get(8));
		assertTrue(d.main().isCursolEnable());
		assertTrue(d.top().getPartList().get(10).isEnable());
	}

	@Test
	public void statisticsShowPerStageAndAreDeletedAfterConfirmation() throws IOException {
		HRDevice d = new HRDevice();
		// Three games and one draw show as 0 wins, 1 draw and 2 losses, so losses come out as
		// games minus wins minus draws: 3 - 0 - 1 = 2.
		for (int i = 0; i < 3; i++) {
			d.main().countupGame(1, 0);
		}
		d.main().countupDraw(1, 0);
		d.tap(256, 320);
		d.tap("成績をみる");
		d.tap("はじめての盤");
		assertEquals(List.of("ステージ1", "0勝", "1分", "2敗", "ステージ2", "対戦なし", "ステージ3", "対戦なし", "close"), d.texts());
		d.tap("close");
		d.tap("成績削除");
		// Deleting asks first; only after OK are the data gone from memory and from statics.xml.
		d.tap("OK");
		assertNull(d.main().getStatics().staticsData("1", "0"));
		assertFalse(read(d.saved("statics.xml")).contains("staticsdata"));
	}

	@Test
	public void manualButtonOpensTheManualInTheBrowser() {
		HRDevice d = new HRDevice();
		d.tap(256, 320);
		d.tap("ゲームの説明");
		// Robolectric records the ACTION_VIEW intent instead of starting a browser, so the test
		// reads the address from it.
		Intent intent = shadowOf(d.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/manual.html", intent.getDataString());
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheOfficialSite() {
		HRDevice d = new HRDevice();
		d.tap(256, 320);
		d.tap("本ゲームについて");
		assertNotNull(d.part("Version 1.0"));
		d.tap("公式サイト");
		assertEquals("https://example.com/", shadowOf(d.activity).getNextStartedActivity().getDataString());
		d.tap("close");
		assertTrue(d.top() instanceof HRStartDialog);
	}

	@Test
	public void exitButtonEndsTheApp() {
		HRDevice d = new HRDevice();
		d.tap(256, 320);
		d.tap("終了");
		assertTrue(d.activity.isFinishing());
	}

	@Test
	public void backClosesADialogOrAsksBeforeEnding() {
		HRDevice d = new HRDevice();
		// With no dialog open on the opening, back asks before ending, and Cancel only closes the
		// question.
		d.key(KeyEvent.KEYCODE_BACK);
		assertTrue(d.top() instanceof CGFOkCancelDialog);
		d.tap("Cancel");
		assertNull(d.top());
		d.tap(256, 320);
		d.tap("本ゲームについて");
		// With a dialog open, back closes it and returns to the start menu; back on the start menu
		// asks again, and the app ends only after OK.
		d.key(KeyEvent.KEYCODE_BACK);
		assertTrue(d.top() instanceof HRStartDialog);
		d.key(KeyEvent.KEYCODE_BACK);
		assertFalse(d.activity.isFinishing());
		d.tap("OK");
		assertTrue(d.activity.isFinishing());
	}

	@Test
	public void winningTheStageWithTheEndingPlaysIt() throws IOException {
		HRDevice d = new HRDevice();
		winLastStage(d);
		// Winning stage 2 writes its clear data, with stageno 2, to clearData.xml.
		assertTrue(read(d.saved("clearData.xml")).contains("stageno=\"2\""));
		d.tap("close");
		assertTrue(d.main().inEnding());
		assertEquals("tabidachi", d.musicFile());
		// Pausing during the ending keeps its music playing, unlike the pause on the opening in
		// pauseStopsTheSoundAndTheDeviceDrivesBannerMenuAndOrientation.
		d.controller.pause();
		assertTrue(d.musicPlayer().isPlaying());
		d.controller.resume();
		// the won stage's board comes 12 s in; halfway through it, its stones show unfaded
		Object endingDrawer = ReflectionHelpers.getField(d.main(), "endingDrawer");
		ReflectionHelpers.setField(endingDrawer, "startTime", System.currentTimeMillis() - 14500);
		d.run(200);
		// A cell is 70 board pixels scaled by 512/420, 85 after truncation; the checked pixel is
		// the middle of row 5, column 2, a player's stone on the won board.
		int cell = (int)(70 * 512 / 420f);
		assertEquals(0xff181818, d.pixel(cell * 2 + cell / 2, cell * 5 + cell / 2));
		// A tap ends the ending and returns to the opening with a message dialog on top.
		d.tap(256, 320);
		assertFalse(d.main().inEnding());
		assertTrue(d.isOpening());
		assertTrue(d.top() instanceof CGFMessageDialog);
	}

	@Test
	public void progressUnlocksGamesAndSurvivesARestart() {
		HRDevice d = new HRDevice();
		winLastStage(d);
		// Remarks are turned off before the restart, so the new app shows whether the setting was
		// reloaded.
		d.main().setTsubuyaki(false);
		// The old activity goes through its whole shutdown before a new device starts on the same
		// saved files.
		d.controller.pause().stop().destroy();
		HRDevice again = new HRDevice();
		assertEquals(1, again.main().getStatics().staticsData("1", "2").getWin());
		assertNotNull(again.main().getClearDataList().clearData(1, 2));
		assertFalse(again.main().isTsubuyaki());
		again.tap(256, 320);
		again.tap("ゲーム開始");
		// After the ending stage is won, a third game is listed and the second game becomes
		// enabled.
		assertEquals(List.of("はじめての盤", "ポイントの盤", "ひみつの盤", "<<戻る"), again.texts());
		assertTrue(again.part("ポイントの盤").isEnable());
	}

	@Test
	public void pauseStopsTheSoundAndTheDeviceDrivesBannerMenuAndOrientation() {
		HRDevice d = new HRDevice();
		d.controller.pause();
		assertNull(d.musicPlayer());
		d.controller.resume();
		assertTrue(d.musicPlayer().isPlaying());
		View adView = ReflectionHelpers.getField(d.activity, "adView");
		d.activity.setAdsEnable(false);
		// Each banner change is checked after the looper has run for 50 ms.
		d.run(50);
		assertEquals(View.INVISIBLE, adView.getVisibility());
		d.activity.setAdsEnable(true);
		d.run(50);
		assertEquals(View.VISIBLE, adView.getVisibility());
		// The device's menu key opens the settings directly, with no game running.
		d.key(KeyEvent.KEYCODE_MENU);
		assertTrue(d.top() instanceof HRSettingDialog);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, d.activity.getRequestedOrientation());
	}

	@Test
	public void musicFollowsTheLeaderAndEachSwitchIsHonoured() {
		HRDevice d = new HRDevice();
		d.startStage("はじめての盤", 0);
		int[][] board = new int[8][8];
		// The computer leads 18 stones to 2. The player's (2,3) flips only (3,3), so the player
		// still trails after the exchange, and the leader-based music switches to pinch.
		for (int c = 0; c < 8; c++) {
			board[0][c] = board[1][c] = HRGame.PLAYER_TWO;
		}
		board[3][3] = board[4][4] = HRGame.PLAYER_TWO;
		board[3][4] = board[4][3] = HRGame.PLAYER_ONE;
		d.setBoard(board);
		d.tap(CGFLocation.instance(2, 3));
		d.waitFor(d::playerTurn);
		assertEquals("pinch", d.musicFile());
		assertNotNull(d.effectPlayer());
		d.main().setEffectEnable(false);
		d.main().setBGMEnable(false);
		// Turning background music off releases the music player at once.
		assertNull(d.musicPlayer());
		d.tap(d.game().getCanPlaceMap().keySet().iterator().next());
		// This move may end the game, so the wait also accepts the finish dialog.
		d.waitFor(() -> d.playerTurn() || d.top() instanceof HRGameFinishDialog);
		assertNull(d.effectPlayer());
		assertNull(d.musicPlayer());
		// a track played once starts again when asked for after its end
		d.activity.getSoundPlayer().playMusicOnce("tabidachi");
		// Under the HRDevice media stub every track lasts 3000 ms, so 3.5 s runs past the end of
		// this one.
		d.run(3500);
		assertFalse(d.musicPlayer().isPlaying());
		d.activity.getSoundPlayer().playMusicOnce("tabidachi");
		assertTrue(d.musicPlayer().isPlaying());
	}
}
