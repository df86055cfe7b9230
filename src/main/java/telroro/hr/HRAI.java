/*
 * Chooses the computer's move on the board of HRMain's game and picks chat lines to go with it.
 * thinkPlace scores each legal placement by adding several parts: calPoint (built from stage cell
 * values), a shared mobility term, optional dice noise and a thinkNext lookahead. It then picks
 * randomly among the top scores. thinkNext plays a move on a copied board, keeps the opponent's
 * best few replies through setALoc, recurses on them, and adds terms for unflippable stones and
 * for mobility. The chat lines come from the message elements of the XML document, which
 * initMsgMap loads.
 */
package telroro.hr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFUtil;
import telroro.xml.XMLUtil;

public class HRAI
{
  /**
   * This is the reply-list width at depth zero. thinkPlace subtracts the lookahead depth from it,
   * so a deeper search keeps fewer replies per level; depth 2 keeps 4.
   */
  private static final int MAX_THINK_LOC = 6;
  private Map<String, String> msgMap = new HashMap<String, String>();
  private HRMain main;
  private int selfMaxCellPoint;
  private int enemyMaxCellPoint;
  private String aiMsg;
  
  public HRAI(HRMain main, Document doc)
  {
    setMain(main);
    initMsgMap(doc);
  }
  
  /**
   * Clears the map, then maps each message element's name attribute to its text; when a name
   * repeats, the last value wins.
   */
  public void initMsgMap(Document doc) 
  {
    List<Element> list = XMLUtil.getChildNodeList(doc.getRootElement(), "message");
    getMsgMap().clear();
    for (Element node : list)
    {
      String name = XMLUtil.getAttributeByName(node, "name");
      String value = XMLUtil.getTextNodeText(node);
      getMsgMap().put(name, value);
    }
  }
  
  public CGFLocation thinkPlace(Map<CGFLocation, List<CGFLocation>> placableMap)
  {
    CGFLocation rt = null;
    List<CGFLocation> maxList = null;
    int opponent;

    if (getMain().getGame().getTurnPlayer() == HRGame.PLAYER_ONE)
      opponent = HRGame.PLAYER_TWO;
    else
      opponent = HRGame.PLAYER_ONE;
    
    // Cellポイント取得
    setSelfMaxCellPoint(getMaxCellPoint(HRGame.PLAYER_TWO));
    setEnemyMaxCellPoint(getMaxCellPoint(HRGame.PLAYER_ONE));
    
    // 基本ポイント
    final int BASE_POINT = 0;
    int max = -99999;
    int point;
    int basePoint = BASE_POINT;

    // 相手の有効手削り。
    Map<CGFLocation, List<CGFLocation>> pMap = getMain().getGame().createCanPlaceMap(opponent);
    // basePoint is the same for every candidate, so it never changes which move wins; it only
    // shifts max and therefore the chat line. For example, 5 opponent moves and 4 own moves give
    // 100 - 40 = 60.
    basePoint += pMap.size() * 20;
    
    // 自身の有効手削り。
    basePoint -= placableMap.size() * 10;

    Iterator<CGFLocation> ite = placableMap.keySet().iterator();
    while (ite.hasNext())
    {
      CGFLocation loc = ite.next();
      point = basePoint;
      point += calPoint(placableMap.get(loc), loc, getMain().getGame().getTurnPlayer()); 

      // ランダムポイント
      if (getMain().getGame().getRandomPoint() > 0)
        point += CGFUtil.rollDice(getMain().getGame().getRandomPoint())
          + CGFUtil.rollDice(getMain().getGame().getRandomPoint());
      // The lookahead gets a fresh board from copyBoard, so trial moves never touch the live game.
      point += thinkNext(loc, placableMap.get(loc), getMain().getGame().getTurnPlayer(), getMain().getGame().copyBoard(),
        getMain().getGame().getThinkNextCount(), MAX_THINK_LOC - getMain().getGame().getThinkNextCount());

      // A strictly higher score restarts the list, while an equal one joins it, so maxList holds
      // every move tied for best.
      if (point > max)
      {
        max = point;
        maxList = new ArrayList<CGFLocation>();
        maxList.add(loc);
      }
      else if (point == max)
      {
        maxList.add(loc);
      }
    }
    
    // maxList stays null only when placableMap is empty; then null is returned and aiMsg keeps its
    // old value.
    if (maxList != null)
    {
      // 同点の候補からランダムに選ぶ。
      maxList = CGFUtil.shuffleList(maxList, maxList.size());

      if (getMain().isTsubuyaki())
      {
        if (getMain().getGame().getRandomPoint() > 0)
          max -= getMain().getGame().getRandomPoint();

        // つぶやき文言
        String msg;
        // The thresholds rise in order; for example, a max of 30 is above 0 and at most 40, so it
        // gives ai_place_4.
        if (max <= -150)
          msg = getMsgMap().get("ai_place_1");
        else if (max <= -50)
          msg = getMsgMap().get("ai_place_2");
        else if (max <= 0)
          msg = getMsgMap().get("ai_place_3");
        else if (max <= 40)
          msg = getMsgMap().get("ai_place_4");
        else if (max <= 100)
          msg = getMsgMap().get("ai_place_5");
        else if (max <= 200)
          msg = getMsgMap().get("ai_place_6");
        else
          msg = getMsgMap().get("ai_place_7");
        setAiMsg(msg);
      }
      else
        setAiMsg(null);

      rt = maxList.get(0);
    }
    
    return rt;
  }
  
