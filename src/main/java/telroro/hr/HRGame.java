/*
 * Runs one stage of a stone-flipping board game on a board shaped by map data, with weighted
 * cells, against an AI opponent. The constructor loads game, stage and map data from the main
 * object, fills the board, and computes player one's legal moves. place() writes a stone and its
 * flips, then updates gameCondition, the lead state that picks the music. nextTurn() starts a
 * TurnRunner thread that switches the player, recomputes canPlaceMap, handles passes and the end
 * of the game, and asks the AI to move for player two. The board, turnPlayer, canPlaceMap and
 * passed flag are shared between that thread and callers.
 */
package telroro.hr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFUtil;
import telroro.hr.HRGameStage.BgmData;
import telroro.hr.HRGameStage.CellData;
import telroro.hr.HRGameStage.MapData;
import telroro.hr.dialog.HRGameFinishDialog;

public class HRGame {

	public static final int PLAYER_ONE = 1;
	public static final int PLAYER_TWO = 2;
	/**
	 * Zero marks an empty board cell, and it also serves as gameCondition's value for "no player
	 * leading" or a draw.
	 */
	public static final int NON_PLACE = 0;

	private HRMain main;
	private int gameNo;
	private String mapNo;

	private HRGameStage.GameData gameData;

	private HRGameStage.StageData stageData;

	private HRGameStage.MapData mapData;

	private int[][] board;

	private int turnPlayer;
	/**
	 * Maps each legal empty cell to the stones a move there would flip; an empty map means the
	 * current player must pass.
	 */
	private Map<CGFLocation, List<CGFLocation>> canPlaceMap;

	private TurnRunner turnRunner;

	private int thinkNextCount;

	private int randomPoint;

	private String msg = "";

	private long msgStartTime = 0;

	private boolean thinking = false;

	/**
	 * Set when the previous player had no move, so a second empty move map in a row ends the game.
	 */
	private boolean passed = false;

	/**
	 * 0 when neither side leads; otherwise the leading player number. getBGM reads it to choose a
	 * track.
	 */
	private int gameCondition = 0;


	/**
	 * Ensures the first placement of this instance reports the game as played exactly once.
	 */
	private boolean started = false;

	/**
	 * True if any cell is worth other than 1 point, so scores are weighted rather than plain stone
	 * counts.
	 */
	private boolean variousPoint = false;

	private CGFLocation cursolLoc = null;


	/**
	 * gameNo must be a key in the game map and stageIx a valid stage index. Cells without CellData
	 * are holes: they stay 0 on the board, but createCanPlaceMap skips them, so they never become
	 * legal moves.
	 */
	public HRGame(HRMain main,int gameNo,int stageIx) {
		this.setMain(main);
		this.setGameNo(gameNo);
		this.gameData = main.getGameStage().getGameMap().get(String.valueOf(gameNo));
		this.stageData = this.gameData.getStageList().get(stageIx);
		this.turnRunner = new TurnRunner();

		this.setMapNo(this.stageData.getMapNo());
		this.setupDeficulty(this.stageData.getDifficulty());

		this.mapData = main.getGameStage().getMapMap().get(this.stageData.getMapNo());
		this.board = new int[this.mapData.getHeight()][this.mapData.getWidth()];

		for(int r=0;r<this.mapData.getHeight();r++){
			for(int c=0;c<this.mapData.getWidth();c++){
				CellData cellData = this.mapData.getCellData(r, c);
				if(cellData != null){
					this.board[r][c] = cellData.getPlace();
					if(cellData.getPoint() != 1){
						this.variousPoint = true;
					}
				}
			}
		}
		this.turnPlayer = HRGame.PLAYER_ONE;
		this.setCanPlaceMap(this.createCanPlaceMap(this.turnPlayer));

		main.setClickEnable(true);
	}

	/**
	 * Example: difficulty 2 gives thinkNextCount 1 and randomPoint 150. Any value other than 0 to
	 * 3, including negatives, falls to the last branch (3 and 50).
	 */
	public void setupDeficulty(int difficulty){
		if(difficulty == 0){
			this.setThinkNextCount(0);
			this.setRandomPoint(1500);
		}else if(difficulty == 1){
			this.setThinkNextCount(0);
			this.setRandomPoint(450);
		}else if(difficulty == 2){
			this.setThinkNextCount(1);
			this.setRandomPoint(150);
		}
		else if(difficulty == 3){
			this.setThinkNextCount(2);
			this.setRandomPoint(50);
		}
		else{
			this.setThinkNextCount(3);
			this.setRandomPoint(50);
		}
	}

