/*
 * Draws the soft-key labels in the bottom corners from one image, ok.png, which holds six
 * equal-height rows indexed by the BUTTON_ constants.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 屏幕按钮的覆盖图片
 */
public final class ButtonOverlay {

	/**
	 * Image table passed to ImageCache.loadImage; ArrowTrack draws its images from it too.
	 */
	public static Hashtable cache = new Hashtable(1);

	public static byte NO_BUTTON = -1;

	public static byte BUTTON_OK = 0;

	public static byte BUTTON_BACK = 1;

	public static byte BUTTON_ON = 2;

	public static byte BUTTON_OFF = 3;

	public static byte BUTTON_PAUSE = 4;

	public static byte BUTTON_EXIT = 5;

	/**
	 * 把按钮显示到屏幕上
	 * 
	 * @param g
	 *            Graphic
	 * @param leftButton
	 *            左键按钮
	 * @param rightButton
	 *            右键按钮
	 */
	public static void drawButtons(Graphics g, int leftButton, int rightButton) {
		// 移去底下两行
		int height = 2;
		int y = Config.getInstance().height - height;
		int width = Config.getInstance().getWidth();
		Image image = ImageCache.loadImage(cache, "/ok.png");
		// The row height is a sixth of the sheet; with a 120-pixel sheet, BUTTON_BACK (1) draws
		// from source y 20. Both labels sit 2 pixels above the screen bottom.
		int imageHeight = image.getHeight() / 6;
		if (leftButton != NO_BUTTON) {
			ImageDraw.drawRegion(g, image, 0, imageHeight * leftButton, image
					.getWidth(), imageHeight, 0, 0, y, Graphics.BOTTOM
					+ Graphics.LEFT);
		}
		if (rightButton != NO_BUTTON) {
			ImageDraw.drawRegion(g, image, 0, imageHeight * rightButton, image
					.getWidth(), imageHeight, 0, width, y, Graphics.BOTTOM
					+ Graphics.RIGHT);
		}
	}
}
