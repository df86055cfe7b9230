package telroro.hr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the device would and plays a script given by -Dhr.script=FILE, one command a
 * line: tap X Y, drag X1 Y1 X2 Y2, key BACK, key MENU, key C, wait MS, shot FILE.png.
 * Coordinates are the frame's pixels; a relative shot path goes under target/. Without a script
 * the app runs for a few seconds and the opening is saved as target/opening.png.
 */
@RunWith(RobolectricTestRunner.class)
public class HRAndroidLauncher {
	@Test
	public void run() throws Exception {
		String script = System.getProperty("hr.script");
		// With no script property, a two-line script waits three seconds and saves the opening.
		List<String> lines = script == null
			? List.of("wait 3000", "shot opening.png")
			: Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8);
		HRDevice device = new HRDevice();
		System.out.println("frame " + device.activity.width + "x" + device.activity.height);
		for (String line : lines) {
			// A blank line splits into one empty word and is skipped below.
			String[] w = line.trim().split("\\s+");
			if (w[0].isEmpty()) {
				continue;
			}
			System.out.println("> " + line.trim());
			if (w[0].equals("tap") && w.length == 3) {
				// A word that is not a number throws NumberFormatException and ends the run.
				device.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
			} else if (w[0].equals("drag") && w.length == 5) {
				device.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
			} else if (line.trim().equals("key BACK")) {
				// BACK and MENU are matched on the whole line before the one-character case.
				device.key(KeyEvent.KEYCODE_BACK);
			} else if (line.trim().equals("key MENU")) {
				device.key(KeyEvent.KEYCODE_MENU);
			} else if (w[0].equals("key") && w.length == 2 && w[1].length() == 1) {
				// Any one character is typed through the virtual keyboard's key map.
				device.key(w[1].charAt(0));
			} else if (w[0].equals("wait") && w.length == 2) {
				device.run(Long.parseLong(w[1]));
			} else if (w[0].equals("shot") && w.length == 2) {
				File file = new File(w[1]).isAbsolute() ? new File(w[1]) : new File("target", w[1]);
				device.activity.g.save(file.getAbsolutePath());
				System.out.println("saved " + file.getAbsolutePath());
			} else {
				// A known word with the wrong count of words also lands here, so a typo stops the
				// run.
				throw new IllegalArgumentException("unknown script line: " + line);
			}
		}
	}
}
