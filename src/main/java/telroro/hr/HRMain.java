/*
 * Runs a stone-placing board game on a Processing applet: it sizes the window, loads settings and
 * game data from XML, and on each frame redraws the board, controls, score, messages, animations
 * and dialogs, but only when screenUpdated is set or an ongoing change needs it. Board coordinates
 * are mapped to a logical screen whose shorter side is 480 units, using the zoom factor scaleRate
 * and the view center, and then to device pixels using screenRate; an inverse mapping turns taps
 * back into cells. Mouse handlers feed dialogs, a drag-to-zoom strip, board scrolling and cell
 * taps. Scrolling and zooming only move targetX, targetY and targetScale, which draw eases toward
 * frame by frame. setup must run before draw, and game drawing needs startGame to have built
 * boardRect first.
 */
package telroro.hr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PGraphics;
import processing.core.PImage;

import telroro.cgf.CGFLocation;
import telroro.cgf.CGFPoint;
import telroro.cgf.CGFRectangle;
import telroro.cgf.CGFSetting;
import telroro.cgf.CGFSize;
import telroro.cgf.CGFUIPart;
import telroro.cgf.CGFUtil;
import telroro.cgf.dialog.CGFDialog;
import telroro.cgf.dialog.CGFMessageDialog;
import telroro.cgf.dialog.CGFOkCancelDialog;
import telroro.hr.animation.HRAnimation;
import telroro.hr.animation.HRPlaceAnimation;
import telroro.hr.animation.HRThinkingAnimation;
import telroro.hr.dialog.HRGameListDialog;
import telroro.hr.dialog.HRGameSelectDialog;
import telroro.hr.dialog.HRMenuDialog;
import telroro.hr.dialog.HRSettingDialog;
import telroro.hr.dialog.HRStartDialog;
import telroro.hr.dialog.HRStaticsDialog;
import telroro.hr.dialog.HRStaticsListDialog;
import telroro.plib.PLUtil;
import telroro.xml.XMLUtil;

public class HRMain {

	/**
	 * Alignment codes for drawScreenText; the x given is the left edge, the center or the right
	 * edge of the text.
	 */
	public static final int TEXT_ALIGN_LEFT   = 0;
	public static final int TEXT_ALIGN_CENTER = 1;
	public static final int TEXT_ALIGN_RIGHT  = 2;

	// ボード上のセルの幅
	public static final int CELL_WIDTH  = 70;
	// ボード上のセルの高さ
	public static final int CELL_HEIGHT = 70;

	// ボードの取り得るスクロール幅の余裕
	private static final int MARGIN = 120;

	// セットアップの状態
	private static final int SETUP_STATUS_PRE = 0;
	/**
	 * Setup moves PRE to IN to FINISHED: the first draw after setup marks IN and runs init, and
	 * init ends by setting FINISHED.
	 */
	private static final int SETUP_STATUS_IN = 1;
	private static final int SETUP_STATUS_FINISHED = 2;

	/**
	 * Processing applet that receives every drawing, sizing and input call.
	 */
	private HRPApplet pa;
	// ボードの範囲
	private CGFRectangle boardRect = null;
	// ボードの取り得るスクロール範囲
	private CGFRectangle boardScrollRect = null;
	// 現在の拡大率
	private float scaleRate = 2;
	// スクリーンの拡大率
	public float screenRate = -1;
	// Zoom のときの拡大率
	private float zoomScale = 1.0f;
	/**
	 * Zoom factor that scaleRate eases toward; only changeScale writes it, and changeScale keeps
	 * it within 0.25 to 2.
	 */
	private float targetScale = scaleRate;
	// 拡大のスピード(平方根を設定)
	public float scaleChangeRate = (float)Math.sqrt(Math.sqrt(2));

	// スクリーンの中心位置
	private int centerX = 0;
	/**
	 * Board point shown at the reference position of the screen; changeToTarget moves it toward
	 * targetX/targetY.
	 */
	private int centerY = 0;
	// スクロール先の座標
	private int targetX = centerX;
	/**
	 * Board scroll target; scrollIntoMargin clamps it to boardScrollRect.
	 */
	private int targetY = centerY;
	/**
	 * Logical screen size in 480-based units, set once on the first redraw. Its shorter side is
	 * 480 and its longer side is the pixel length divided by screenRate.
	 */
	private CGFSize screenSize = null;

	// ドラッグの移動距離しきい値
	private int draggLimit = -1;
	/**
	 * Becomes true once a press has moved at least draggLimit pixels. While it is true, a release
	 * is not treated as a click.
	 */
	private boolean inDragg = false;
	// ドラッグを開始した座標
	private CGFPoint draggStartPoint = null;

	// スクリーンを更新中か
	private boolean screenUpdated = true;

	/**
	 * System settings loaded from the bundled setting.xml.
	 */
	private CGFSetting setting = null;

	/**
	 * User preferences. Each setter below writes its value back to user_setting.xml right away.
	 */
	private CGFSetting userSetting = null;

	/**
	 * Music and effect playback, created in setup.
	 */
	private HRSoundManager soundManager = null;
	/**
	 * Ending sequence. While it runs, it takes over both drawing and taps.
	 */
	private HREndingDrawer endingDrawer = null;

	// クリックを受け付けるか
	private boolean clickEnable = false;

	/**
	 * Loads images by file name. createBoardImage, stoneImage and others ask it for images again
	 * when they need them.
	 */
	private HRImageManager imageManager = null;

	/**
	 * Draws the top dialog and supplies its rectangle for hit testing.
	 */
	private HRDialogDrawer dialogDrawer = null;

	/**
	 * Running animations in start order. startAnimation adds to it and hasEnableAnimation removes
	 * finished ones.
	 */
	private List<HRAnimation> animationStack = new ArrayList<>();

	/**
	 * Point badge images keyed by point value, so each value is loaded or generated only once.
	 */
	private Map<Integer, PImage> drawPointMap = new HashMap<Integer, PImage>();

	// ボード画像
	private PImage boardImage = null;
	// 石画像
	private PGraphics stonePg = null;

	// カラー
	private int normalCellColor = 0;
	/**
	 * Colors stay 0 until setupColor fills them in setup.
	 */
	private int minusCellColor = 0;
	private int plusCellColor = 0;
	private int transparency = 0;
	private int canPlaceCellColor = 0;
	private int scoreTextColor = 0;
	private int msgBackground = 0;
	private int controlColor = 0;
	private int cursolColor = 0;
	private int boardBackroundColor = 0;
	private int minusPointColor = 0;
	private int plusPointColor = 0;
	private int minusTextColor = 0;
	private int plusTextColor = 0;
	private int plusTenPointColor = 0;

	/**
	 * Current step of PRE, IN, FINISHED, as read by draw.
	 */
	private int setupStatus = SETUP_STATUS_PRE;

	private PImage stone1 = null;
	/**
	 * Stone images, loaded on first use by stoneImage.
	 */
	private PImage stone2 = null;

	// アプリケーションデータ
	private HRAppData appData = null;

	/**
	 * Board image buffer reused across games when a new board has the same size.
	 */
	private PImage lastBoardImg = null;