  /**
   * Scans every cell and returns the largest value, where a cell owned by player counts as its
   * negated cell point.
   */
  private int getMaxCellPoint(int player)
  {
    int rt = -999;
    int point;
    
    for (int r = 0; r < main.getGame().getHeight(); r++)
    {
      for (int c = 0; c < main.getGame().getWidth(); c++)
      {
        CGFLocation loc = CGFLocation.instance(r, c);
        if (getMain().getGame().getBoard(loc) == player)
          point = -getMain().getGame().getCellPoint(loc);
        else 
          point = getMain().getGame().getCellPoint(loc);
          
        if (rt < point)
          rt = point;
      }      
    }
    
    return rt;
  }
  
  
  /**
   * aLoc holds up to maxThinkLoc [point, location] rows sorted by point from high to low, and this
   * method inserts one row and returns the new count. The row goes before the first strictly lower
   * point, so ties keep their arrival order. For example, with limit 3 and points 50, 30, 10,
   * inserting 40 gives j = 1, shifts 30 over 10 and yields 50, 40, 30, with the count staying 3. A
   * point below all full rows is dropped.
   */
  private int setALoc(Object[][] aLoc, int ac, int point, CGFLocation loc, int maxThinkLoc)
  {
    int j;
    for (j = 0; j < ac; j++)
    {
      if ((Integer)aLoc[j][0] < point) 
        break; 
    }
    if (j < maxThinkLoc)
    {
      if (j < ac && j < maxThinkLoc - 1)
      {
        // Rows are cloned because row j is then overwritten in place, and a shared array would
        // change the shifted copy too.
        for (int k = ac - 1; k >= j; k--)
        {
          if (k < maxThinkLoc - 1)
            aLoc[k + 1] = aLoc[k].clone();
        }
      }
      aLoc[j][0] = point;
      aLoc[j][1] = loc;
      ac = ac < maxThinkLoc ? ac + 1 : ac;
    }
    return ac; 
  }  
  
  public String getAiMessage(String msgName)
  {
    return getMsgMap().get(msgName);
  }

  /**
   * Rates the human's move with the same calPoint the AI uses: 80 or more picks your_place_1, 40
   * to 79 picks your_place_2, and lower scores pass an empty string to setMsg.
   */
  public void mentionToYourPlace(List<CGFLocation> revList, CGFLocation putLoc)
  {
    if (getMain().isTsubuyaki())
    {
      int p = calPoint(revList, putLoc, getMain().getGame().getTurnPlayer());
      String msg = "";
      if (p >= 80)
      {
        msg = getMsgMap().get("your_place_1");
      }
      else if (p >= 40)
      {
        msg = getMsgMap().get("your_place_2");
      }
      getMain().getGame().setMsg(msg);
    }
  }

