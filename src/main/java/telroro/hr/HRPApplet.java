/*
 * Processing sketch base that passes setup, drawing, mouse and key events to a single HRMain and
 * holds the sound, browser and XML services a platform subclass sets. Subclasses supply
 * getImageDir and may override the defaults for orientation, ads and key tests.
 */
package telroro.hr;

import processing.core.PApplet;

import telroro.xml.XMLDriver;

public abstract class HRPApplet extends PApplet {
	/**
	 * Static, so every HRPApplet instance shares one HRMain; setup creates it only when none
	 * exists yet.
	 */
	private static HRMain main;

	private static final long serialVersionUID = 1L;

	public static int ORIENTATION_PORTRATE = 1;
	public static int ORIENTATION_LANDSCAPE = 2;

	private HRBrowserOpener browserOpener;

	private HRSoundPlayer soundPlayer;

	private XMLDriver xmlDriver;

	public abstract String getImageDir();

	@Override
	public void setup() {
		super.setup();
		if (getMain() == null)
			setMain(new HRMain());
		// An existing main is kept and is handed this applet again on each setup.
		getMain().setup(this);
	}

	public void setAdsEnable(boolean adsEnable) {

	}

	public boolean isOrientationEnable() {
		return false;
	}

	public void changeOrientaion(int orientation) {

	}

	public int getOrientation() {
		return ORIENTATION_LANDSCAPE;
	}

	// キー押下
	public boolean isEnterPressed(char key, int keyCode) {
		// Only keyCode is compared, against the AWT key codes (10 Enter, 27 Escape, 8 Backspace,
		// 37 to 40 arrows); key is ignored.
		return keyCode == 10;
	}

	public boolean isEscapePressed(char key, int keyCode) {
		return keyCode == 27;
	}

	public boolean isBackspacePressed(char key, int keyCode) {
		return keyCode == 8;
	}

	public boolean isUpPressed(char key, int keyCode) {
		return keyCode == 38;
	}

	public boolean isDownPressed(char key, int keyCode) {
		return keyCode == 40;
	}

	public boolean isLeftPressed(char key, int keyCode) {
		return keyCode == 37;
	}

	public boolean isRightPressed(char key, int keyCode) {
		return keyCode == 39;
	}

	public HRSoundPlayer getSoundPlayer() {
		return soundPlayer;
	}

	public void setSoundPlayer(HRSoundPlayer soundPlayer) {
		this.soundPlayer = soundPlayer;
	}

	public HRBrowserOpener getBrowserOpener() {
		return browserOpener;
	}

	public void setBrowserOpener(HRBrowserOpener browserOpener) {
		this.browserOpener = browserOpener;
	}

	public XMLDriver getXmlDriver() {
		return xmlDriver;
	}

	public void setXmlDriver(XMLDriver xmlDriver) {
		this.xmlDriver = xmlDriver;
	}

	public HRMain getMain() {
		return main;
	}

	public void setMain(HRMain main) {
		HRPApplet.main = main;
	}

	public boolean isAndroid() {
		return false;
	}
	
	public void draw() {
		// Drawing is skipped until a main has been set.
		if (getMain() != null) {
			getMain().draw();
		}
	}

	public void mouseDragged() {
		getMain().mouseDragged();
	}

	public void mouseReleased() {
		getMain().mouseReleased();
	}

	public void mousePressed() {
		getMain().mousePressed();
	}

	public void stop() {
	}

	public void keyPressed() {
		getMain().keyPressed();
	}
}
