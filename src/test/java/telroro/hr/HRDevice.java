package telroro.hr;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's part for tests and the launcher: starts HRAndroid through Robolectric, lets real
 * time pass while the main looper runs the frames, and sends touches and keys through the
 * activity's dispatch.
 */
public class HRDevice {
	private static final long STEP = 16;

	public final ActivityController<HRAndroid> controller;
	public final HRAndroid activity;

	/**
	 * Starts the app afresh, with a media decoder under which every track plays for a few
	 * seconds, and runs it until the first frames have loaded the assets.
	 */
	public HRDevice() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		controller = Robolectric.buildActivity(HRAndroid.class);
		activity = controller.get();
		activity.setMain(null);
		controller.setup();
		run(200);
	}

	public HRMain main() {
		return activity.getMain();
	}

	/**
	 * Runs the main looper in small steps while the same real time passes.
	 */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	public void step() {
		try {
			Thread.sleep(STEP);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
	}

	public void tap(int x, int y) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x, y);
		step();
		touch(down, MotionEvent.ACTION_UP, x, y);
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
			touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		step();
		touch(down, MotionEvent.ACTION_UP, x2, y2);
		run(100);
	}

	private void touch(long down, int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	public void key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		run(100);
	}

	public void key(char c) {
		for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[] {c})) {
			activity.dispatchKeyEvent(event);
		}
		run(100);
	}
}
