/*
 * Runs under Robolectric so that HRDevice can build the activity-based sketch and its main screen.
 * The tests drive it and check stage unlocking from statistics, the round trip between board cells
 * and screen points, control hit areas, alpha colour mixing, clipped pixel copies, line splitting
 * by width, the area the thinking animation redraws, and ending timing.
 */
package telroro.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import processing.core.PApplet;
import processing.core.PImage;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFPoint;
import telroro.cgf.CGFRectangle;
import telroro.cgf.CGFUtil;
import telroro.hr.dialog.HRGameSelectDialog;
import telroro.plib.PLUtil;

/**
 * What the screens rest on: stage states, the mapping between screen and board, the controls,
 * the pixel work and the ending's timing.
 */
@RunWith(RobolectricTestRunner.class)
public class HRScreenRulesTest {
	/**
	 * Reads the parts of a game's select dialog as one state text per stage tile.
	 */
	private static List<String> tileStates(HRMain main, int gameNo) {
		List<String> result = new ArrayList<String>();
		HRGameSelectDialog dialog = new HRGameSelectDialog(main, gameNo);
		// Takes the text of every second part, starting at index 0; the i + 1 < size test stops
		// before a last part that has no partner.
		for (int i = 0; i + 1 < dialog.getPartList().size(); i += 2) {
			result.add(dialog.getPartList().get(i).getText());
		}
		return result;
	}

	@Test
	public void stagesOpenOneAtATimeOnceTheGamesConditionIsMet() {
		HRMain main = new HRDevice().main();
		main.getStatics().addGame("1", "0");
		// One game played on stage "0" opens only the first tile ("" means open); the other tiles
		// stay "ロック".
		assertEquals(List.of("", "ロック", "ロック"), tileStates(main, 1));
		main.getStatics().addWin("1", "0");
		// A win marks stage 0 "クリア済" and opens the next tile.
		assertEquals(List.of("クリア済", "", "ロック"), tileStates(main, 1));
		assertFalse(main.checkCondCleared("2"));
		assertEquals(List.of("ロック", "ロック"), tileStates(main, 2));
		// A win on game "1" stage "2" meets game 2's condition, which opens game 2's first tile.
		main.getStatics().addWin("1", "2");
		assertTrue(main.checkCondCleared("2"));
		assertEquals(List.of("", "ロック"), tileStates(main, 2));
	}