	/**
	 * appData is still null here because of its field initializer, so every instance gets a new
	 * HRAppData.
	 */
	public HRMain() {
		if (appData == null) {
			appData = new HRAppData();
		}
	}
	/**
	 * Sizes the window and builds the helpers before the first frame. Example: a 1080x1920 display
	 * gives s = min(1000, 1780) = 1000, a 800x1000 window, screenRate 800/480 ≈ 1.67 and a font
	 * size of 16. Any exception prints and ends the process.
	 */
	public void setup(HRPApplet papplet) {
		this.pa = papplet;

		try {
			int w = pa.displayWidth - 80;
			int h = pa.displayHeight - 140;
			// The height takes the smaller of the two usable extents, and the width is 80% of
			// that, so the window is always taller than it is wide.
			int s = Math.min(w, h);
			h = s;

			pa.size((int)(h * 0.8f), h);
			pa.orientation(PApplet.PORTRAIT);
			pa.smooth();
			// One logical unit equals screenRate pixels along the shorter side, which is 480 units
			// long.
			screenRate = Math.min(pa.width, pa.height) / 480f;
			int fontSize = (int)(10f * screenRate);

			PFont font = HRFontChooser.chooseFont(pa, fontSize);
			pa.textFont(font, fontSize);

			this.imageManager = new HRImageManager(this.pa);

			this.dialogDrawer = new HRDialogDrawer(this.pa, this, this.imageManager);

			this.soundManager = new HRSoundManager(this);
			this.endingDrawer = new HREndingDrawer(this);

			setupColor();
		}
		catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Fills every color field. The fourth argument is alpha, so several overlays are half
	 * transparent.
	 */
	private void setupColor() {
		normalCellColor = pa.color(95, 159, 95, 255);
		plusCellColor = pa.color(95, 95, 191, 255);
		minusCellColor = pa.color(255, 127, 31, 255);
		transparency = pa.color(255, 255, 255, 0);
		canPlaceCellColor = pa.color(239, 239, 239, 127);
		scoreTextColor = pa.color(63);
		msgBackground = pa.color(247, 247, 247, 127);
		controlColor = pa.color(191, 63, 127, 127);
		cursolColor = pa.color(191, 127, 31, 127);
		boardBackroundColor = pa.color(191, 191, 223, 255);
		minusTextColor = pa.color(127, 31, 31, 127);
		plusTextColor = pa.color(191, 191, 191, 159);
		minusPointColor = pa.color(239, 239, 239, 127);
		plusPointColor = pa.color(31, 31, 31, 127);
		plusTenPointColor = pa.color(127, 15, 15, 192);

	}

	/**
	 * Loads the system settings, the user settings with their bundled defaults, the stages, the AI
	 * messages, and the saved statistics and clear records. Files from external storage may be
	 * missing, and then the statistics and clear lists start out empty. Any exception exits the
	 * process.
	 */
	public void init() {
		try {
			//---------------------------------------------
			// システム設定
			//---------------------------------------------
			Document settingDoc = pa.getXmlDriver().loadResourceXML("setting.xml");
			setSetting(new CGFSetting(null, settingDoc));

			//---------------------------------------------
			// ユーザ設定
			//---------------------------------------------
			Document userSettingDefaultDoc = pa.getXmlDriver().loadResourceXML("user_setting_default.xml");
			// Passed as the first argument, next to the bundled defaults.
			Document userSettingDoc = pa.getXmlDriver().loadExternalXML("user_setting.xml");
			setUserSetting(new CGFSetting(userSettingDoc, userSettingDefaultDoc));

			//---------------------------------------------
			// ゲーム設定
			//---------------------------------------------
			Document stageDoc = pa.getXmlDriver().loadResourceXML("game_stage.xml");
			setGameStage(new HRGameStage(stageDoc));

			//---------------------------------------------
			// AI設定
			//---------------------------------------------
			Document aiDoc = pa.getXmlDriver().loadResourceXML("ai_message.xml");
			setAi(new HRAI(this, aiDoc));

			//---------------------------------------------
			// ゲーム統計設定
			//---------------------------------------------
			Document staticsDoc = pa.getXmlDriver().loadExternalXML("statics.xml");
			// A missing statistics file starts with empty statistics rather than failing.
			if (staticsDoc == null) {
				setStatics(new HRStatics());
			} else {
				setStatics(HRStatics.createInstance(staticsDoc));
			}

			//---------------------------------------------
			// クリアー設定
			//---------------------------------------------
			Document clearDoc = pa.getXmlDriver().loadExternalXML("clearData.xml");
			if (clearDoc == null) {
				setClearDataList(new HRClearDataList());
			} else {
				setClearDataList(HRClearDataList.createInstance(clearDoc));
			}

		}
		catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}

		// This runs only when no exception occurred, since the catch block exits.
		setupStatus = SETUP_STATUS_FINISHED;
	}

	/**
	 * Runs once per frame. Either the ending, the setup steps, or the game view is drawn.
	 */
	public void draw() {
		if (endingDrawer.inEnding()) {
			endingDrawer.draw(pa);
		} else if (setupStatus == SETUP_STATUS_PRE) {
			setupStatus = SETUP_STATUS_IN;
			init();
		} else if (setupStatus == SETUP_STATUS_IN) {
			// 初期化中のときはなにもしない
		} else {
			// These conditions force a redraw while the view is still easing toward its target, an
			// animation is running, the opening screen is up, the board image needs rebuilding or
			// a game message has timed out.
			if ((targetX != centerX)
			|| (targetY != centerY)
			|| (targetScale != scaleRate)
			|| hasEnableAnimation()
			|| appData.isOpening()
			|| (boardImage == null)
			|| getGame().isMsgTimeout()) {
				screenUpdated = true;
			}
			if (screenUpdated) {
				screenUpdated = false;
				// Portrait example: a 800x1000 window with screenRate 1.67 gives a screenSize of
				// 480x600.
				if (screenSize == null) {
					if (pa.width < pa.height) {
						// 縦向きの場合
						screenSize = new CGFSize(480, (int)(pa.height / screenRate));
					} else {
						// 横向きの場合
						screenSize = new CGFSize((int)(pa.width / screenRate), 480);
					}
				}

				if (appData.isOpening()) {
					soundManager.playOpeningMusic();
					drawOpening();
				}

				if (!appData.isOpening() && (getGame() != null)) {
					// ゲーム画面のとき
					changeToTarget();

					// screenRate is recomputed every frame, but screenSize above is set only once.
					screenRate = Math.min(pa.width, pa.height) / 480f;
					pa.clear();
					pa.fill(boardBackroundColor);
					pa.rect(0, 0, pa.width, pa.height);
					if (boardImage == null) {
						// Both layers are rebuilt lazily after clearBoardImage or clearStoneImage
						// has set them to null.
						boardImage = createBoardImage();
					}
					if (stonePg  == null) {
						stonePg  = createStoneImage();
					}
					drawBoardImage(boardRect.x, boardRect.y, boardRect.width, boardRect.height, boardImage, stonePg);
					drawCursol();
					drawScore();
					drawControl();
					drawMsg();
					drawAnimation();
				}
				// Dialogs are drawn last, over the opening screen or the game view.
				if (topDialog() != null) {
					dialogDrawer.draw();
				}
				// Once a frame has been drawn, the mouse handlers stop ignoring input.
				appData.setStartup(false);
			}
		}
	}

	/**
	 * ボードのイメージを作成する
	 */
	private PImage createBoardImage() {
		// The buffer is cleared and reused only off Android and only when its size matches
		// boardRect. Otherwise a new ARGB image is allocated after a garbage collection request.
		if (lastBoardImg != null &&
			lastBoardImg.width == boardRect.width &&
			lastBoardImg.height == boardRect.height &&
			!pa.isAndroid()) {
			PLUtil.clearImage(pa, lastBoardImg);
		} else {
			System.gc();
			lastBoardImg = pa.createImage(boardRect.width, boardRect.height, PApplet.ARGB);
		}
		createBoardImage(lastBoardImg, getGame());

		return lastBoardImg;
	}

	/**
	 * Builds a separate board image at 70 pixels per cell for any game, for example a 6x8 game
	 * gives a 420x560 image; mapImage uses it for stage previews.
	 */
	public PImage createBoardImage(HRGame game) {
		int w = game.getWidth() * CELL_WIDTH;
		int h = game.getHeight() * CELL_HEIGHT;

		PImage result = pa.createImage(w, h, PApplet.ARGB);
		createBoardImage(result, game);
		return result;
	}

	/**
	 * Paints each cell of the game into image: enabled cells get a fill color by point value, the
	 * board.png tile and a point badge, and disabled cells get the background color.
	 */
	public PImage createBoardImage(PImage image, HRGame game) {
		final PImage boardImage = imageManager.imageByPath("board.png");
		for (int r = 0; r < game.getHeight(); r++) {
			for (int c = 0; c < game.getWidth(); c++) {
				CGFLocation loc = CGFLocation.instance(r, c);
				int x = c * CELL_WIDTH;
				int y = r * CELL_HEIGHT;
				if (game.isEnableCell(loc)) {
					int color = normalCellColor;
					int point = game.getCellPoint(loc);
					// A negative point gives the minus color, a point above 1 gives the plus
					// color, and 0 or 1 keeps the normal green.
					if (point < 0) {
						color = minusCellColor;
					}
					if (point > 1) {
						color = plusCellColor;
					}

					PLUtil.fillRectToImage(pa, image, x, y, CELL_WIDTH, CELL_HEIGHT, color);
					PLUtil.drawImageToImage(pa, image, boardImage, x, y);

					drawPoint(image, game, r, c, point);
				} else {
					PLUtil.fillRectToImage(pa, image, x, y, CELL_WIDTH, CELL_HEIGHT, boardBackroundColor);
				}
			}
		}
		return image;
	}

