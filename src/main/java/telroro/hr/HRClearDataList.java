/*
 * Records the final piece layout of each cleared stage, keyed by game and stage, and converts it
 * to and from an XML document through annotation-driven XMLUtil mapping. clearList is the
 * serialized form and clearMap is a keyed index built lazily from it. putClearData writes through
 * the map and then rebuilds the list so both stay in step, and saveDocument writes the list out.
 * Each record can also answer per-cell piece lookups through its own lazily built location map.
 */
package telroro.hr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

import telroro.cgf.CGFLocation;
import telroro.xml.XMLAttribute;
import telroro.xml.XMLElement;
import telroro.xml.XMLUtil;

public class HRClearDataList {
    /**
     * Each HRClearData maps to a "cleardata" child element of the root, and this list is what gets
     * read and written.
     */
    @XMLElement(clazz=HRClearData.class, value="cleardata")
    private List<HRClearData> clearList = new ArrayList<HRClearData>();
    /**
     * Index keyed by clearKey, built from clearList on the first getClearMap call and reused
     * afterwards.
     */
    private Map<String, HRClearData> clearMap = null;
    
    /**
     * Creates an empty instance and lets XMLUtil fill its annotated fields from the document; the
     * map stays unbuilt until first queried.
     */
    public static HRClearDataList createInstance (Document doc) {
        HRClearDataList clearDataList = new HRClearDataList();
        XMLUtil.documentToObject(doc, clearDataList);
        
        return clearDataList;
    }
    
    /**
     * クリアデータを追加.
     * 
     * @param gameNo ゲーム番号
     * @param stageNo ステージ番号
     * @param width 幅
     * @param height 高さ
     * @param stoneData 状態
     */
    public void putClearData (int gameNo, 
                               int stageNo, 
                               int width, 
                               int height, 
                               int[][] stoneData) {
        // Does nothing when clearList is null, because getClearMap then returns null.
        Map<String, HRClearData> map = getClearMap();
        if (map != null) {
            HRClearData clearData = new HRClearData();
            clearData.setGameNo(gameNo);
            clearData.setStageNo(stageNo);
            clearData.setWidth(width);
            clearData.setHeight(height);
            // A fresh list is set here, so stones from any previous record for the same key are
            // not carried over.
            clearData.setStoneList(new ArrayList<HRClearStoneData>());
            // stoneData is indexed [row][col] and must cover height rows of width columns. Only
            // nonzero cells are stored, so a 3x3 board holding two pieces yields two stone
            // entries.
            for (int r = 0;r < height;r++) {
                for (int c = 0;c < width;c++) {
                    int s = stoneData[r][c];
                    if (s != 0) {
                        HRClearStoneData clearStoneData = new HRClearStoneData();
                        clearStoneData.setRow(r);
                        clearStoneData.setCol(c);
                        clearStoneData.setStone(s);
                        clearData.getStoneList().add(clearStoneData);
                    }
                }
            }
            // A second clear of the same game and stage replaces the earlier record. The list is
            // then rebuilt from the map's values, so its order follows the HashMap, not insertion
            // order.
            map.put(clearKey(gameNo, stageNo), clearData);
            clearList.clear();
            clearList.addAll(map.values());
        }
    }
    
    public void saveDocument (org.dom4j.Document doc) {
        // An existing root is emptied first so that repeated saves do not append duplicate
        // entries; without a root, a "clearlist" element is created.
        Element root = doc.getRootElement();
        if (root == null) {
            root = doc.addElement("clearlist");
        }
        else {
            root.clearContent();
        }
        XMLUtil.objectToNode(this, root, doc);
    }
    
    /**
     * クリアリスト.
     * 
     * @return クリアリスト
     */
    public List<HRClearData> getClearList() {
        return clearList;
    }

    /**
     * クリアリスト.
     * 
     * @param clearList クリアリスト
     */
    public void setClearList(List<HRClearData> clearList) {
        this.clearList = clearList;
    }
    
    /**
     * データ取得.
     * 
     * @param gameNo ゲーム番号
     * @param stageNo ステージ番号
     * @return クリアデータ
     */
    public HRClearData clearData (int gameNo, int stageNo) {
        // Returns null when no record exists for the pair or when clearList is null.
        HRClearData clearData = null;
        Map<String, HRClearData> map = getClearMap();
        if (map != null) {
            clearData = map.get(clearKey(gameNo, stageNo));
        }
        return clearData;
    }

    /**
     * クリアマップ.
     * 
     * @return クリアマップ
     */
    public Map<String, HRClearData> getClearMap() {
        // Returns null only when clearList is null; otherwise it returns the cached map, in which
        // later records replace earlier ones that share a key.
        Map<String, HRClearData> map = null;
        if (clearList != null) {
            if (clearMap == null) {
                clearMap = new HashMap<String, HRClearData>();
                for (HRClearData clearData: clearList) {
                    String key = clearKey(clearData.getGameNo(), clearData.getStageNo());
                    clearMap.put(key, clearData);
                }
            }
            map = clearMap;
        }
        return map;
    }
    