	@Test
	public void screenPointsMapToCellsAndControls() {
		HRDevice d = new HRDevice();
		d.startStage("はじめての盤", 0);
		HRMain main = d.main();
		// Half a cell in real pixels: CELL_WIDTH is scaled by both rates, then halved.
		int half = (int)(HRMain.CELL_WIDTH * main.getScaleRate() * main.getScreenRate() / 2);
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				CGFPoint p = main.location2RealPoint(CGFLocation.instance(r, c));
				// Offsetting each cell's point by half a cell in x and y must map back to the same
				// cell, so the mapping is checked away from cell borders.
				assertEquals(CGFLocation.instance(r, c), main.realPoint2Location(new CGFPoint(p.x + half, p.y + half)));
			}
		}
		assertTrue(HRControl.inMenuButtonArea(main, 469, 587));
		// Same height as the menu button, 49 pixels further left, so it falls outside.
		assertFalse(HRControl.inMenuButtonArea(main, 420, 587));
		assertTrue(HRControl.inZoomButtonArea(main, 32, 128));
		assertTrue(HRControl.inScaleArea(main, 32, 300));
		// (32, 128) is the zoom button, not the scale area.
		assertFalse(HRControl.inScaleArea(main, 32, 128));
		assertTrue(HRControl.inFitButtonArea(main, 32, 448));
	}

	@Test
	public void coloursMixByAlphaAndImageWorkStaysInsideTheImage() {
		PApplet pa = new HRDevice().activity;
		// Blue at alpha 128 over opaque red keeps about half of each (red near 127, blue near
		// 128), and the result stays opaque.
		int mixed = PLUtil.mixColor(pa, pa.color(255, 0, 0, 255), pa.color(0, 0, 255, 128));
		assertEquals(127, pa.red(mixed), 1);
		assertEquals(128, pa.blue(mixed), 1);
		assertEquals(255, pa.alpha(mixed), 0);
		int halves = PLUtil.mixColor(pa, pa.color(255, 0, 0, 128), pa.color(0, 0, 255, 128));
		// Two half-transparent colours: 0.5 + 0.5 × (1 − 0.5) = 0.75 of 255, about 192.
		assertEquals(192, pa.alpha(halves), 1);
		assertEquals(128, pa.blue(halves), 1);
		assertEquals("1-2-3-4", CGFUtil.colorToString(CGFUtil.stringToColor("1-2-3-4")));
		HRImageManager images = new HRImageManager((HRPApplet)pa);
		// A missing image asset gives null rather than throwing.
		assertNull(images.imageByPathRect("none.png", new CGFRectangle(0, 0, 1, 1)));
		assertNull(images.imageByPathAlpha("none.png", 127));

		int red = pa.color(255, 0, 0, 255);
		PImage image = pa.createImage(4, 4, PApplet.ARGB);
		PLUtil.fillRectToImage(pa, image, 2, 2, 5, 5, red);
		// A rectangle from (2, 2) runs past the 4×4 image and is clipped: pixel 15, at (3, 3), is
		// filled.
		assertEquals(red, image.pixels[15]);
		// Index 9 is (1, 2), left of the rectangle, so it stays 0.
		assertEquals(0, image.pixels[11 - 2]);

		int blue = pa.color(0, 0, 255, 255);
		PImage stone = pa.createImage(2, 2, PApplet.ARGB);
		PLUtil.fillRectToImage(pa, stone, 0, 0, 2, 2, blue);
		PLUtil.fillRectToImage(pa, image, 0, 0, 4, 4, red);
		// Drawn at (-1, 3), only one stone pixel, at image (0, 3) with index 12, lands inside the
		// image; the other three are clipped.
		PLUtil.drawImageToImage(pa, image, stone, -1, 3);
		int blues = 0;
		for (int p : image.pixels) {
			blues += p == blue ? 1 : 0;
		}
		assertEquals(1, blues);
		assertEquals(blue, image.pixels[12]);
	}

	/**
	 * The timeout turns a split loop that never ends into a failure instead of a hang.
	 */
	@Test(timeout = 60000)
	public void messagesSplitIntoLinesOfTheWidth() {
		PApplet pa = new HRDevice().activity;
		List<String> lines = PLUtil.divStringByWidth(pa, "あいうえおかきくけこ", 20, 50);
		// Joining the lines gives back the whole text, so no character is lost or repeated.
		assertEquals("あいうえおかきくけこ", String.join("", lines));
		for (String line : lines) {
			assertTrue(pa.textWidth(line) <= 50);
		}
		// A width narrower than one character still moves forward, putting each character on a
		// line of its own.
		assertEquals(List.of("あ", "い"), PLUtil.divStringByWidth(pa, "あい", 20, 5));
	}

	@Test
	public void thinkingSpinsItsImageAloneUnderTheDialog() {
		HRDevice d = new HRDevice();
		d.startStage("はじめての盤", 0);
		// Taps the menu button, at the point tested above, so the dialog is on screen before the
		// snapshot.
		d.tap(469, 587);
		int[] still = d.activity.g.pixels.clone();
		d.game().setThinking(true);
		d.main().startAnimation(d.main().thinkingAnimation());
		d.run(200);
		for (int y = 0; y < d.activity.g.height; y++) {
			for (int x = 0; x < d.activity.g.width; x++) {
				// Outside a radius of 50 around (256, 256), every pixel must match the snapshot;
				// only the spinning image may redraw.
				if (Math.hypot(x - 256, y - 256) > 50) {
					assertEquals(still[y * d.activity.g.width + x], d.pixel(x, y));
				}
			}
		}
		// Thinking is switched off again so the game is not left in that state.
		d.game().setThinking(false);
	}

	@Test
	public void endingShowsEachStagesBoardInItsTurn() {
		HREndingDrawer ending = new HREndingDrawer(new HRDevice().main());
		ending.startEnding(1, false);
		// Stage 0's board is shown until 5999 ms; stage 1 starts at 6000.
		assertEquals(0, ending.inTimeBoardData(5999).getStageno());
		assertEquals(1, ending.inTimeBoardData(6000).getStageno());
		assertEquals(2, ending.inTimeBoardData(20000).getStageno());
		// One millisecond after 20000 ms, no board is shown.
		assertNull(ending.inTimeBoardData(20001));
	}
}