	public void setRandomPoint(int randomPoint) {
		this.randomPoint = randomPoint;
	}

	public void setThinkNextCount(int thinkNextCount) {
		this.thinkNextCount = thinkNextCount;
	}

	// CSOFF: MagicNumber

	public void setMsg(String msg) {
		// Flags the screen for redraw and starts the 1000 ms display window that isMsgEnable
		// checks.
		this.getMain().setScreenUpdated(true);
		this.msg = msg;
		this.msgStartTime = System.currentTimeMillis();
	}

	public String getMsg() {
		return this.msg;
	}

	public int getTurnPlayer() {
		return this.turnPlayer;
	}

	/**
	 * Each nextTurn call runs one of these on a fresh thread, so the sleeps and AI thinking stay
	 * off the caller's thread.
	 */
	public class TurnRunner implements Runnable{
		@Override
		public void run() {
			HRGame.this.turnPlayer = ( HRGame.this.turnPlayer == HRGame.PLAYER_ONE ) ? HRGame.PLAYER_TWO : HRGame.PLAYER_ONE;
			HRGame.this.canPlaceMap = HRGame.this.createCanPlaceMap(HRGame.this.turnPlayer);
			// No legal move: a second pass in a row ends the game; otherwise this turn is skipped
			// by starting another thread for the opponent.
			if(HRGame.this.canPlaceMap.size() == 0){
				if(HRGame.this.passed){
					HRGame.this.gameEnd();
				}else{
					HRGame.this.passed = true;
					HRGame.this.nextTurn();
				}
			}else{
				// The player before this one passed, so a message is shown and held for 500 ms
				// before this turn proceeds.
				if(HRGame.this.passed){
					HRGame.this.passed = false;
					HRGame.this.setMsg("置くところがないのでパスします");
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// nothing to do
					}
				}

				// Human turn: enabling clicks is all this thread does before it ends.
				if(HRGame.this.turnPlayer == HRGame.PLAYER_ONE){
					HRGame.this.main.setClickEnable(true);
				}else{
					// thinking stays true through the delay and the AI's choice. A null choice
					// leaves the board untouched and starts no further turn.
					HRGame.this.thinking = true;

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// nothing to do
					}

					HRGame.this.getMain().startAnimation(HRGame.this.getMain().thinkingAnimation());

					CGFLocation loc = HRGame.this.getMain().getAi().thinkPlace(HRGame.this.canPlaceMap);
					HRGame.this.thinking = false;
					if(loc != null){
						HRGame.this.getMain().place(HRGame.this.turnPlayer, loc);
					}
				}
			}
		}
	}

	public Map<CGFLocation, List<CGFLocation>> createCanPlaceMap(int player) {
		return this.createCanPlaceMap(player, this.board);
	}

	/**
	 * Taking the board as a parameter lets callers evaluate a hypothetical board, for example one
	 * from copyBoard, without touching the live one.
	 */
	public Map<CGFLocation, List<CGFLocation>> createCanPlaceMap(int player,int[][] board) {
		Map<CGFLocation, List<CGFLocation>> result = new HashMap<CGFLocation, List<CGFLocation>>();
		MapData mapData = this.getMapData();
		for(int r=0;r<this.getHeight();r++){
			for(int c=0;c<this.getWidth();c++){
				CellData cellData = mapData.getCellData(r, c);
				if(cellData != null){
					CGFLocation loc = CGFLocation.instance(r, c);
					if(board[loc.getRow()][loc.getCol()] == HRGame.NON_PLACE){
						List<CGFLocation> list = this.makeFlipList(loc, player, board);
						if(list.size() > 0){
							result.put(loc, list);
						}
					}
				}
			}
		}
		return result;
	}

	public List<CGFLocation> makeFlipList(CGFLocation loc, int player) {
		return this.makeFlipList(loc, player, this.board);
	}

	/**
	 * Walks outward in each of eight directions, collecting opponent stones. A run is kept only
	 * when it ends on the player's own stone; reaching the edge, an empty cell or a hole discards
	 * it. Example: player 1 at (3,2), with (3,3)=2, (3,4)=2 and (3,5)=1, adds (3,3) and (3,4).
	 */
	public List<CGFLocation> makeFlipList(CGFLocation loc, int player,int[][] board) {
		List<CGFLocation> result = new ArrayList<CGFLocation>();
		List<CGFLocation> list = new ArrayList<CGFLocation>();
		for(int d=0;d<8;d++){
			CGFLocation aLoc = loc;
			// The buffer is reused per direction; addAll copies its elements, so clearing it does
			// not affect result.
			list.clear();
			while(true){
				aLoc = this.ajustLocation(aLoc,d);
				if(aLoc.getRow() < 0 || aLoc.getCol() < 0 || aLoc.getRow() >= this.getHeight() || aLoc.getCol() >= this.getWidth()){
					break;
				}
				int p = board[aLoc.getRow()][aLoc.getCol()];
				if(p == HRGame.NON_PLACE){
					break;
				}else if(p == player){
					if(list.size() > 0){
						result.addAll(list);
					}
					break;
				}else{
					list.add(aLoc);
				}
			}
		}
		return result;
	}

	/**
	 * Directions 0 to 7 run clockwise from upper-left: 0 is (-1,-1), 2 is (-1,+1), 4 is (+1,+1), 6
	 * is (+1,-1).
	 */
	public CGFLocation ajustLocation(CGFLocation loc,int direction) {
		int row = 0;
		int col = 0;
		if(direction == 0){
			row = loc.getRow() - 1;
			col = loc.getCol() - 1;
		}else if(direction == 1){
			row = loc.getRow() - 1;
			col = loc.getCol();
		}else if(direction == 2){
			row = loc.getRow() - 1;
			col = loc.getCol() + 1;
		}else if(direction == 3){
			row = loc.getRow();
			col = loc.getCol() + 1;
		}else if(direction == 4){
			row = loc.getRow() + 1;
			col = loc.getCol() + 1;
		}else if(direction == 5){
			row = loc.getRow() + 1;
			col = loc.getCol();
		}else if(direction == 6){
			row = loc.getRow() + 1;
			col = loc.getCol() - 1;
		}else if(direction == 7){
			row = loc.getRow();
			col = loc.getCol() - 1;
		}
		return CGFLocation.instance(row, col);
	}

	public int getRandomPoint() {
		return this.randomPoint;
	}

	/**
	 * Gives the AI or callers a board they can modify freely for simulation.
	 */
	public int[][] copyBoard(){
		int[][] result = (int[][]) CGFUtil.deepCopy(this.board);
		return result;
	}

	public int getThinkNextCount() {
		return this.thinkNextCount;
	}

	public int getWidth() {
		return this.mapData.getWidth();
	}

	public int getHeight() {
		return this.mapData.getHeight();
	}

	public int getBoard(CGFLocation loc){
		return this.board[loc.getRow()][loc.getCol()];
	}

	/**
	 * Holes score 0; score() sums this over a player's stones.
	 */
	public int getCellPoint(CGFLocation loc){
		int result = 0;
		CellData cell = this.mapData.getCellData(loc.getRow(), loc.getCol());
		if(cell != null){
			result = cell.getPoint();
		}
		return result;
	}

	public int getAICellPoint(CGFLocation loc){
		int result = 0;
		CellData cell = this.mapData.getCellData(loc.getRow(), loc.getCol());
		if(cell != null){
			result = cell.getAiPoint();
		}
		return result;
	}

	public MapData getMapData() {
		return this.mapData;
	}

	public HRMain getMain() {
		return this.main;
	}

	public void setMain(HRMain main) {
		this.main = main;
	}

	public int getGameNo() {
		return this.gameNo;
	}

	public void setGameNo(int gameNo) {
		this.gameNo = gameNo;
	}

	public String getGameName() {
		return this.stageData.getName();
	}

	public int getStageIx() {
		return this.stageData.getNo();
	}

	public String getMapNo() {
		return this.mapNo;
	}

	public void setMapNo(String mapNo) {
		this.mapNo = mapNo;
	}

	public Map<CGFLocation, List<CGFLocation>> getCanPlaceMap() {
		return this.canPlaceMap;
	}

	public void setCanPlaceMap(Map<CGFLocation, List<CGFLocation>> canPlaceMap) {
		this.canPlaceMap = canPlaceMap;
	}

	public boolean isEnableCell(CGFLocation loc){
		CellData cellData = this.mapData.getCellData(loc.getRow(), loc.getCol());
		return cellData != null;
	}

	/**
	 * The flip list comes from the board before any write. If loc is not a legal move, the list is
	 * empty and only the single stone is set.
	 */
	public void place(int player, CGFLocation loc) {
		if(!this.started){
			this.started = true;
			this.getMain().countupGame(this.getGameNo(), this.stageData.getNo());
		}
		List<CGFLocation> flipList = this.makeFlipList(loc, player);
		this.board[loc.getRow()][loc.getCol()] = player;
		this.main.updateStoneImage(loc);
		for(CGFLocation fLoc : flipList){
			this.board[fLoc.getRow()][fLoc.getCol()] = player;
			this.main.updateStoneImage(fLoc);
		}
		int otherPlayer = (player == HRGame.PLAYER_ONE) ? HRGame.PLAYER_TWO: HRGame.PLAYER_ONE;

		// Compares the mover's score p1 with the opponent's p2. If p1=10 and p2=15, then 15.0 <=
		// 15 and the opponent becomes the leader. A lead held by the opponent is cleared only once
		// the mover draws level or ahead, and the mover never becomes leader here.
		int gc = this.gameCondition;
		int p1 = this.score(player);
		int p2 = this.score(otherPlayer);
		if(p1 * 1.5 <= p2){
			gc = otherPlayer;
		}
		else if(p1 >= p2 && this.gameCondition == otherPlayer){
			gc = 0;
		}
		// Music changes only when the lead state actually changes.
		if(gc != this.gameCondition){
			this.gameCondition = gc;
			this.getMain().getSoundManager().playStageMusic();
		}
	}

	// CSON: MagicNumber

	public boolean isThinking() {
		return this.thinking;
	}

	public void setThinking(boolean thinking) {
		this.thinking = thinking;
	}

	/**
	 * Returns at once; the turn logic runs on the new thread.
	 */
	public void nextTurn() {
		Thread t = new Thread(this.turnRunner);
		t.start();
	}

	/**
	 * Sums cell points of the player's stones; when every point is 1, this is a plain stone count.
	 */
	public int score(int player) {
		int result = 0;
		for(int r=0;r<this.getHeight();r++){
			for(int c=0;c<this.getWidth();c++){
				if(this.board[r][c] == player){
					result += this.getCellPoint(CGFLocation.instance(r,c));
				}
			}
		}
		return result;
	}

	public void gameEnd() {
		this.setMsg("ゲーム終了です");
		int p1 = this.score(HRGame.PLAYER_ONE);
		int p2 = this.score(HRGame.PLAYER_TWO);
		// Equal scores leave gc at 0, which counts as a draw below.
		int gc = 0;
		if(p1 > p2){
			gc = HRGame.PLAYER_ONE;
		}else if(p2 > p1){
			gc = HRGame.PLAYER_TWO;
		}
		// If the final result matches the current lead state, the same track restarts; otherwise
		// the track for the new state plays.
		if(this.gameCondition == gc){
			this.main.getSoundManager().restartMusic();
		}else{
			this.gameCondition = gc;
			this.main.getSoundManager().playStageMusic();
		}
		// Only a player-one win or a draw is counted here.
		if(this.gameCondition == HRGame.PLAYER_ONE){
			this.main.countupWin(this.getGameNo(), this.stageData.getNo());
		}
		else if(this.gameCondition == HRGame.NON_PLACE){
			this.main.countupDraw(this.getGameNo(), this.stageData.getNo());
		}
		HRGameFinishDialog dialog = new HRGameFinishDialog(this.main);
		this.main.showDialog(dialog);
	}

	/**
	 * True during the 1000 ms after setMsg. On timeout it zeroes msgStartTime, so later calls skip
	 * the clock check until the next message.
	 */
	public boolean isMsgEnable() {
		boolean enable = false;
		if(this.msgStartTime != 0 && !CGFUtil.isEmpty(this.msg)){
			if(this.isMsgTimeout()){
				this.msgStartTime = 0;
			}else{
				enable = true;
			}
		}
		return enable;
	}

	public boolean isMsgTimeout() {
		return this.msgStartTime != 0 && (System.currentTimeMillis() - this.msgStartTime > 1000);
	}

	public String getBGM() {
		String bgmNo = this.stageData.getBgm();
		BgmData bgmData = this.main.getGameStage().getBgmMap().get(bgmNo);
		// 0 picks the normal track, 1 (player one leading) the user track, and any other value the
		// AI track.
		String result = ( this.gameCondition == 0 ) ? bgmData.getNormalBgm() : ( this.gameCondition == 1 ) ? bgmData.getUserTimeBgm() : bgmData.getAiTimeBgm();
		return result;
	}

	public int getGameCondition() {
		return this.gameCondition;
	}

	public CGFLocation getCursolLoc() {
		return this.cursolLoc;
	}

	public void setCursolLoc(CGFLocation cursolLoc) {
		this.cursolLoc = cursolLoc;
	}

	public boolean isVariousPoint() {
		return this.variousPoint;
	}

}
