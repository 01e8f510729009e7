/*
 * Runs a scrolling row of direction arrows for a timing game. arrows is a ring of directions 0 to
 * 3: slot head is the arrow now at x position offset, and each later slot is drawn spacing pixels
 * further right. advance moves the row left over time, and handleKey maps a key to a lane and
 * judges it against the head arrow; both report hits and misses to listener. reset must run before
 * draw or handleKey, since it creates laneResults.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 箭头轨道
 */
public final class ArrowTrack {

	/**
	 * 判定的结果
	 */
	private int[] laneResults;

	/**
	 * 当前箭头的x坐标
	 */
	private int offset = 0;

	/**
	 * 当前箭头
	 */
	private int head = 0;

	/**
	 * 箭头间距
	 */
	private int spacing = 50;

	/*
	 * originX为判定框左上角x坐标，laneWidth为判定框的宽度
	 */
	private int originX = 21;

	private int laneWidth = 21;

	public GameScene listener;

	public int[] arrows;

	public ArrowTrack(GameScene listener, int arrowCount) {
		arrows = new int[arrowCount];
		this.listener = listener;
	}

	/**
	 * 产生下一个箭头
	 */
	private void spawnArrow() {
		// Consumes the head arrow. The next arrow sits spacing pixels further right, so offset
		// moves to it, and the used slot gets a new random direction and becomes the last one
		// drawn.
		offset += spacing;
		arrows[head] = RandomUtil.randomInRange(0, 3);
		head = (head + 1) % arrows.length;
	}

	/**
	 * With originX 21 and laneWidth 21, an offset above 121 means the arrow is still right of the
	 * boxes: a miss mark is shown but no arrow is used and the listener is not told. Lane 0 hits
	 * only for 11 < offset < 47 when the head arrow's direction is 0.
	 */
	private void judgeLane(int row) {
		// 箭头已越过全部判定框
		if ((offset + 5 > originX + laneWidth * 5)) {
			laneResults[row] = 2;
		} 
		// 判定框左右留出容错范围
		else if (offset > originX + laneWidth * row - 10
				&& offset < originX + laneWidth * (row + 1) + 5
				&& arrows[head] == row) {
			listener.onHit();
			laneResults[row] = 1;
			spawnArrow();
		} else {
			laneResults[row] = 2;
			spawnArrow();
			listener.onMiss();
		}
	}

	public final void reset() {
		for (int i = 0; i < arrows.length; i++) {
			arrows[i] = i % 4;
		}
		// Filling 0,1,2,3,0… and then starting at a random slot makes the first arrows a rotation
		// of that cycle, entering at the right screen edge.
		head = RandomUtil.randomInRange(0, arrows.length - 1);
		offset = Config.getInstance().getWidth();
		spacing = 120;
		laneResults = new int[4];
	}

	public final void handleKey(int keyCode) {
		int lane = -1;
		// 按键位掩码：上、左、右、下
		if ((keyCode & 0x1010) != 0) {
			lane = 0;
		} else if ((keyCode & 0x2040) != 0) {
			lane = 1;
		} else if ((keyCode & 0x900) != 0) {
			lane = 2;
		} else if ((keyCode & 0x404) != 0) {
			lane = 3;
		}
		if (lane >= 0) {
			judgeLane(lane);
		}
	}

	public final void draw(Graphics g, int offsetX, int offsetY) {
		ImageDraw.drawImage(g, ImageCache.loadImage(
				ButtonOverlay.cache, "/jtbg.png"), offsetX, offsetY,
				Graphics.LEFT + Graphics.TOP);

		for (int a = 0; a < laneResults.length; a++) {
			if (laneResults[a] == 1) {
				Image image = ImageCache.loadImage(ButtonOverlay.cache,
						"/right.png");
				ImageDraw.drawRegion(g, image, image.getWidth()
						/ 4 * a, 0, image.getWidth()
						/ 4, image.getHeight(), 0,
						originX - 5 + laneWidth * a, offsetY + 1, Graphics.LEFT + Graphics.TOP);

			} else if (laneResults[a] == 2) {
				ImageDraw.drawImage(g, ImageCache.loadImage(
						ButtonOverlay.cache, "/error.png"), originX - 5
						+ laneWidth * a, offsetY + 1, Graphics.LEFT
						+ Graphics.TOP);
			}
			// Results are cleared once drawn, so each hit or miss mark shows for a single frame.
			laneResults[a] = 0;
		}

		Image image = ImageCache.loadImage(ButtonOverlay.cache,
				"/jiantou.png");

		int drawWidth = image.getWidth() / 4;
		int spawnNewArrowX = offset + offsetX;
		int spawnNewArrowY = offsetY + 1;
		// Drawing runs from head to the end and then wraps to slot 0, so screen order matches ring
		// order; e.g. offset 100 and spacing 120 put arrows at 100, 220, 340.
		for (int i = head; i < arrows.length; i++) {
			ImageDraw.drawRegion(g, image, drawWidth * arrows[i], 0,
					drawWidth, image.getHeight(), 0, spawnNewArrowX,
					spawnNewArrowY, Graphics.HCENTER + Graphics.TOP);
			spawnNewArrowX += spacing;
		}
		for (int i = 0; i < head; i++) {
			ImageDraw.drawRegion(g, image, drawWidth * arrows[i], 0,
					drawWidth, image.getHeight(), 0, spawnNewArrowX,
					spawnNewArrowY, Graphics.HCENTER + Graphics.TOP);
			spawnNewArrowX += spacing;
		}
	}

	public final void advance(int milliseconds) {
		offset -= milliseconds;
		// Only one arrow is used per call; for example, offset -5 with spacing 120 becomes 115.
		if (offset < 0) {
			listener.onMiss();
			spawnArrow();
		}
	}
}
