package telroro.hr;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFPoint;
import telroro.cgf.CGFRectangle;
import telroro.cgf.CGFUIPart;
import telroro.cgf.dialog.CGFDialog;
import telroro.plib.PLUtil;

/**
 * The device's part for tests and the launcher: starts HRAndroid through Robolectric, lets real
 * time pass while the main looper runs the frames, and sends touches and keys through the
 * activity's dispatch.
 */
public class HRDevice {
	/**
	 * Milliseconds per step, both slept and idled on the looper, so app time and real time move
	 * together.
	 */
	private static final long STEP = 16;

	public final ActivityController<HRAndroid> controller;
	public final HRAndroid activity;

	/**
	 * Starts the app afresh, with a media decoder under which every track plays for a few
	 * seconds, and runs it until the first frame after loading the assets has been drawn.
	 */
	public HRDevice() {
		// Every track reports 3000 ms of length and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		controller = Robolectric.buildActivity(HRAndroid.class);
		activity = controller.get();
		// Cleared before setup, so the wait below passes only on a main that setup made.
		activity.setMain(null);
		controller.setup();
		// Bounded by waitFor's 20 s limit.
		waitFor(() -> main() != null && !appData().isStartup());
	}

	public HRMain main() {
		return activity.getMain();
	}

	public HRGame game() {
		return main().getGame();
	}

	/**
	 * A file that the app saved, in the external files folder.
	 */
	public File saved(String name) {
		return new File(activity.getExternalFilesDir(null), name);
	}

	public String musicFile() {
		// These helpers read private fields by name through reflection; a renamed field fails at
		// run time, not at compile time.
		return ReflectionHelpers.getField(activity.getSoundPlayer(), "musicFile");
	}

	public MediaPlayer musicPlayer() {
		return ReflectionHelpers.getField(activity.getSoundPlayer(), "musicPlayer");
	}

	public MediaPlayer effectPlayer() {
		return ReflectionHelpers.getField(activity.getSoundPlayer(), "effectPlayer");
	}

	private HRAppData appData() {
		return ReflectionHelpers.getField(main(), "appData");
	}

	public boolean isOpening() {
		return appData().isOpening();
	}

	/**
	 * The frame's ARGB pixel.
	 */
	public int pixel(int x, int y) {
		// Row-major: in a frame 512 wide, pixel (2, 1) is at index 1 * 512 + 2 = 514.
		return activity.g.pixels[y * activity.g.width + x];
	}

	/**
	 * The part of the top dialog with this text.
	 */
	public CGFUIPart part(String text) {
		// The first match wins; parts with null text never match, since text is the receiver of
		// equals.
		for (CGFUIPart part : top().getPartList()) {
			if (text.equals(part.getText())) {
				return part;
			}
		}
		throw new AssertionError("no part " + text + " in " + top());
	}

	public void tap(String text) {
		tap(part(text));
	}

	/**
	 * Taps the middle of a part of the top dialog, where the dialog drawer puts it.
	 */
	public void tap(CGFUIPart part) {
		HRDialogDrawer drawer = ReflectionHelpers.getField(main(), "dialogDrawer");
		CGFRectangle dialog = drawer.dialogRectangle();
		// The part's rectangle is moved by the dialog's origin, then converted with the screen
		// rate into the frame's pixels.
		CGFRectangle rect = PLUtil.antiScaledRect(part.rectangle(dialog.x, dialog.y), main().getScreenRate());
		// The middle: a rectangle at x 100 with width 50 is tapped at x 125.
		tap(rect.x + rect.width / 2, rect.y + rect.height / 2);
	}

	/**
	 * Taps the middle of a board cell as it is shown now.
	 */
	public void tap(CGFLocation loc) {
		CGFPoint point = main().location2RealPoint(loc);
		// Half a cell on screen, truncated by the cast: width 40, scale 1.5 and screen rate 1.0
		// give 30.
		int half = (int)(HRMain.CELL_WIDTH * main().getScaleRate() * main().getScreenRate() / 2);
		tap(point.x + half, point.y + half);
	}

	/**
	 * From the opening, through the start menu and the game list, to a stage of a game.
	 */
	public void startStage(String gameName, int stageIx) {
		tap(activity.width / 2, activity.height / 2);
		tap("ゲーム開始");
		tap(gameName);
		// Each stage takes two parts in the list, so stage n's tile is part 2n.
		tap(top().getPartList().get(stageIx * 2));
		run(1500);
	}

	/**
	 * Puts the stones on the board of the game in progress, for the player to move.
	 */
	public void setBoard(int[][] board) {
		// The given array itself becomes the board, so later changes to it show in the game.
		ReflectionHelpers.setField(game(), "board", board);
		// Legal moves are worked out again for the new board; the old map would still hold the
		// previous board's moves.
		game().setCanPlaceMap(game().createCanPlaceMap(HRGame.PLAYER_ONE));
		main().clearStoneImage();
	}

	public CGFDialog top() {
		return main().topDialog();
	}

	/**
	 * The texts of the top dialog's parts, in order.
	 */
	public List<String> texts() {
		List<String> result = new ArrayList<String>();
		for (CGFUIPart part : top().getPartList()) {
			result.add(part.getText());
		}
		return result;
	}

	/**
	 * A board of the given size filled with one player's stones.
	 */
	public static int[][] filled(int height, int width, int stone) {
		// Rows first: filled(6, 8, s) is six rows of eight.
		int[][] board = new int[height][width];
		for (int[] row : board) {
			Arrays.fill(row, stone);
		}
		return board;
	}

	public boolean playerTurn() {
		return main().isClickEnable() && game().getTurnPlayer() == HRGame.PLAYER_ONE
			&& !game().isThinking() && !main().hasEnableAnimation();
	}

	public void waitFor(BooleanSupplier condition) {
		// A condition already true returns before any step; a stuck one fails after 20 s of real
		// time.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			step();
		}
	}

	/**
	 * Runs the main looper in small steps while the same real time passes.
	 */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Do-while, so even run(0) takes one step.
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	public void step() {
		try {
			Thread.sleep(STEP);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set, and the looper is still idled.
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
	}

	public void tap(int x, int y) {
		// Down and up share one down time, as events of one gesture must.
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x, y);
		step();
		touch(down, MotionEvent.ACTION_UP, x, y);
		// 100 ms for the app to answer the release.
		run(100);
	}

	/**
	 * Down, several moves with frames between them, and up.
	 */
	public void drag(int x1, int y1, int x2, int y2) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			step();
			// Ten moves by integer division: from (0, 0) to (100, 50) they go (10, 5), (20, 10)
			// and on to (100, 50).
			touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		step();
		touch(down, MotionEvent.ACTION_UP, x2, y2);
		run(100);
	}

	private void touch(long down, int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.dispatchTouchEvent(event);
		// Recycled after dispatch, so the receiver must not keep the event.
		event.recycle();
	}

	public void key(int keyCode) {
		// Both edges are sent, so a handler on either one sees the key.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		run(100);
	}

	public void key(char c) {
		// One character may need several events, such as a shift; all are sent in order.
		for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[] {c})) {
			activity.dispatchKeyEvent(event);
		}
		run(100);
	}
}