  /**
   * rt starts as minus the best opponent reply, with each reply deepened count more levels, minus
   * 20 per opponent move; if the opponent has no move, it starts at 300 instead. It then gains 5
   * per player stone the opponent cannot flip and loses 5 per opponent stone the player cannot
   * flip next. Finally it gains 10 per player move, or loses 50 when the player has none.
   */
  private int thinkNext(CGFLocation loc, List<CGFLocation> list, int player, int[][] bd, int count, int maxThinkLoc)
  {
    int rt;
    
    // The copy keeps bd intact for the caller and for sibling candidates, since each recursion
    // level copies again.
    int[][] board2 = (int[][])CGFUtil.deepCopy(bd);
    board2[loc.getRow()][loc.getCol()] = player;
    
    for (int i = 0; i < list.size(); i++)
    {
      CGFLocation c = list.get(i);
      board2[c.getRow()][c.getCol()] = player;
    }
    
    rt = 0;
    Object aLoc[][] = new Object[maxThinkLoc][2];
    int ac = 0;
    
    int opponent;
    if (player == HRGame.PLAYER_ONE)
      opponent = HRGame.PLAYER_TWO;
    else 
      opponent = HRGame.PLAYER_ONE;
    
    Map<CGFLocation, List<CGFLocation>> pMap = getMain().getGame().createCanPlaceMap(opponent, board2);
    if (pMap.size() > 0)
    {
      int p, max;
      max = -9999;

      // 評価の高い上位 maxThinkLoc 手までを調べる。
      Iterator<CGFLocation> ite = pMap.keySet().iterator();
      while (ite.hasNext())
      {
        CGFLocation l = ite.next();
        List<CGFLocation> flist = pMap.get(l);
        p = calPoint(flist, l, opponent);
        ac = setALoc(aLoc, ac, p, l, maxThinkLoc);
      }
      for (int i = 0; i < ac; i++)
      {
        p = (Integer)aLoc[i][0];
        CGFLocation l = (CGFLocation)aLoc[i][1];
        List<CGFLocation> flist = pMap.get(l);

        // At count 0 only the reply's own calPoint counts, which ends the recursion.
        if (count > 0)
          p += thinkNext(l, flist, opponent, board2, count - 1, maxThinkLoc);
        
        if (max < p)
          max = p;
      }
      rt -= max;
      rt -= pMap.size() * 20;
    }
    else
    {
      rt = 300;
    }
    
    // When the opponent has no move the map is empty, so every stone of player counts as
    // unflippable.
    List<CGFLocation> unflipableList = makeUnflipableList(pMap, board2, player);
    rt += unflipableList.size() * 5;
    
    pMap = getMain().getGame().createCanPlaceMap(player, board2);
    unflipableList = makeUnflipableList(pMap, board2, opponent);
    rt -= unflipableList.size() * 5;
    
    if (pMap.size() > 0)
      rt += pMap.size() * 10;
    else
      rt -= 50;
    
    return rt;
  }

  /**
   * Marks each cell that appears in any flip list, then returns, column by column, the cells owned
   * by player that were not marked; board is indexed [row][col].
   */
  public List<CGFLocation> makeUnflipableList(Map<CGFLocation, List<CGFLocation>> placableMap, int[][] board, int player)
  {
    boolean flipable[][] = new boolean[main.getGame().getHeight()][main.getGame().getWidth()];

    Iterator<CGFLocation> ite = placableMap.keySet().iterator();
    while (ite.hasNext())
    {
      CGFLocation loc = ite.next();
      List<CGFLocation> flipList = placableMap.get(loc);
      Iterator<CGFLocation> ite2 = flipList.iterator();
      while (ite2.hasNext())
      {
        CGFLocation loc2 = ite2.next();
        flipable[loc2.getRow()][loc2.getCol()] = true;
      }
    }
    
    List<CGFLocation> rl = new ArrayList<CGFLocation>();
    
    for (int c = 0; c < main.getGame().getWidth(); c++)
    {
      for (int r = 0; r < main.getGame().getHeight(); r++)
      {
        CGFLocation loc = CGFLocation.instance(r, c);
        if (board[r][c] == player && !flipable[r][c])
          rl.add(loc);
      }
    }
    
    return rl;
  }
  
  public int calPoint(List<CGFLocation> list, CGFLocation loc, int player)
  {
    int rt = 0;

    rt += calPointLoc(loc); 
    Iterator<CGFLocation> ite = list.iterator(); 
    while (ite.hasNext())
    {
      CGFLocation l = ite.next();
      rt += calPointLoc(l); 
    }
    
    return rt;
  }

  /**
   * A cell is worth the stage's aiPoint plus ten times the game's cell point minus 10. For
   * example, aiPoint 5 and cell point 2 give 5 + 20 - 10 = 15. A cell with no stage data gives
   * -9999.
   */
  public int calPointLoc(CGFLocation loc)
  {
    int rt;
    
    HRGameStage.CellData cellData = getMain().getGame().getMapData().getCellData(loc.getRow(), loc.getCol());

    if (cellData == null)
      rt = -9999;
    else {
      rt = cellData.getAiPoint();

      rt += getMain().getGame().getCellPoint(loc) * 10 - 10;
    }
    
    return rt;
  }

  public void setMain(HRMain main)
  {
    this.main = main;
  }  
  public HRMain getMain()
  {
    return main;
  }
  public void setMsgMap(Map<String, String> msgMap)
  {
    this.msgMap = msgMap;
  }
  public Map<String, String> getMsgMap()
  {
    return msgMap;
  }
  public void setSelfMaxCellPoint(int selfMaxCellPoint)
  {
    this.selfMaxCellPoint = selfMaxCellPoint;
  }
  public int getSelfMaxCellPoint()
  {
    return selfMaxCellPoint;
  }
  public void setEnemyMaxCellPoint(int enemyMaxCellPoint)
  {
    this.enemyMaxCellPoint = enemyMaxCellPoint;
  }
  public int getEnemyMaxCellPoint()
  {
    return enemyMaxCellPoint;
  }
  public String getAiMsg()
  {
    return aiMsg;
  }
  public void setAiMsg(String aiMsg)
  {
    this.aiMsg = aiMsg;
  }
}
