/*
 * Loads a game's fixed stage setup from one XML document into in-memory tables: game modes with
 * their stage lists, board maps made of cells, music sets, music titles and endings. The
 * constructor reads five list sections under the root in turn and builds one data object per child
 * element, and each object parses its own attributes and children. No section looks up another
 * while it is parsed, so the sections can be read in any order. Games, maps, music sets and
 * endings are each indexed by their number. Each getter returns the live collection, so callers
 * can change the tables.
 */
package telroro.hr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.dom4j.Document;
import org.dom4j.Element;

import telroro.xml.XMLUtil;

public class HRGameStage {

	/**
	 * Keyed by the game type turned into a string, so iteration follows string order: types 2 and
	 * 10 come out as "10" then "2".
	 */
	private SortedMap<String, GameData> gameMap = new TreeMap<String, GameData>();

	/**
	 * Keyed by each map's no attribute; a later map with the same no replaces the earlier one.
	 */
	private Map<String, MapData> mapMap = new HashMap<String, MapData>();

	/**
	 * Keyed by the bgm no attribute; duplicates keep only the last one read.
	 */
	private Map<String, BgmData> bgmMap = new HashMap<String, BgmData>();

	/**
	 * Holds every bgminfo element in document order, duplicates included, with no index.
	 */
	private List<BgmInfoData> bgmInfoList = new ArrayList<BgmInfoData>();

	/**
	 * Keyed by the ending's number as an Integer; a later ending with the same number replaces the
	 * earlier one.
	 */
	private Map<Integer, EndingData> endingMap = new HashMap<Integer, EndingData>();
	
	public HRGameStage(Document doc) {
		Element root = doc.getRootElement();

		Element gameListElement = XMLUtil.getChildNode(root, "gamelist");
		List<Element> gameElementList = XMLUtil.getChildNodeList(gameListElement, "game");
		for (Element element : gameElementList) {
			GameData gameData = new GameData(element);
			// The int type becomes the string key; two games of the same type keep only the last.
			this.getGameMap().put(String.valueOf(gameData.getType()), gameData);
		}

		Element mapListElement = XMLUtil.getChildNode(root, "maplist");
		List<Element> mapElementList = XMLUtil.getChildNodeList(mapListElement, "map");
		for (Element element : mapElementList) {
			MapData mapData = new MapData(element);
			this.getMapMap().put(mapData.getNo(), mapData);
		}

		Element bgmListElement = XMLUtil.getChildNode(root, "bgmlist");
		List<Element> bgmElementList = XMLUtil.getChildNodeList(bgmListElement, "bgm");
		for (Element element : bgmElementList) {
			// BgmData, BgmInfoData and EndingData are non-static inner classes, so they can only
			// be built with an HRGameStage as their enclosing object, as this constructor does.
			BgmData bgmData = new BgmData(element);
			this.getBgmMap().put(bgmData.getNo(), bgmData);
		}

		Element bgmInfoListElement = XMLUtil.getChildNode(root, "bgminfolist");
		List<Element> bgmInfoElementList = XMLUtil.getChildNodeList(bgmInfoListElement, "bgminfo");
		for (Element element : bgmInfoElementList) {
			BgmInfoData bgmInfoData = new BgmInfoData(element);
			this.getBgmInfoList().add(bgmInfoData);
		}
		
		Element endingListElement = XMLUtil.getChildNode(root, "endinglist");
		List<Element> endingElementList = XMLUtil.getChildNodeList(endingListElement, "ending");
		for (Element element : endingElementList) {
			EndingData endingData = new EndingData(element);
			this.getEndingMap().put(endingData.getNo(), endingData);
		}
	}

	public SortedMap<String, GameData> getGameMap() {
		return gameMap;
	}

	public Map<String, MapData> getMapMap() {
		return mapMap;
	}

	public Map<String, BgmData> getBgmMap() {
		return bgmMap;
	}

	public List<BgmInfoData> getBgmInfoList() {
		return bgmInfoList;
	}

	public Map<Integer, EndingData> getEndingMap() {
		return endingMap;
	}

	/**
	 * One board square read from a cell element: row and col place it in MapData's grid, and the
	 * point values and place come straight from integer attributes.
	 */
	public static class CellData {
		private int row;

		private int col;

		private int point;

		private int aiPoint;

		private int place;

		private boolean central;

		public CellData(Element element) {
			this.setRow(XMLUtil.getAttributeIntegerByName(element, "row"));
			this.setCol(XMLUtil.getAttributeIntegerByName(element, "col"));
			this.setPoint(XMLUtil.getAttributeIntegerByName(element, "point"));
			this.setAiPoint(XMLUtil.getAttributeIntegerByName(element, "ai_point"));
			this.setPlace(XMLUtil.getAttributeIntegerByName(element, "place"));
			// central is true only when the attribute is exactly 1; any other number, such as 2,
			// gives false.
			this.setCentral(1 == XMLUtil.getAttributeIntegerByName(element, "central"));
		}

		public void setRow(int row) {
			this.row = row;
		}

		public int getRow() {
			return row;
		}

		public void setCol(int col) {
			this.col = col;
		}