    /**
     * キーを取得.
     * 
     * @param gameNo ゲーム番号
     * @param stageNo ステージ番号
     * @return キー
     */
    public static String clearKey (int gameNo, int stageNo) {
        // Joins the two numbers with a tab; for example, game 2 stage 15 gives "2", a tab, then
        // "15". The separator keeps pairs such as 1/23 and 12/3 distinct.
        return String.valueOf(gameNo) + "\t" + String.valueOf(stageNo);
    }


    /**
     * クリアデータ.
     */
    public static class HRClearData {
        /** ゲーム番号. */
        @XMLAttribute("gameno")
        private int gameNo;
        /** ステージ番号. */
        @XMLAttribute("stageno")
        private int stageNo;
        /** 幅. */
        @XMLAttribute("width")
        private int width;
        /** 高さ. */
        @XMLAttribute("height")
        private int height;
        /** 配置リスト. */
        @XMLElement(clazz=HRClearStoneData.class, value="stone")
        private List<HRClearStoneData> stoneList;
        /**
         * Cell-to-piece cache built from stoneList on the first stoneByLoc call and not rebuilt
         * afterwards.
         */
        private Map<CGFLocation, Integer> stoneMap = null;
        
        /**
         * 駒.
         * 
         * @param loc 座標
         * @return 駒
         */
        public int stoneByLoc (CGFLocation loc) {
            int stone;
            // With no stone list, every cell reads 0.
            if (stoneList == null) {
                stone = 0;
            }
            else {
                if (stoneMap == null) {
                    stoneMap = new HashMap<CGFLocation, Integer>();
                    for (HRClearStoneData stoneData: stoneList) {
                        // Each stored row and column becomes a CGFLocation key, so lookups by loc
                        // must use an equal location.
                        CGFLocation l = CGFLocation.instance(stoneData.getRow(), stoneData.getCol());
                        stoneMap.put(l, stoneData.getStone());
                    }
                }
                // 空きマスは保存されていないので0とする
                Integer found = stoneMap.get(loc);
                stone = found == null ? 0 : found;
            }
            return stone;
        }
        
        /**
         * ゲーム番号.
         * 
         * @return ゲーム番号
         */
        public int getGameNo() {
            return gameNo;
        }
        /**
         * ゲーム番号.
         * 
         * @param gameNo ゲーム番号
         */
        public void setGameNo(int gameNo) {
            this.gameNo = gameNo;
        }
        /**
         * ステージ番号.
         * 
         * @return ステージ番号
         */
        public int getStageNo() {
            return stageNo;
        }
        /**
         * ステージ番号.
         * 
         * @param stageNo ステージ番号
         */
        public void setStageNo(int stageNo) {
            this.stageNo = stageNo;
        }
        /**
         * 幅.
         * 
         * @return 幅
         */
        public int getWidth() {
            return width;
        }
        /**
         * 幅.
         * 
         * @param width 幅
         */
        public void setWidth(int width) {
            this.width = width;
        }
        /**
         * 高さ.
         * 
         * @return 高さ
         */
        public int getHeight() {
            return height;
        }
        /**
         * 高さ.
         * 
         * @param height 高さ
         */
        public void setHeight(int height) {
            this.height = height;
        }
        /**
         * 配置リスト.
         * 
         * @return 配置リスト
         */
        public List<HRClearStoneData> getStoneList() {
            return stoneList;
        }
        /**
         * 配置リスト.
         * 
         * @param stoneList 配置リスト
         */
        public void setStoneList(List<HRClearStoneData> stoneList) {
            this.stoneList = stoneList;
        }
    }
    
    /**
     * クリア駒データ.
     */
    public static class HRClearStoneData {
        /** 段. */
        @XMLAttribute("row")
        private int row;
        /** 列. */
        @XMLAttribute("col")
        private int col;
        /** 駒. */
        @XMLAttribute("stone")
        private int stone;
        
        /**
         * 段.
         * 
         * @return 段
         */
        public int getRow() {
            return row;
        }
        /**
         * 段.
         * 
         * @param row 段
         */
        public void setRow(int row) {
            this.row = row;
        }
        /**
         * 列.
         * 
         * @return 列
         */
        public int getCol() {
            return col;
        }
        /**
         * 列.
         * 
         * @param col 列
         */
        public void setCol(int col) {
            this.col = col;
        }
        /**
         * 駒.
         * 
         * @return 駒
         */
        public int getStone() {
            return stone;
        }
        /**
         * 駒.
         * 
         * @param stone 駒
         */
        public void setStone(int stone) {
            this.stone = stone;
        }
    }
}
