/*
 * Each save-file format is round-tripped through reread before its contents are checked: play
 * statistics, per-stage clear boards and user settings. Loaded objects are checked for the values
 * that were recorded, and for null where nothing was recorded. A further test checks CGFUtil's
 * folder-containment check and its object dump.
 */
package telroro.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.dom4j.Document;
import org.junit.Test;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFSetting;
import telroro.cgf.CGFUtil;
import telroro.xml.XMLUtil;

/**
 * Statistics, clear data and settings, counted and written to XML and read back as the app
 * saves and loads them.
 */
public class HRRecordsTest {
	/**
	 * Formatting to text and parsing that text again makes each test check what a written save
	 * file holds, not just the live DOM tree.
	 */
	private static Document reread(Document doc) {
		return XMLUtil.parseXMLString(XMLUtil.formatXMLString(doc));
	}

	@Test
	public void staticsCountPerStageAndSurviveTheirXml() {
		HRStatics statics = new HRStatics();
		statics.addGame("1", "0");
		statics.addGame("1", "0");
		statics.addWin("1", "0");
		// Expected after reload: stage "1"/"0" has 2 games and 1 win, and stage "1"/"1" has 1
		// draw.
		statics.addDraw("1", "1");
		Document doc = XMLUtil.createNewDocument();
		statics.saveDocument(doc);
		HRStatics loaded = HRStatics.createInstance(reread(doc));
		assertEquals(2, loaded.staticsData("1", "0").getGame());
		assertEquals(1, loaded.staticsData("1", "0").getWin());
		assertEquals(1, loaded.staticsData("1", "1").getDraw());
		// A stage that was never counted gives null, not a record of zeros.
		assertNull(loaded.staticsData("2", "0"));
		// Counting goes on from the loaded values, so the win count moves from 1 to 2.
		loaded.addWin("1", "0");
		assertEquals(2, loaded.staticsData("1", "0").getWin());
	}

	@Test
	public void clearDataKeepsTheLastBoardOfEachStageThroughItsXml() {
		HRClearDataList list = new HRClearDataList();
		list.putClearData(1, 0, 2, 2, new int[][] {{1, 0}, {2, 1}});
		// A second put for stage (1, 0) replaces the first board, so the list holds 2 entries, not
		// 3.
		list.putClearData(1, 0, 2, 2, new int[][] {{2, 2}, {0, 1}});
		list.putClearData(1, 1, 1, 1, new int[][] {{1}});
		Document doc = XMLUtil.createNewDocument();
		list.saveDocument(doc);
		HRClearDataList loaded = HRClearDataList.createInstance(reread(doc));
		assertEquals(2, loaded.getClearList().size());
		// The two locations read here hold different stones on the two boards, so only the later
		// board can match both expected values.
		assertEquals(2, loaded.clearData(1, 0).stoneByLoc(CGFLocation.instance(0, 1)));
		assertEquals(0, loaded.clearData(1, 0).stoneByLoc(CGFLocation.instance(1, 0)));
	}

	static class Dumped {
		int[] values = {3, 4};
		/**
		 * A null array field must still appear in the dump.
		 */
		String[] none = null;
	}

	@Test
	public void filesStayInTheirFolderAndDumpsShowEveryArray() {
		assertTrue(CGFUtil.checkPathUnderDir("/save/a/statics.xml", "/save/a"));
		// A ".." segment that climbs out of the folder is rejected.
		assertFalse(CGFUtil.checkPathUnderDir("/save/a/../b/statics.xml", "/save/a"));
		// "/save/ab" begins with the text "/save/a" but is a sibling folder, so a plain
		// string-prefix check would wrongly accept it.
		assertFalse(CGFUtil.checkPathUnderDir("/save/ab/statics.xml", "/save/a"));
		String dump = CGFUtil.dumpObject(new Dumped());
		assertTrue(dump.contains("values=[") && dump.contains("3") && dump.contains("4"));
		assertTrue(dump.contains("none=["));
	}

	@Test
	public void userSettingsOverrideTheDefaultsAndReloadFromTheirXml() {
		Document defaults = XMLUtil.parseXMLString(
			"<setting><value key=\"sound.mute\">0</value><value key=\"sound.bgm\">1</value></setting>");
		// A null user document means only the defaults are in effect.
		CGFSetting setting = new CGFSetting(null, defaults);
		setting.setStringValue("sound.mute", "1");
		CGFSetting reloaded = new CGFSetting(reread(setting.saveDoc()), defaults);
		assertEquals("1", reloaded.getStringValue("sound.mute"));
		// "sound.bgm" was never set by the user, so it comes from the defaults.
		assertEquals("1", reloaded.getStringValue("sound.bgm"));
		assertNull(reloaded.getStringValue("game.cursol"));
		// The saved document holds only the keys the user set; defaults are not copied into it.
		assertFalse(XMLUtil.formatXMLString(setting.saveDoc()).contains("sound.bgm"));
	}
}