		public int getCol() {
			return col;
		}

		public void setPoint(int point) {
			this.point = point;
		}

		public int getPoint() {
			return point;
		}

		public void setPlace(int place) {
			this.place = place;
		}

		public int getPlace() {
			return place;
		}

		public void setCentral(boolean central) {
			this.central = central;
		}

		public boolean isCentral() {
			return central;
		}

		public void setAiPoint(int aiPoint) {
			this.aiPoint = aiPoint;
		}

		public int getAiPoint() {
			return aiPoint;
		}
	}

	/**
	 * A board grid of height rows by width columns, 8 by 8 unless the element gives positive
	 * sizes.
	 */
	public static class MapData {
		private String no;

		private int width = 8;

		private int height = 8;

		private CellData[][] cellData;

		public MapData(Element node) {
			this.setNo(XMLUtil.getAttributeByName(node, "no"));
			// A size of zero or less keeps the default: width 10 with height 0 gives 8 rows of 10
			// columns.
			int n = XMLUtil.getAttributeIntegerByName(node, "width");
			if (n > 0)
				width = n;
			n = XMLUtil.getAttributeIntegerByName(node, "height");
			if (n > 0)
				height = n;

			// Indexed as [row][col]; squares with no cell element stay null, and a cell whose row
			// is outside 0 to height-1 or whose col is outside 0 to width-1 throws
			// ArrayIndexOutOfBoundsException here.
			cellData = new CellData[height][width];
			List<Element> list = XMLUtil.getChildNodeList(node, "cell");
			for (Element mapElement : list) {
				CellData data = new CellData(mapElement);
				this.setCellData(data.getRow(), data.getCol(), data);
			}
		}

		/**
		 * Returns null for a square that no cell element described.
		 */
		public CellData getCellData(int r, int c) {
			return cellData[r][c];
		}

		public void setCellData(int r, int c, CellData data) {
			cellData[r][c] = data;
		}

		public void setNo(String no) {
			this.no = no;
		}

		public String getNo() {
			return no;
		}

		public int getWidth() {
			return width;
		}

		/**
		 * Only the stored number changes; cellData keeps the size allocated in the constructor, so
		 * the valid indexes for getCellData stay the old ones.
		 */
		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		/**
		 * As with setWidth, the grid is not resized.
		 */
		public void setHeight(int height) {
			this.height = height;
		}
	}

	/**
	 * Attributes of one stage element; mapNo is kept as a string, so it matches the String keys of
	 * getMapMap directly.
	 */
	public static class StageData {
		private int no;

		private String name;

		private int difficulty;

		private String mapNo;

		private String bgm;

		private int tutorial;

		private int ending;

		public StageData(Element element) {
			this.setNo(XMLUtil.getAttributeIntegerByName(element, "no"));
			this.setName(XMLUtil.getAttributeByName(element, "name"));
			this.setDifficulty(XMLUtil.getAttributeIntegerByName(element, "difficulty"));
			this.setMapNo(XMLUtil.getAttributeByName(element, "map"));
			this.setBgm(XMLUtil.getAttributeByName(element, "bgm"));
			this.setTutorial(XMLUtil.getAttributeIntegerByName(element, "tutorial"));
			this.setEnding(XMLUtil.getAttributeIntegerByName(element, "ending"));
		}

		public int getDifficulty() {
			return difficulty;
		}

		public void setDifficulty(int difficulty) {
			this.difficulty = difficulty;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMapNo() {
			return mapNo;
		}

		public void setMapNo(String mapNo) {
			this.mapNo = mapNo;
		}

		public void setNo(int no) {
			this.no = no;
		}

		public int getNo() {
			return no;
		}

		public String getBgm() {
			return bgm;
		}

		public void setBgm(String bgm) {
			this.bgm = bgm;
		}

		public void setTutorial(int tutorial) {
			this.tutorial = tutorial;
		}

		public int getTutorial() {
			return tutorial;
		}

		public void setEnding(int ending) {
			this.ending = ending;
		}

		public int getEnding() {
			return ending;
		}
	}

	/**
	 * A game mode with its stages; its type becomes the key in getGameMap.
	 */
	public static class GameData {

		private int type;

		private String name;

		private String cond;

		private String secret;

		/**
		 * Filled once by the constructor, in the order the stage elements appear.
		 */
		private List<StageData> stageList = new ArrayList<HRGameStage.StageData>();

		public GameData(Element element) {
			this.setType(XMLUtil.getAttributeIntegerByName(element, "type"));
			this.setName(XMLUtil.getAttributeByName(element, "name"));
			this.setCond(XMLUtil.getAttributeByName(element, "cond"));
			this.setSecret(XMLUtil.getAttributeByName(element, "secret"));

			List<Element> list = XMLUtil.getChildNodeList(element, "stage");
			for (Element e : list) {
				StageData stage = new StageData(e);
				this.getStageList().add(stage);
			}
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public List<StageData> getStageList() {
			return stageList;
		}

		public String getCond() {
			return cond;
		}

		public void setCond(String cond) {
			this.cond = cond;
		}

		public String getSecret() {
			return secret;
		}

		public void setSecret(String secret) {
			this.secret = secret;
		}

	}

