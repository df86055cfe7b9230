/*
 * Spins the thinking image every frame about a point that is horizontally centred and half the
 * shorter screen side down, and finishes itself once the game is no longer thinking.
 */
package telroro.hr.animation;

import processing.core.PImage;

import telroro.hr.HRPApplet;

public class HRThinkingAnimation extends HRAnimation {
	private PImage image;
	public HRThinkingAnimation(HRPApplet pa) {
		super(pa);
		this.image = pa.getMain().getThinkingImage();
	}
	@Override
	public void doDraw() {
		long dt = System.currentTimeMillis() - startTime;

		// The angle grows one radian per 100 ms; rotate and translate are undone in reverse order
		// so later drawing is not transformed.
		float rd = (float)dt / 100;
		int x = pa.width / 2;
		int y = Math.min(pa.width, pa.height) / 2;
		int width = (int)(image.width * pa.getMain().getScreenRate());
		int height = (int)(image.height * pa.getMain().getScreenRate());
		pa.translate(x, y);
		pa.rotate(rd);
		pa.image(image, -width/2, -height/2, width, height);
		pa.rotate(-rd);
		pa.translate(-x, -y);
		
		if (!pa.getMain().getGame().isThinking()) {
			finish();
		}
	}
	@Override
	public void doFinish() {
	}
}