	/**
	 * Stones are kept on a separate layer the same size as boardRect, so placing a stone can
	 * redraw one cell without rebuilding the board image.
	 */
	private PGraphics createStoneImage() {
		final PGraphics result = pa.createGraphics(boardRect.width, boardRect.height);
		createStoneImage(result, getGame());
		return result;
	}

	/**
	 * Draws every nonzero stone at its cell's top-left pixel. stoneImage returns null for stone
	 * values other than the two players.
	 */
	private PImage createStoneImage(PGraphics pg, HRGame game) {
		pg.beginDraw();
		for (int r = 0; r < game.getHeight(); r++) {
			for (int c = 0; c < game.getWidth(); c++) {
				CGFLocation loc = CGFLocation.instance(r, c);
				int x = c * CELL_WIDTH;
				int y = r * CELL_HEIGHT;
				if (game.isEnableCell(loc)) {
					int stone = game.getBoard(loc);
					if (stone != 0) {
						pg.image(stoneImage(stone), x, y);
					}
				}
			}
		}
		pg.endDraw();
		return pg;
	}

	/**
	 * Redraws one cell of the stone layer after a board change, clearing the cell before drawing
	 * the stone. The layer is left as it is if it has not been built yet, if the cell is disabled
	 * or if the cell is empty.
	 */
	public void updateStoneImage(CGFLocation loc) {
		if (stonePg != null) {
			HRGame game = getGame();
			int x = loc.getCol() * CELL_WIDTH;
			int y = loc.getRow() * CELL_HEIGHT;
			if (game.isEnableCell(loc)) {
				int stone = game.getBoard(loc);
				if (stone != 0) {
					stonePg.beginDraw();
					stonePg.fill(transparency);
					stonePg.noStroke();
					stonePg.rect(x, y, CELL_WIDTH, CELL_HEIGHT, transparency);
					stonePg.image(stoneImage(stone), x, y);
					stonePg.endDraw();
				}
			}
		}
	}

	/**
	 * Shades every cell in the game's can-place map, placing each one at boardRect's origin plus
	 * its cell offset in board coordinates.
	 */
	private void drawFlip(HRGame game) {
		for (int r = 0; r < game.getHeight(); r++) {
			for (int c = 0; c < game.getWidth(); c++) {
				CGFLocation loc = CGFLocation.instance(r, c);
				int x = boardRect.x + c * CELL_WIDTH;
				int y = boardRect.y + r * CELL_HEIGHT;
				if (game.getCanPlaceMap().containsKey(loc)) {
					drawBoardRect(x, y, CELL_WIDTH, CELL_HEIGHT, canPlaceCellColor);
				}
			}
		}
	}

	/**
	 * Point badges are drawn only when the game uses varying points, and only for nonzero values.
	 * The lookup order is the in-memory cache, then a bundled "<label>.png", then a badge
	 * generated on the spot. The badge is placed at the cell's offset.
	 */
	private void drawPoint(PImage result, HRGame game, int r, int c, int point) {

		String pstr = null;

		if (game != null && game.isVariousPoint()) {
			int bc = 0;
			int tc = 0;

			if (point < 0) {
				pstr = String.valueOf(point);
				bc = minusPointColor;
				tc = minusTextColor;
			} else {
				// Values of 10 or more get a separate badge color. Zero leaves pstr null, so no
				// badge is drawn.
				if (point >= 10) {
					pstr = "+" + String.valueOf(point);
					bc = plusTenPointColor;
					tc = plusTextColor;
				} else if (point > 0) {
					pstr = "+" + String.valueOf(point);
					bc = plusPointColor;
					tc = plusTextColor;
				}
			}

			if (pstr != null) {
				PImage pimg = drawPointMap.get(point);
				if (pimg == null) {
					// The bundled image name is the label itself, for example "+3.png" or
					// "-2.png".
					pimg = imageManager.imageByPath(pstr + ".png");
				}
				if (pimg == null) {
					pimg = createPointImg(point, pstr, bc, tc);
				}
				// A badge found on disk or generated is cached here, so later cells with the same
				// value skip the lookups.
				drawPointMap.put(point, pimg);
				PLUtil.drawImageToImage(pa, result, pimg, c * CELL_WIDTH, r * CELL_HEIGHT);
			}
		}
	}

	/**
	 * Draws a 70x70 badge: a circle centered at (35, 35) and the label centered in it at size 20.
	 * Labels longer than two characters, such as "+12", get a 48-pixel circle, and shorter ones
	 * such as "+3" get a 36-pixel one. The result is also saved as data/img/<label>.png.
	 */
	private PGraphics createPointImg(int point, String pstr, int bc, int tc) {
		final PGraphics pg = pa.createGraphics(70, 70);
		pg.beginDraw();
		pg.clear();

		int ex = 35;
		int ey = 35;
		pg.noStroke();
		pg.fill(bc);
		if (pstr.length() > 2) {
			pg.ellipse(ex, ey, 48, 48);
		} else {
			pg.ellipse(ex, ey, 36, 36);
		}

		pg.fill(tc);
		pg.textSize(20);
		float tw = pg.textWidth(pstr);
		float th = pg.textAscent();
		int tx = (int)(ex - tw/2);
		int ty = (int)(ey + th/2);
		pg.text(pstr, tx, ty);
		pg.endDraw();

		// 画像を保存します！
		String fname = String.format("data/img/%s.png", pstr);
		pg.save(fname);

		return pg;

	}

	/**
	 * Scales opening.png to the window width while keeping its aspect ratio. Nothing but the clear
	 * is drawn before screenSize exists.
	 */
	private void drawOpening() {
		pa.clear();
		if (screenSize != null) {
			final PImage openingImg = imageManager.imageByPath("opening.png");

			final float rate = pa.width / (float)openingImg.width;
			float w = openingImg.width * rate;
			float h = openingImg.height * rate;

			pa.image(openingImg, 0, 0, w, h);
		}
	}


	/**
	 * Eases the view one frame toward its targets. Each frame the scale closes 20% of its
	 * remaining gap and snaps once the gap is within 0.01; for example, going from 2 to 1 gives
	 * 1.8 and then 1.64.
	 */
	private void changeToTarget() {
		// Scale
		float dScale = targetScale - scaleRate;
		if (targetScale != scaleRate) {
			screenUpdated = true;
			if (Math.abs(dScale) > 0.01f) {
				scaleRate += 0.2f * dScale;
			} else {
				scaleRate = targetScale;
			}
		}
		// X/Y
		if ((targetX != centerX) || (targetY != centerY)) {
			screenUpdated = true;
			int dX = targetX - centerX;
			int dY = targetY - centerY;
			int d = Math.abs(dX) + Math.abs(dY);
			if (d > 0) {
				// Each step moves 10% of the remaining distance, rounded toward zero. For example,
				// dX = 57 gives cX = 5. When that rounds to 0, the step is forced to ±1 so the
				// center still reaches the target exactly.
				int cX = 10 * dX / 100;
				int cY = 10 * dY / 100;
				if (cX == 0) {
					if (dX < 0) {
						cX = -1;
					} else if (dX > 0) {
						cX = 1;
					}
				}
				if (cY == 0) {
					if (dY < 0) {
						cY = -1;
					} else if (dY > 0) {
						cY = 1;
					}
				}
				centerX += cX;
				centerY += cY;
			}
		}
	}

	/**
	 * Controls are drawn in logical screen units inside the rectangles that HRControl returns for
	 * this screen.
	 */
	private void drawControl() {
		drawScaleControl();
		drawMenuButtonArea();
		drawZoomButtonArea();
		drawFitButtonArea();
	}

	/**
	 * Draws a downward triangle inset 5 units from the scale strip. Dragging that strip is handled
	 * in mouseDragged.
	 */
	private void drawScaleControl() {
		CGFRectangle scaleArea = HRControl.scaleArea(this);
		drawScreenTriangle(scaleArea.x + 5,
			scaleArea.y + 5,
			scaleArea.x + scaleArea.width - 5,
			scaleArea.y + 5,
			(int)(scaleArea.x + scaleArea.width * 0.5f),
			scaleArea.y + scaleArea.height - 5, controlColor);
	}

