/*
 * Keeps play counts for each stage (games, wins, draws) that are read from and written to an XML
 * document through XMLUtil's annotation mapping. dataList is the saved form, and dataMap is an
 * index over it, built on first use and keyed by game and stage number. The add methods keep both
 * in step by putting a new zeroed record into each when a pair is first seen.
 */
package telroro.hr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

import telroro.xml.XMLAttribute;
import telroro.xml.XMLElement;
import telroro.xml.XMLUtil;

public class HRStatics
{
	@XMLElement(clazz=HRStaticsData.class, value="staticsdata")
    private List<HRStaticsData> dataList;
    
    private Map<String, HRStaticsData> dataMap = null;  
        
    public static HRStatics createInstance(Document doc)
    {
        HRStatics inst = new HRStatics();
        // Fills the new instance's fields from doc; dataMap stays null until the first lookup.
        XMLUtil.documentToObject(doc, inst);
        return inst;
    }
    
    public void saveDocument(Document doc)
    {
        Element root = doc.getRootElement();
        // A document without a root gets a new statics root; an existing root is emptied first, so
        // each save rewrites the whole content.
        if (root == null)
        {
            root = doc.addElement("statics");
        }
        else
        {
            root.clearContent();
        }
        XMLUtil.objectToNode(this, root, doc);
    }
    
    private Map<String, HRStaticsData> getDataMap()
    {
        // Built once from dataList; when two records share a key, the later one is indexed and
        // both stay in the list.
        if (dataMap == null)
        {
            dataMap = new HashMap<String, HRStatics.HRStaticsData>();
            if (dataList != null)
            {
                for (HRStaticsData data : dataList)
                {
                    dataMap.put(data.key(), data);
                }
            }
        }
        return dataMap;
    }
    
    public HRStaticsData staticsData(String gameNo, String stageNo)
    {
        Map<String, HRStaticsData> map = getDataMap();
        return map == null ? null : map.get(HRStaticsData.createKey(gameNo,stageNo));
    }
    
    /**
     * On a new pair, win becomes 1 and game stays 0; the counters are separate, so addGame must be
     * called as well: addGame then addWin on a new pair gives game 1 and win 1.
     */
    public void addWin(String gameNo, String stageNo)
    {
        HRStaticsData data = staticsData(gameNo, stageNo);
        if (data == null)
        {
            data = new HRStaticsData();
            data.setGameno(gameNo);
            data.setStageno(stageNo);
            getDataList().add(data);
            getDataMap().put(data.key(), data);
        }
        data.setWin(data.getWin()+1);
    }
    
    public void addGame(String gameNo, String stageNo)
    {
        HRStaticsData data = staticsData(gameNo, stageNo);
        if (data == null)
        {
            data = new HRStaticsData();
            data.setGameno(gameNo);
            data.setStageno(stageNo);
            getDataList().add(data);
            getDataMap().put(data.key(), data);
        }
        data.setGame(data.getGame()+1);
    }

    public void addDraw(String gameNo, String stageNo)
    {
        HRStaticsData data = staticsData(gameNo, stageNo);
        if (data == null)
        {
            data = new HRStaticsData();
            data.setGameno(gameNo);
            data.setStageno(stageNo);
            getDataList().add(data);
            getDataMap().put(data.key(), data);
        }
        data.setDraw(data.getDraw()+1);
    }

    public List<HRStaticsData> getDataList()
    {
        if (dataList == null)
        {
            dataList = new ArrayList<HRStatics.HRStaticsData>();
        }
        return dataList;
    }

    /**
     * Once getDataMap has built its index, replacing the list does not rebuild it, so set the list
     * before any lookup.
     */
    public void setDataList(List<HRStaticsData> dataList)
    {
        this.dataList = dataList;
    }
    
    public void clear()
    {
        // Leaves dataMap non-null and empty, so it is not rebuilt from the list.
        if (dataList != null) dataList.clear();
        if (dataMap != null) dataMap.clear();
    }
    
	public static class HRStaticsData
	{
		@XMLAttribute("gameno")
        private String gameno;
		@XMLAttribute("stageno")
	    private String stageno;
		@XMLAttribute("game")
	    private int game;
		@XMLAttribute("win")
	    private int win;   
		@XMLAttribute("draw")
	    private int draw;
	    
	    public String key()
	    {
	        return createKey(gameno,stageno);
	    }
	    
	    public static String createKey(String gno, String sno)
	    {
	        // Joins the two numbers with a tab: game "1" and stage "3" give "1", a tab, then "3";
	        // a null number becomes the text "null".
	        return gno + "\t" + sno;
	    }
	    
        public String getGameno()
        {
            return gameno;
        }
        public void setGameno(String gameno)
        {
            this.gameno = gameno;
        }
        public String getStageno()
        {
            return stageno;
        }
        public void setStageno(String stageno)
        {
            this.stageno = stageno;
        }
        public int getGame()
        {
            return game;
        }
        public void setGame(int game)
        {
            this.game = game;
        }
        public int getWin()
        {
            return win;
        }
        public void setWin(int win)
        {
            this.win = win;
        }
        public int getDraw()
        {
            return draw;
        }
        public void setDraw(int draw)
        {
            this.draw = draw;
        }
		
	    
	}
}
