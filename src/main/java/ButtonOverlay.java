import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 屏幕按钮的覆盖图片
 */
public final class ButtonOverlay {

	public static Hashtable cache = new Hashtable(1);

	public static byte NO_STATE = (byte) -1;

	public static byte STATE_IDLE = (byte) 0;

	public static byte STATE_PRESSED = (byte) 1;

	public static byte STATE_HELD = (byte) 2;

	public static byte STATE_RELEASED = (byte) 3;

	public static byte STATE_HOVER = (byte) 4;

	public static byte STATE_DISABLED = (byte) 5;

	public static byte STATE_SELECTED = (byte) 5;

	/**
	 * 把按钮显示到屏幕上
	 * 
	 * @param g
	 *            Graphic
	 * @param leftState
	 *            左键状态
	 * @param rightState
	 *            右键状态
	 */
	public static void drawButtons(Graphics g, int leftState, int rightState) {
		// 移去底下两行
		int height = 2;
		int y = Config.getInstance().height - height;
		int width = Config.getInstance().getWidth();
		Image image = ImageCache.loadImage(cache, "/ok.png");
		int imageHeight = image.getHeight() / 6;
		if (leftState != -1) {
			ImageDraw.drawRegion(g, image, 0, imageHeight * leftState, image
					.getWidth(), imageHeight, 0, 0, y, Graphics.BOTTOM
					+ Graphics.LEFT);
		}
		if (rightState != -1) {
			ImageDraw.drawRegion(g, image, 0, imageHeight * rightState, image
					.getWidth(), imageHeight, 0, width, y, Graphics.BOTTOM
					+ Graphics.RIGHT);
		}
	}
}