	/**
	 * Button shape is inset 5 units with a corner radius of 5. The label is centered and raised by
	 * about half its size.
	 */
	private void drawMenuButtonArea() {
		CGFRectangle menuButtonArea = HRControl.menuButtonArea(this);
		drawScreenRect(menuButtonArea.x + 5,
			menuButtonArea.y + 5,
			menuButtonArea.width - 10,
			menuButtonArea.height - 10,
			5, controlColor);
		drawScreenText(menuButtonArea.x + (menuButtonArea.width / 2),
			(menuButtonArea.y + menuButtonArea.height / 2) - 12,
			"Menu", 24, scoreTextColor, TEXT_ALIGN_CENTER);

	}
	private void drawZoomButtonArea() {
		CGFRectangle rect = HRControl.zoomButtonArea(this);
		drawScreenRect(rect.x + 5,
			rect.y + 5,
			rect.width - 10,
			rect.height - 10,
			5, controlColor);
		drawScreenText(rect.x + (rect.width / 2),
			(rect.y + rect.height / 2) - 10,
			"Zoom", 20, scoreTextColor, TEXT_ALIGN_CENTER);
	}
	private void drawFitButtonArea() {
		CGFRectangle rect = HRControl.fitButtonArea(this);
		drawScreenRect(rect.x + 5,
					rect.y + 5,
					rect.width - 10,
					rect.height - 10,
					5, controlColor);
		drawScreenText(rect.x + (rect.width / 2),
			(rect.y + rect.height / 2) - 10,
			"Fit", 20, scoreTextColor, TEXT_ALIGN_CENTER);
	}
	/**
	 * Takes logical screen coordinates and converts each one to pixels by multiplying by
	 * screenRate and truncating.
	 */
	public void drawScreenTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int color) {
		int sx1 = (int)(x1 * screenRate);
		int sy1 = (int)(y1 * screenRate);
		int sx2 = (int)(x2 * screenRate);
		int sy2 = (int)(y2 * screenRate);
		int sx3 = (int)(x3 * screenRate);
		int sy3 = (int)(y3 * screenRate);
		pa.fill(color);
		pa.noStroke();
		pa.triangle(sx1, sy1, sx2, sy2, sx3, sy3);
	}
	/**
	 * x, y, w, h and the corner radius r are all in logical units and are scaled by screenRate.
	 */
	public void drawScreenRect(int x, int y, int w, int h, int r, int color) {
		int sx = (int)(x * screenRate);
		int sy = (int)(y * screenRate);
		int sw = (int)(w * screenRate);
		int sh = (int)(h * screenRate);
		int sr = (int)(r * screenRate);
		pa.fill(color);
		pa.noStroke();
		pa.rect(sx, sy, sw, sh, sr);
	}

	/**
	 * y is the top of the text, because the ascent is added before drawing. The font size is also
	 * scaled by screenRate.
	 */
	public void drawScreenText(int x, int y, String text, float fontSize, int color, int align) {
		pa.fill(color);
		pa.textSize(screenRate * fontSize);
		pa.noStroke();
		float tx = x * screenRate;
		float ty = y * screenRate;
		float w = pa.textWidth(text);
		float h = pa.textAscent();
		ty += h;
		if (align == TEXT_ALIGN_CENTER) {
			tx -= w/2;
		} else if (align == TEXT_ALIGN_RIGHT) {
			tx -= w;
		}
		pa.text(text, tx, ty);
	}

	/**
	 * Highlights the cursor cell with a square of scaleRate * 70 * screenRate pixels. For example,
	 * a scaleRate of 1 and a screenRate of 1.67 give about 116 pixels.
	 */
	private void drawCursol() {
		if (isCursolEnable() && (getGame().getCursolLoc() != null)) {
			CGFPoint point = location2RealPoint(getGame().getCursolLoc());
			int width = (int)(scaleRate * CELL_WIDTH * screenRate);
			int height = (int)(scaleRate * CELL_HEIGHT * screenRate);
			pa.noStroke();
			pa.fill(cursolColor);
			pa.rect(point.x, point.y, width, height);
		}
	}
	/**
	 * Takes board coordinates and maps both ends through boardPoint2RealPoint, so the line follows
	 * the current scroll and zoom.
	 */
	public void drawBoardLine(int x1, int y1, int x2, int y2, int color) {
		pa.stroke(color);
		CGFPoint p1 = boardPoint2RealPoint(new CGFPoint(x1, y1));
		CGFPoint p2 = boardPoint2RealPoint(new CGFPoint(x2, y2));
		pa.line(p1.x, p1.y, p2.x, p2.y);
	}

	/**
	 * Maps both corners, so the width and height on screen grow with scaleRate and screenRate.
	 */
	public void drawBoardRect(int x, int y, int w, int h, int color) {
		pa.noStroke();
		pa.fill(color);
		CGFPoint p1 = boardPoint2RealPoint(new CGFPoint(x, y));
		CGFPoint p2 = boardPoint2RealPoint(new CGFPoint(x + w, y + h));
		pa.rect(p1.x, p1.y, p2.x - p1.x, p2.y - p1.y);
	}

	/**
	 * Stretches the board layer and then the stone layer over the same mapped rectangle, and
	 * finally overlays the can-place highlights.
	 */
	private void drawBoardImage(int x, int y, int w, int h, PImage img, PImage stoneImg) {
		pa.noStroke();
		CGFPoint p1 = boardPoint2RealPoint(new CGFPoint(x, y));
		CGFPoint p2 = boardPoint2RealPoint(new CGFPoint(x + w, y + h));
		pa.image(img, p1.x, p1.y, p2.x - p1.x, p2.y - p1.y);
		pa.image(stoneImg, p1.x, p1.y, p2.x - p1.x, p2.y - p1.y);

		drawFlip(getGame());
	}

	/**
	 * Board to pixel mapping: subtract the view center, multiply by scaleRate to get logical
	 * units, push down by the logical height excess capped at 30, then multiply by screenRate and
	 * add half the shorter window side. Example: screenSize 480x600 gives an excess of 120, capped
	 * to 30; with screenRate 1.6 and a 768-pixel width, the center maps to (384, 384 + 48 = 432).
	 */
	public CGFPoint boardPoint2RealPoint(CGFPoint boardPoint) {
		int screenX = (int)((boardPoint.x - centerX) * scaleRate);
		int screenY = (int)((boardPoint.y - centerY) * scaleRate);

		// 横幅中央の場合の微調整
		int d = (screenSize.height - screenSize.width);
		if ((d > 0) && (d < 30)) {
			screenY += d;
		} else if (30 <= d) {
			screenY += 30;
		}
		int min = Math.min(pa.width, pa.height);

		int resultX = (int)((screenX * screenRate) + (min / 2));
		int resultY = (int)((screenY * screenRate) + (min / 2));
		return new CGFPoint(resultX, resultY);
	}

	// ターゲットの拡大率を考慮した座標を返す
	public CGFPoint boardPoint2TargetPoint(CGFPoint boardPoint) {
		// Same mapping as boardPoint2RealPoint, but it uses the target center and targetScale, so
		// it gives where a point will be once easing finishes.
		int screenX = (int)((boardPoint.x - targetX) * targetScale);
		int screenY = (int)((boardPoint.y - targetY) * targetScale);

		// 横幅中央の場合の微調整
		int d = (screenSize.height - screenSize.width);
		if ((d > 0) && (d < 30)) {
			screenY += d;
		} else if (30 <= d) {
			screenY += 30;
		}
		int min = Math.min(pa.width, pa.height);

		int resultX = (int)((screenX * screenRate) + (min / 2));
		int resultY = (int)((screenY * screenRate) + (min / 2));
		return new CGFPoint(resultX, resultY);
	}
	/**
	 * Inverse of boardPoint2RealPoint: subtract half the shorter side, divide by screenRate,
	 * remove the same vertical shift, then divide by scaleRate and add the view center. Each step
	 * truncates toward zero.
	 */
	public CGFPoint realPoint2BoardPoint(CGFPoint realPoint) {

		int min = Math.min(pa.width, pa.height);

		int realX = realPoint.x;
		int realY = realPoint.y;
		int d = (screenSize.height - screenSize.width);
		int screenX = (int)((realX - (min / 2)) / screenRate);
		int screenY = (int)((realY - (min / 2)) / screenRate);


		// 横幅中央の場合の微調整
		if ((d > 0) && (d < 30)) {
			screenY -= d;
		} else if (30 <= d) {
			screenY -= 30;
		}

		int boardX = (int)(screenX / scaleRate + centerX);
		int boardY = (int)(screenY / scaleRate + centerY);

		return new CGFPoint(boardX, boardY);
	}
	/**
	 * Draws a 28-unit band across the top with both scores right-aligned at x 104 and x 234, and
	 * the game name at the right edge.
	 */
	private void drawScore() {
		drawScreenRect(0, 0, screenSize.width, 28, 0, msgBackground);
		drawScreenText(4, 4, "You:", 20, scoreTextColor, TEXT_ALIGN_LEFT);
		drawScreenText(104, 4, String.valueOf(getGame().score(HRGame.PLAYER_ONE)), 20, scoreTextColor, TEXT_ALIGN_RIGHT);
		drawScreenText(134, 4, "Comp:", 20, scoreTextColor, TEXT_ALIGN_LEFT);
		drawScreenText(234, 4, String.valueOf(getGame().score(HRGame.PLAYER_TWO)), 20, scoreTextColor, TEXT_ALIGN_RIGHT);
		drawScreenText(screenSize.width - 4, 4, getGame().getGameName(), 20, scoreTextColor, TEXT_ALIGN_RIGHT);
	}

	/**
	 * Wraps the message to 340 units at font size 30, then draws a 360-unit box at y 250 with 35
	 * units per line plus 5. For example, three lines give a box height of 110.
	 */
	private void drawMsg() {
		if (getGame().isMsgEnable()) {
			List<String> msgList = PLUtil.divStringByWidth(pa, getGame().getMsg(), (int)(30f * screenRate), (int)(340f * screenRate));
			int h = msgList.size() * 35 + 5;
			drawScreenRect((screenSize.width - 360) / 2, 250, 360, h, 0, msgBackground);
			for (int r = 0; r < msgList.size(); r ++) {
				String msg = msgList.get(r);
				drawScreenText(screenSize.width / 2, 250 + r * 35, msg, 30, scoreTextColor, TEXT_ALIGN_CENTER);
			}
		}
	}

	/**
	 * Input is ignored until the first frame has been drawn, which clears appData's startup flag.
	 */
	public void mousePressed() {
		if (appData.isStartup()) {
			return;
		}
		screenUpdated = true;
	}

	public void mouseDragged() {
		if (appData.isStartup()) {
			return;
		}

		// Marks the event on which movement first passes the threshold, so the scale strip reacts
		// only once per drag.
		boolean firstDragg = false;
		if (draggLimit < 0) {
			// The threshold is 5% of the shorter window side, computed on first use. For example,
			// an 800-pixel width gives 40 pixels.
			draggLimit = (int)(Math.min(pa.width, pa.height) * 0.05f);
		}
		if (draggStartPoint == null) {
			draggStartPoint = new CGFPoint(pa.pmouseX, pa.pmouseY);
			inDragg = false;
		}
		if (!inDragg) {
			// Manhattan distance from the press point. Below the threshold, the gesture may still
			// end as a click.
			int m = Math.abs(draggStartPoint.x - pa.mouseX) +
			Math.abs(draggStartPoint.y - pa.mouseY);
			if (m >= draggLimit) {
				inDragg = true;
				firstDragg = true;
			}
		}

		if (inDragg) {
			screenUpdated = true;
			CGFDialog dialog = topDialog();
			if (dialog != null) {
				// Only a dialog taller than the screen scrolls. Its offset stays between maxOffset
				// (0 or less) and 0, so its top never moves down past the screen top and its
				// bottom never leaves a gap.
				if (dialog.getHeight() >= screenSize.height) {
					int maxOffset = screenSize.height - topDialog().getHeight();
					// Each move adds its own distance, turned from device pixels into units.
					int dy = dialog.getScrollOffset() + (int)((pa.mouseY - pa.pmouseY) / screenRate);
					if (dy > 0) {
						dialog.setScrollOffset(0);
					} else if (dy < maxOffset) {
						dialog.setScrollOffset(maxOffset);
					} else {
						dialog.setScrollOffset(dy);
					}
				}
			} else if (!appData.isOpening()) {
				// The start point, not the current point, decides between zooming and scrolling
				// for the whole drag.
				if (HRControl.inScaleArea(this, draggStartPoint.x, draggStartPoint.y)) {
					if (firstDragg) {
						int dy = pa.mouseY - draggStartPoint.y;
						// Dragging up zooms in by one step and dragging down zooms out by one
						// step.
						if (dy < 0) {
							scaleUp();
						} else if (dy > 0) {
							scaleDown();
						}
					}
				} else {
					boardScroll();
					inDragg = true;
				}
			}
		}
	}

	/**
	 * Moves the scroll target against the finger, dividing the pixel delta by scaleRate. The
	 * result is truncated back to an int by the compound assignment.
	 */
	private void boardScroll() {
		int x = pa.mouseX - pa.pmouseX;
		int y = pa.mouseY - pa.pmouseY;

		targetX -= x / scaleRate;
		targetY -= y / scaleRate;
		scrollIntoMargin();
	}

	/**
	 * Clamps the scroll target to a rectangle computed lazily from boardRect, screenSize, MARGIN
	 * and targetScale. Example: a 560-pixel board at a targetScale of 0.707 on a 480-wide screen
	 * gives bx = -(198 - 240 + 120) / 0.707 ≈ -110, so targetX stays within -110..110.
	 */
	private void scrollIntoMargin() {
		if (boardScrollRect == null) {
			int bx = -(int)((boardRect.width * targetScale / 2 - (screenSize.width / 2) + MARGIN) / targetScale);
			int bw = bx * -2;
			int by1 = (int)-((screenSize.height - 60 - (screenSize.width/2) - MARGIN) / targetScale - boardRect.height / 2);
			int by2 = (int)+((screenSize.width / 2 - 60) / targetScale) - boardRect.height / 2;

			int bh = by2 - by1;
			// Negative extents are made positive. For height, the start becomes by2; for width,
			// the signs of bx and bw are flipped.
			if (bh < 0) {
				by1 = by2;
				bh = -bh;
			}
			if (bw < 0) {
				bx = -bx;
				bw = -bw;
			}

			boardScrollRect = new CGFRectangle(bx, by1, bw, bh);
			System.out.println("boardScrollRect = " + boardScrollRect.toString());
		}
		if (targetX < boardScrollRect.x) {
			targetX = boardScrollRect.x;
		} else if (targetX > boardScrollRect.x + boardScrollRect.width) {
			targetX = boardScrollRect.x + boardScrollRect.width;
		}
		if (targetY < boardScrollRect.y) {
			targetY = boardScrollRect.y;
		} else if (targetY > boardScrollRect.y + boardScrollRect.height) {
			targetY = boardScrollRect.y + boardScrollRect.height;
		}
	}

	/**
	 * Dispatch order on release: the ending takes the tap first, then the top dialog, then the
	 * opening screen, and finally the main screen, which acts only on a tap that did not become a
	 * drag and only while clicks are enabled.
	 */
	public void mouseReleased() {
		if (appData.isStartup()) {
			return;
		}

		// Clearing the press point lets the next drag measure its threshold from a new start.
		draggStartPoint = null;
		CGFDialog dialog = topDialog();

		if (endingDrawer.inEnding()) {
			finishEnding();
		} else {
			if (dialog != null) {

				if (!inDragg) {
					//---------------------------------------------
					// ダイアログのクリックイベント
					//---------------------------------------------
					CGFRectangle rect = dialogDrawer.dialogRectangle();
					// The dialog rectangle is in logical units and is converted with screenRate
					// before it is compared with the mouse pixels.
					CGFRectangle rect2 = PLUtil.antiScaledRect(rect, screenRate);
					if (rect2.contains(new CGFPoint(pa.mouseX, pa.mouseY))) {
						boolean clicked = dialogClicked(rect.x, rect.y, dialog);
						if (clicked) {
							// Returning early skips the reset at the end, so inDragg is reset here
							// first.
							inDragg = false;
							return;
						}
					} else {
						// A tap outside the dialog closes it only if that dialog allows closing.
						if (dialog.isCloseEnable()) {
							closeDialog(dialog);
						}
					}
				}

			} else if (appData.isOpening()) {
				//---------------------------------------------
				// スプラッシュ画面のダイアログ表示
				//---------------------------------------------
				showStartDialog();

			} else if (!inDragg) {
				// clickEnable is cleared after each placement and is set again through
				// setClickEnable.
				if (!clickEnable) {
					return;
				}
				//---------------------------------------------
				// メイン画面のイベント
				//---------------------------------------------
					if (HRControl.inMenuButtonArea(this, pa.mouseX, pa.mouseY)) {
						showDialog(new HRMenuDialog(this));
					} else if (HRControl.inZoomButtonArea(this, pa.mouseX, pa.mouseY)) {
						zoom();
					} else if (HRControl.inFitButtonArea(this, pa.mouseX, pa.mouseY)) {
						fit();
					} else {
						boardClicked(pa.mouseX, pa.mouseY);
					}
			}
		}
		inDragg = false;
	}

	/**
	 * Ends the ending sequence, returns to the opening screen and shows the clear message if there
	 * is one.
	 */
	private void finishEnding() {
		endingDrawer.finishEnding();
		appData.setOpening(true);
		screenUpdated = true;
		String msg = endingDrawer.clearMsg();
		if (msg != null) {
			showMessageDialog(msg);
		}
	}

	/**
	 * Only cells in the can-place map react to a tap. With the cursor enabled, the first tap on a
	 * cell moves the cursor there, and a second tap on the same cell places the stone. With the
	 * cursor disabled, a single tap places it.
	 */
	private void boardClicked(int mouseX, int mouseY) {
		CGFLocation loc = realPoint2Location(new CGFPoint(mouseX, mouseY));
		if (getGame().getCanPlaceMap().containsKey(loc)) {
			if (isCursolEnable() && !loc.equals(getGame().getCursolLoc())) {
				moveCursolLoc(loc);
				if (isAutoScaleEnable()) {
					zoom();
				}
			} else {
				getGame().setCursolLoc(null);
				place(HRGame.PLAYER_ONE, loc);
				clickEnable = false;
			}
		}
	}
	/**
	 * Centers the scroll target on the cell. Example: an 8-wide board (560 pixels) and column 2
	 * give targetX = 140 - 280 + 35 = -105.
	 */
	private void moveCursolLoc(CGFLocation loc) {
		getGame().setCursolLoc(loc);

		targetX = (loc.getCol() * CELL_WIDTH) - (boardRect.width / 2) + (CELL_WIDTH / 2);
		targetY = (loc.getRow() * CELL_HEIGHT) - (boardRect.height / 2) + (CELL_HEIGHT / 2);
		scrollIntoMargin();

		screenUpdated = true;
	}

	/**
	 * Starts the animation and adds it to the list. Synchronized with hasEnableAnimation and
	 * drawAnimation on this object, so the list does not change during their loops.
	 */
	public synchronized void startAnimation(HRAnimation animation) {
		animation.start();
		animationStack.add(animation);
		screenUpdated = true;
	}

	public CGFLocation realPoint2Location(CGFPoint realPoint) {
		CGFPoint boardPoint = realPoint2BoardPoint(realPoint);

		int x = boardPoint.x - boardRect.x;
		int y = boardPoint.y - boardRect.y;
		// The division rounds down, so points left of or above the board give a negative row or
		// column, which is no cell.
		int r = Math.floorDiv(y, CELL_HEIGHT);
		int c = Math.floorDiv(x, CELL_WIDTH);
		return CGFLocation.instance(r, c);
	}

	/**
	 * Returns the pixel position of the cell's top-left corner under the current view.
	 */
	public CGFPoint location2RealPoint(CGFLocation loc) {
		int x = loc.getCol() * CELL_WIDTH;
		int y = loc.getRow() * CELL_HEIGHT;
		CGFPoint result = boardPoint2RealPoint(new CGFPoint(boardRect.x + x, boardRect.y + y));
		return result;
	}

	/**
	 * Same as location2RealPoint, but for the target view after easing ends.
	 */
	public CGFPoint location2TargetPoint(CGFLocation loc) {
		int x = loc.getCol() * CELL_WIDTH;
		int y = loc.getRow() * CELL_HEIGHT;
		CGFPoint result = boardPoint2TargetPoint(new CGFPoint(boardRect.x + x, boardRect.y + y));
		return result;
	}

	/**
	 * Placement runs as an animation, not as a direct change to the board.
	 */
	public void place(int turnPlayer, CGFLocation loc) {
		startAnimation(new HRPlaceAnimation(this.pa, turnPlayer, loc));
	}
	/**
	 * Tests the children in order and returns at the first child whose pixel rectangle contains
	 * the mouse and whose clicked() returns true. If no child handles it, the part itself is
	 * asked.
	 */
	private boolean dialogClicked(int x, int y, CGFUIPart part) {
		for (CGFUIPart child : part.getPartList()) {
			CGFRectangle rect = child.rectangle(x, y);
			CGFRectangle rect2 = PLUtil.antiScaledRect(rect, screenRate);
			if (rect2.contains(new CGFPoint(pa.mouseX, pa.mouseY))) {
				boolean clicked = child.clicked();
				if (clicked) {
					return clicked;
				} else {
					continue;
				}
			}
		}
		boolean clicked = part.clicked();
		return clicked;
	}

	/**
	 * New dialogs go at index 0, so index 0 holds the most recently shown dialog.
	 */
	public void showDialog(CGFDialog dialog) {
		screenUpdated = true;
		dialog.setEnable(true);
		appData.getDialogList().add(0, dialog);
	}
	public float getScreenRate() {
		return screenRate;
	}

	public CGFSize getScreenSize() {
		return screenSize;
	}

	/**
	 * Scans from the back and removes disabled dialogs along the way. The last one kept is the
	 * enabled dialog with the lowest index, which is the most recently shown. Returns null when
	 * none are enabled.
	 */
	public CGFDialog topDialog() {
		CGFDialog result = null;
		for (int i = appData.getDialogList().size() - 1; i >= 0; i --) {
			CGFDialog dialog = appData.getDialogList().get(i);
			if (dialog.isEnable()) {
				result = dialog;
			} else {
				appData.getDialogList().remove(i);
			}
		}
		return result;
	}
	/**
	 * Removes only the matching instance. The loop stops right after the removal, so iteration
	 * never continues over the changed list.
	 */
	public void closeDialog(CGFDialog dialog) {
		screenUpdated = true;
		for(CGFDialog d : appData.getDialogList()) {
			if(d == dialog) {
				d.close();
				appData.getDialogList().remove(d);
				break;
			}
		}
	}
	public void setOpening(boolean opening) {
		appData.setOpening(opening);
	}

	/**
	 * Backspace asks to quit and M opens settings. Zeroing key and keyCode keeps Processing from
	 * acting on the key itself, for example closing the sketch on Escape.
	 */
	public void keyPressed() {

		if (pa.isBackspacePressed(pa.key, pa.keyCode)) {
			pa.key = 0;
			pa.keyCode = 0;
			showFinishDialog();
		}
		if (pa.isEscapePressed(pa.key, pa.keyCode)) {
			pa.key = 0;
			pa.keyCode = 0;
		}
		if (pa.key == 'm' || pa.key == 'M') {
			showMenuDialog();
		}
	}

	public void showMessageDialog(String text) {
		// The float argument is passed to the dialog as given.
		CGFMessageDialog msgDialog = new CGFMessageDialog(text, 2f);
		showDialog(msgDialog);
	}

	public void showOkCancelDialog(final String text, final Runnable okHandler, final Runnable cancelHandler) {
		CGFOkCancelDialog okCancelDialog = new CGFOkCancelDialog(text, okHandler, cancelHandler, 2f);
		showDialog(okCancelDialog);
	}

	/**
	 * A top dialog that handles back() itself consumes the key. No second OK/cancel dialog is
	 * stacked over an existing one, and otherwise a quit confirmation appears whose OK exits the
	 * applet.
	 */
	public  void showFinishDialog() {
		screenUpdated = true;
		CGFDialog dialog = topDialog();
		if (dialog != null) {
			if (dialog.back()) {
				return;
			} else if (dialog instanceof CGFOkCancelDialog) {
				return;
			}
		}

		showOkCancelDialog("終了してよろしいですか", new Runnable() { public void run() {
			pa.exit();
		}}, new Runnable() { public void run() {

		}});
	}
	/**
	 * Does nothing if the settings dialog is already on top.
	 */
	public void showMenuDialog() {
		CGFDialog dialog = topDialog();
		if (!(dialog instanceof HRSettingDialog)) {
			showDialog(new HRSettingDialog(this));
		}
	}


	public CGFSetting getSetting() {
		return setting;
	}
	public void setSetting(CGFSetting setting) {
		this.setting = setting;
	}
	public CGFSetting getUserSetting() {
		return userSetting;
	}
	public void setUserSetting(CGFSetting userSetting) {
		this.userSetting = userSetting;
	}

	/**
	 * Muted only when the stored value is exactly "1".
	 */
	public boolean isMute() {
		return "1".equals(getUserSetting().getStringValue("sound.mute"));
	}

	/**
	 * Stores the flag, then restarts the opening or stage music or stops all sound, depending on
	 * soundManager.isMusicEnable. A failed save is printed and the in-memory value is kept.
	 */
	public void setMute(boolean mute) {
		if (mute) {
			userSetting.setStringValue("sound.mute", "1");
		} else {
			userSetting.setStringValue("sound.mute", "0");
		}
		if (soundManager.isMusicEnable()) {
			if (appData.isOpening()) {
				soundManager.playOpeningMusic();
			} else {
				soundManager.playStageMusic();
			}
		} else {
			pa.getSoundPlayer().stopAll();
		}
		try {
			Document doc = userSetting.saveDoc();
			pa.getXmlDriver().saveExternalXML("user_setting.xml", doc);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isBGMEnable() {
		// Any stored value other than "0" counts as on. The other flags below follow the same
		// rule.
		return ! "0".equals(getUserSetting().getStringValue("sound.bgm"));
	}

	/**
	 * Stores the flag and starts or stops music as setMute does. A failed save only prints.
	 */
	public void setBGMEnable(boolean enable) {
		if (enable) {
			userSetting.setStringValue("sound.bgm", "1");
		} else {
			userSetting.setStringValue("sound.bgm", "0");
		}
		if (soundManager.isMusicEnable()) {
			if (appData.isOpening()) {
				soundManager.playOpeningMusic();
			} else {
				soundManager.playStageMusic();
			}
		} else {
			pa.getSoundPlayer().stopAll();
		}
		try {
			Document doc = userSetting.saveDoc();
			pa.getXmlDriver().saveExternalXML("user_setting.xml", doc);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isEffectEnable() {
		return !"0".equals(getUserSetting().getStringValue("sound.effect"));
	}
	/**
	 * Only stores and saves, without touching current playback.
	 */
	public void setEffectEnable(boolean enable) {
		if (enable) {
			userSetting.setStringValue("sound.effect", "1");
		} else {
			userSetting.setStringValue("sound.effect", "0");
		}
		try {
			Document doc = userSetting.saveDoc();
			pa.getXmlDriver().saveExternalXML("user_setting.xml", doc);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isTsubuyaki() {
		return !"0".equals(getUserSetting().getStringValue("ai.tsubuyaki"));
	}
	/**
	 * Stores the flag and saves user_setting.xml. A failed save only prints.
	 */
	public void setTsubuyaki(boolean enable) {
		if (enable) {
			userSetting.setStringValue("ai.tsubuyaki", "1");
		} else {
			userSetting.setStringValue("ai.tsubuyaki", "0");
		}

		try {
			Document doc = userSetting.saveDoc();
			pa.getXmlDriver().saveExternalXML("user_setting.xml", doc);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isCursolEnable() {
		return ! "0".equals(getUserSetting().getStringValue("game.cursol"));
	}
	/**
	 * Stores the flag and saves. Board taps in boardClicked check it each time, so the change
	 * takes effect on the next tap.
	 */
	public void setCursolEnable(boolean enable) {
		if (enable) {
			userSetting.setStringValue("game.cursol", "1");
		} else {
			userSetting.setStringValue("game.cursol", "0");
		}
		try {
			Document doc = userSetting.saveDoc();
			pa.getXmlDriver().saveExternalXML("user_setting.xml", doc);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	public boolean isAutoScaleEnable() {
		return ! "0".equals(getUserSetting().getStringValue("game.autoscale"));
	}
	/**
	 * Stores the flag and saves. boardClicked reads it when the cursor moves.
	 */
	public void setAutoScaleEnable(boolean enable) {
		if (enable) {
			userSetting.setStringValue("game.autoscale", "1");
		} else {
			userSetting.setStringValue("game.autoscale", "0");
		}
		try {
			Document doc = userSetting.saveDoc();
			pa.getXmlDriver().saveExternalXML("user_setting.xml", doc);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void exit() {
		pa.exit();
	}

	public void setScreenUpdated(boolean updated) {
		screenUpdated = updated;
	}
	/**
	 * Game state lives in appData and not in this object; null until a game starts.
	 */
	public HRGame getGame() {
		return appData.game;
	}
	public void setGame(HRGame game) {
		appData.game = game;
	}

	public HRAI getAi() {
		return appData.ai;
	}
	public void setAi(HRAI ai) {
		appData.ai = ai;
	}
	public HRGameStage getGameStage() {
		return appData.gameStage;
	}
	public void setGameStage(HRGameStage gameStage) {
		appData.gameStage = gameStage;
	}
	public HRStatics getStatics() {
		return appData.statics;
	}
	public void setStatics(HRStatics statics) {
		appData.statics = statics;
	}
	public HRClearDataList getClearDataList() {
		return appData.clearDataList;
	}
	public void setClearDataList(HRClearDataList clearDataList) {
		appData.clearDataList = clearDataList;
	}

	/**
	 * Order matters: boardRect must exist before adjustScale, because fit reads it, and the
	 * cleared image caches are rebuilt from the new boardRect on the next frame.
	 */
	public void startGame(int gameNo, int ix) {
		appData.setGameStageNo(gameNo);
		appData.setGameIx(ix);
		setOpening(false);
		setGame(new HRGame(this, gameNo, ix));
		startBGM();
		setupBoardRect();
		clearBoardImage();
		clearStoneImage();
		adjustScale();
	}

	public void restartGame() {
		startGame(appData.getGameStageNo(), appData.getGameIx());
	}

	/**
	 * Moves to the next stage of the current game. After the last stage, it starts stage 0 of the
	 * key that follows the current one in the game map's iteration order. If the current game is
	 * the last key, nothing happens.
	 */
	public void startNextGame() {
		HRGameStage.GameData gameData = getGameStage().getGameMap().get(String.valueOf(appData.getGameStageNo()));
		List<HRGameStage.StageData> stageList = gameData.getStageList();
		int ix = appData.getGameIx() + 1;
		if (ix >= stageList.size()) {
			boolean find = false;
			String nextNo = null;
			for (String key : getGameStage().getGameMap().keySet()) {
				if (find) {
					nextNo = key;
					break;
				}
				if (key.equals(String.valueOf(appData.getGameStageNo()))) {
					find = true;
				}
			}
			if (nextNo != null) {
				startGame(Integer.parseInt(nextNo), 0);
			}
		} else {
			startGame(appData.getGameStageNo(), ix);
		}
	}

	public void startBGM() {
		soundManager.playStageMusic();
	}
	/**
	 * Loads each player's stone image on first use. Any other player value returns null.
	 */
	public PImage stoneImage(int player) {
		PImage result = null;
		if (player == HRGame.PLAYER_ONE) {
			if (stone1 == null) {
				stone1 = imageManager.imageByPath("black.png");
			}
			result = stone1;
		} else if (player == HRGame.PLAYER_TWO) {
			if (stone2 == null) {
				stone2 = imageManager.imageByPath("white.png");
			}
			result = stone2;
		}
		return result;
	}

	/**
	 * Centers the board around board point (0, 0) using integer halves. For example, an 8-wide
	 * board gets x = -280 and spans -280..280, while a 7-wide board gets x = -210 and spans
	 * -210..280.
	 */
	public void setupBoardRect() {
		// xの位置は中央
		boardRect = new CGFRectangle(-(getGame().getWidth() / 2 * CELL_WIDTH), -(getGame().getHeight() / 2 * CELL_HEIGHT), getGame().getWidth() * CELL_WIDTH, getGame().getHeight() * CELL_HEIGHT);
		// The scroll range is built from boardRect, so a new board needs a new one.
		boardScrollRect = null;

	}
	/**
	 * fit sets the target and scaleRate jumps to 2, so each new game zooms out smoothly to its
	 * fitted scale.
	 */
	public void adjustScale() {
		fit();
		scaleRate = 2;

	}

	/**
	 * One step multiplies or divides by the fourth root of 2, so four steps double or halve the
	 * scale.
	 */
	private void scaleUp() {
		float newScale = targetScale * scaleChangeRate;
		changeScale(newScale);
	}

	private void scaleDown() {
		float newScale = targetScale / scaleChangeRate;
		changeScale(newScale);
	}

	/**
	 * Only the direction of the change is clamped: growth is capped at 2 and shrinking is floored
	 * at 0.25. The scroll range depends on targetScale, so it is rebuilt and the target is clamped
	 * again.
	 */
	private void changeScale(float newScale) {
		if (newScale != targetScale) {
			if (newScale > targetScale) {
				if (newScale > 2) {
					newScale = 2;
				}
			} else {
				if (newScale < 0.25f) {
					newScale = 0.25f;
				}
			}
			screenUpdated = true;
			targetScale = newScale;
			boardScrollRect = null;
			scrollIntoMargin();
		}
	}

	/**
	 * Goes to zoomScale (1.0) and then centers on the cursor cell if there is one.
	 */
	private void zoom() {
		changeScale(zoomScale);
		if (isCursolEnable() && (getGame().getCursolLoc() != null)) {
			moveCursolLoc(getGame().getCursolLoc());
		}
	}

	/**
	 * Starts at scale 2 and divides by the fourth root of 2 until the board fits screenSize, then
	 * takes one more step. Example: a 560x560 board on 480x600 fits at 0.841 (471 units) and ends
	 * at 0.707. The target is reset to the board center. screenSize must already be set.
	 */
	public void fit() {
		//最初は拡大率を２倍にする
		float scale = 2;

		int w;
		int h;

		while (true) {
			w = (int)(boardRect.width * scale);
			h = (int)(boardRect.height * scale);

			if ((w <= screenSize.width) && (h <= screenSize.height)) {
				break;
			}
			scale /= scaleChangeRate;
		}
		scale /= scaleChangeRate;
		targetX = 0;
		targetY = 0;
		changeScale(scale);
	}

	public HRSoundPlayer getSoundPlayer() {
		return pa.getSoundPlayer();
	}

	public boolean isClickEnable() {
		return clickEnable;
	}
	public void setClickEnable(boolean clickEnable) {
		this.clickEnable = clickEnable;
	}

	/**
	 * Removes finished animations from the back of the list and reports whether any are still
	 * running.
	 */
	public synchronized boolean hasEnableAnimation() {
		boolean result = false;
		for (int i = animationStack.size() - 1; i >= 0; i --) {
			if (animationStack.get(i).isEnable()) {
				result = true;
			} else {
				animationStack.remove(i);
			}
		}
		return result;
	}
	/**
	 * Draws the remaining animations in start order after pruning.
	 */
	public synchronized void drawAnimation() {
		if (hasEnableAnimation()) {
			for(HRAnimation anime : animationStack) {
				anime.draw();
			}
		}
	}
	public float getScaleRate() {
		return scaleRate;
	}
	public HRSoundManager getSoundManager() {
		return soundManager;
	}
	/**
	 * Dropping the image makes draw rebuild it on the next frame.
	 */
	public void clearBoardImage() {
		boardImage = null;
		screenUpdated = true;
	}
	public void clearStoneImage() {
		stonePg = null;
		screenUpdated = true;
	}

	public PImage getThinkingImage() {
		return imageManager.imageByPath("thinking.png");
	}

	public HRAnimation thinkingAnimation() {
		return new HRThinkingAnimation(pa);
	}

	/**
	 * Marks the opening screen active and shows the start dialog over it.
	 */
	public void showStartDialog() {
		appData.setOpening(true);
		showDialog(new HRStartDialog(this));
	}

	/**
	 * Each count is written to statics.xml at once. Save failures are printed only.
	 */
	public void countupGame(int gameNo, int stageNo) {
		getStatics().addGame(String.valueOf(gameNo), String.valueOf(stageNo));
		saveStatics();
	}

	/**
	 * A win also records the final board under the game and stage numbers and writes
	 * clearData.xml.
	 */
	public void countupWin(int gameNo, int stageNo) {
		getStatics().addWin(String.valueOf(gameNo), String.valueOf(stageNo));
		saveStatics();

		getClearDataList().putClearData(gameNo, stageNo, getGame().getWidth(), getGame().getHeight(), getGame().copyBoard());
		saveClearData();
	}

	public void countupDraw(int gameNo, int stageNo) {
		getStatics().addDraw(String.valueOf(gameNo), String.valueOf(stageNo));
		saveStatics();
	}

	/**
	 * Writes the whole statistics set into a new document and saves it to external storage. An
	 * exception is printed and the data stays only in memory.
	 */
	private void saveStatics() {
		Document doc = XMLUtil.createNewDocument();
		getStatics().saveDocument(doc);
		try {
			pa.getXmlDriver().saveExternalXML("statics.xml", doc);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void saveClearData() {
		Document doc = XMLUtil.createNewDocument();
		getClearDataList().saveDocument(doc);
		try {
			pa.getXmlDriver().saveExternalXML("clearData.xml", doc);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the statistics list. Choosing a game pushes that game's statistics dialog on top of
	 * it.
	 */
	public void showStatics() {
		HRStaticsListDialog dialog = new HRStaticsListDialog(this, getGameStage(), new HRGameListDialog.Handler() { public void click(HRMain main, int gameNo) {
			HRStaticsDialog dialog = new HRStaticsDialog(main, gameNo);
			main.showDialog(dialog);
		}});
		showDialog(dialog);
	}

	/**
	 * Opens the game list. Choosing a game pushes a stage selection dialog for it.
	 */
	public void showGameSelect() {
		HRGameListDialog dialog = new HRGameListDialog(this, getGameStage(), new HRGameListDialog.Handler() { public void click(HRMain main, int gameNo) {
			HRGameSelectDialog dialog = new HRGameSelectDialog(main, gameNo);
			main.showDialog(dialog);
		}});
		showDialog(dialog);

	}

	/**
	 * Returns the preview file name "<mapNo>.png". When no such image loads, it renders a board
	 * for the stage and saves it under data/ plus the applet's image directory.
	 */
	public String mapImage(int gameNo, int stageNo, String mapNo) {
		final String fileName = String.format("%s.png", mapNo);
		PImage img = imageManager.imageByPath(fileName);
		if (img == null) {
			img = createBoardImage(new HRGame(this, gameNo, stageNo));
			img.save("data/" + pa.getImageDir() + fileName);
		}
		return fileName;
	}

	/**
	 * Closes every dialog and then empties the list, so nothing stays on screen.
	 */
	public void closeAllDialog() {
		screenUpdated = true;
		for(CGFDialog dialog : appData.getDialogList()) {
			dialog.close();
		}
		appData.getDialogList().clear();
	}

	public void clearStatics() {
		getStatics().clear();
		saveStatics();
	}
	public HRImageManager getImageManager() {
		return imageManager;
	}

	public void setImageManager(HRImageManager imageManager) {
		this.imageManager = imageManager;
	}
	/**
	 * A game with a condition is open only after a win on the last stage of the game named by that
	 * condition. A game with an empty condition is always open.
	 */
	public boolean checkCondCleared(String gameNo) {
		boolean result = true;
		HRGameStage.GameData gameData = getGameStage().getGameMap().get(gameNo);
		if (!CGFUtil.isEmpty(gameData.getCond())) {
			HRGameStage.GameData preGameData = getGameStage().getGameMap().get(gameData.getCond());
			HRGameStage.StageData stageData = preGameData.getStageList().get(preGameData.getStageList().size() -1);
			HRStatics.HRStaticsData staticsData = getStatics().staticsData(gameData.getCond(), String.valueOf(stageData.getNo()));
			if (staticsData == null || staticsData.getWin() <= 0) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * The ending then takes over drawing, and the next tap ends it through finishEnding.
	 */
	public void startEnding(int endingno, boolean clearMsgEnable) {
		endingDrawer.startEnding(endingno, clearMsgEnable);
	}

	public void openUrl(String url) {
		pa.getBrowserOpener().openUrl(this, url);
	}

	public boolean inEnding() {
		return endingDrawer.inEnding();
	}
}
