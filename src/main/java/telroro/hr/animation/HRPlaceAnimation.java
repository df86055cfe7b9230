/*
 * Moves a player's stone image from that player's screen edge to its board position over 500 ms.
 * When it arrives, it runs the move's side effects and then commits the move: the player's remark,
 * the place sound, the AI message, and an optional fit; after those come place and nextTurn.
 */
package telroro.hr.animation;

import processing.core.PImage;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFPoint;
import telroro.cgf.CGFSize;
import telroro.hr.HRGame;
import telroro.hr.HRMain;
import telroro.hr.HRPApplet;

public class HRPlaceAnimation extends HRAnimation {
	private int player;
	private CGFLocation loc;
	private CGFPoint startPoint;
	private CGFPoint targetPoint;
	public HRPlaceAnimation(HRPApplet pa, int player, CGFLocation loc) {
		super(pa);
		this.player = player;
		this.loc = loc;
		// Player one's stone rises from the bottom centre; any other player's stone drops from the
		// top centre.
		if (player == HRGame.PLAYER_ONE) {
			startPoint = new CGFPoint(pa.width / 2, pa.height);
		} else {
			startPoint = new CGFPoint(pa.width / 2, 0);
		}
		targetPoint = getMain().location2TargetPoint(loc);
	}
	@Override
	public void doDraw() {
		long dTime = System.currentTimeMillis() - startTime;
		// Clamping keeps the stone from overshooting its target and guarantees that the finishing
		// check below fires.
		if (dTime > 500) {
			dTime = 500;
		}

		PImage image = pa.getMain().stoneImage(player);
		CGFSize stoneSize = new CGFSize(
				(int)(image.width * getMain().getScaleRate() * getMain().getScreenRate()),
				(int)(image.height * getMain().getScreenRate() * getMain().getScaleRate())
				);

		int dx = targetPoint.x - startPoint.x;
		int dy = targetPoint.y - startPoint.y;
		// Linear interpolation: at dTime 250 with dx 200, x is startPoint.x plus 100.
		float x = startPoint.x + (float)dx * dTime / 500;
		float y = startPoint.y + (float)dy * dTime / 500;
		pa.image(image, x, y, stoneSize.width, stoneSize.height);
		
		if (dTime >= 500) {
			finish();
		}
	}
	@Override
	public void doFinish() {
		// makeFlipList runs before place below, so it sees the board as it was before this move.
		if (player == HRGame.PLAYER_ONE) {
			// プレイヤーの場合はセリフを言わせる
			getMain().getAi().mentionToYourPlace(getMain().getGame().makeFlipList(loc, HRGame.PLAYER_ONE), loc);
		}
		getMain().getSoundManager().ringPlaceEffect();
		if (player == HRGame.PLAYER_TWO) {
			// AIの場合
			getMain().getGame().setMsg(getMain().getAi().getAiMsg());
		}

		if (getMain().isCursolEnable()
				&& getMain().isAutoScaleEnable()) {
			getMain().fit();
		}

		// The stone is committed only after the remark and message, and the turn advances last.
		getMain().getGame().place(player, loc);
		getMain().getGame().nextTurn();
	}
	public HRMain getMain() {
		return pa.getMain();
	}
}