	/**
	 * Music set read from one bgm element: a normal track plus the usertime and aitime tracks,
	 * indexed by no in getBgmMap.
	 */
	public class BgmData {
		private String no;

		private String normalBgm;

		private String userTimeBgm;

		private String aiTimeBgm;

		public BgmData(Element element) {
			this.setNo(XMLUtil.getAttributeByName(element, "no"));
			this.setNormalBgm(XMLUtil.getAttributeByName(element, "normal"));
			this.setUserTimeBgm(XMLUtil.getAttributeByName(element, "usertime"));
			this.setAiTimeBgm(XMLUtil.getAttributeByName(element, "aitime"));
		}

		public void setNo(String no) {
			this.no = no;
		}

		public String getNo() {
			return no;
		}

		public void setNormalBgm(String normalBgm) {
			this.normalBgm = normalBgm;
		}

		public String getNormalBgm() {
			return normalBgm;
		}

		public void setUserTimeBgm(String userTimeBgm) {
			this.userTimeBgm = userTimeBgm;
		}

		public String getUserTimeBgm() {
			return userTimeBgm;
		}

		public void setAiTimeBgm(String aiTimeBgm) {
			this.aiTimeBgm = aiTimeBgm;
		}

		public String getAiTimeBgm() {
			return aiTimeBgm;
		}
	}

	/**
	 * Pairs a name attribute with a title attribute; these are kept only in the ordered list, not
	 * indexed.
	 */
	public class BgmInfoData {
		private String name;

		private String title;

		public BgmInfoData(Element node) {
			this.setName(XMLUtil.getAttributeByName(node, "name"));
			this.setTitle(XMLUtil.getAttributeByName(node, "title"));
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}
	}

	/**
	 * One boarddata entry of an ending; created from inside EndingData, so it shares EndingData's
	 * enclosing HRGameStage.
	 */
	public class BoardData {
		private int gameno;

		private int stageno;

		private long start;

		private long interval;

		/**
		 * start and interval are read as ints and widened to long.
		 */
		public BoardData(Element elm) {
			this.setGameno(XMLUtil.getAttributeIntegerByName(elm, "gameno"));
			this.setStageno(XMLUtil.getAttributeIntegerByName(elm, "stageno"));
			this.setStart(XMLUtil.getAttributeIntegerByName(elm, "start"));
			this.setInterval(XMLUtil.getAttributeIntegerByName(elm, "interval"));
		}

		public int getGameno() {
			return gameno;
		}

		public void setGameno(int gameno) {
			this.gameno = gameno;
		}

		public int getStageno() {
			return stageno;
		}

		public void setStageno(int stageno) {
			this.stageno = stageno;
		}

		public long getStart() {
			return start;
		}

		public void setStart(long start) {
			this.start = start;
		}

		public long getInterval() {
			return interval;
		}

		public void setInterval(long interval) {
			this.interval = interval;
		}

		/**
		 * Two entries are equal when gameno and stageno match, whatever their start and interval:
		 * (1, 2, start 0, interval 100) equals (1, 2, start 50, interval 0), so contains and
		 * indexOf on a list find entries by that pair alone. Null or any other type gives false.
		 */
		public boolean equals(Object obj) {
			boolean b = false;
			if (obj != null && obj instanceof BoardData) {
				BoardData bd = (BoardData) obj;
				b = gameno == bd.getGameno() && stageno == bd.getStageno();
			}
			return b;
		}
	}

	/**
	 * One ending with its music, messages, end time and the boarddata entries it lists.
	 */
	public class EndingData {
		private int no;

		private String bgm;

		private List<BoardData> boardDataList = new ArrayList<HRGameStage.BoardData>();

		private long endtime;

		private String msg;

		private String clearmsg;

		public EndingData(Element element) {
			this.setNo(XMLUtil.getAttributeIntegerByName(element, "no"));
			this.setBgm(XMLUtil.getAttributeByName(element, "bgm"));
			// endtime is read as an int and widened to long.
			this.setEndtime(XMLUtil.getAttributeIntegerByName(element, "endtime"));
			this.setMsg(XMLUtil.getAttributeByName(element, "msg"));
			this.setClearmsg(XMLUtil.getAttributeByName(element, "clearmsg"));

			// Each boarddata child becomes a BoardData in document order; an ending with no
			// children keeps an empty list.
			List<Element> elementList = XMLUtil.getChildNodeList(element, "boarddata");
			for (Element elm : elementList) {
				BoardData boardData = new BoardData(elm);
				boardDataList.add(boardData);
			}
		}

		public int getNo() {
			return no;
		}

		public void setNo(int no) {
			this.no = no;
		}

		public String getBgm() {
			return bgm;
		}

		public void setBgm(String bgm) {
			this.bgm = bgm;
		}

		public List<BoardData> getBoardDataList() {
			return boardDataList;
		}

		public long getEndtime() {
			return endtime;
		}

		public void setEndtime(long endtime) {
			this.endtime = endtime;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public String getClearmsg() {
			return clearmsg;
		}

		public void setClearmsg(String msg) {
			this.clearmsg = msg;
		}
	}
}
