/*
 * Base for timed drawings: start records the start time and enables it, draw hands off to doDraw,
 * and finish disables it before running doFinish.
 */
package telroro.hr.animation;

import telroro.hr.HRPApplet;

public abstract class HRAnimation {
	private boolean enable = false;
	protected HRPApplet pa;
	protected long startTime;

	public HRAnimation(HRPApplet pa) {
		this.pa = pa;
	}

	public void draw() {
		doDraw();
	}

	public void start() {
		startTime = System.currentTimeMillis();
		enable = true;
	}

	public void finish() {
		enable = false;
		doFinish();
	}

	public boolean isEnable() {
		return enable;
	}

	public abstract void doDraw();
	public abstract void doFinish();
}
