import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageDraw
{
	/**
	 * With soundEnabled the plain drawImage is used; otherwise the whole image goes through
	 * drawRegion.
	 */
	public static void drawImage(Graphics g, Image src, int xRef, int yRef,int anchor)
	{
		if(Config.getInstance().soundEnabled)
			g.drawImage(src, xRef, yRef, anchor);
		else
			g.drawRegion(src, 0, 0, src.getWidth(), src.getHeight(), Sprite.TRANS_NONE,xRef, yRef, anchor);

	}
	// 通过裁剪区域绘制图片的一部分
	private static void drawAnchored(Graphics g, Image src, int xRef,int yRef, int width, int height, int xSrc, int ySrc,int anchor)
	{
		// save clip
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipWidth = g.getClipWidth();
		final int clipHeight = g.getClipHeight();

		// Anchor values are sums of the Graphics constants; any other value draws as top-left.
		// width * 2 / 4 truncates like width / 2, so a width of 31 shifts by 15.
		switch (anchor)
		{
			case 33:
			{// Center Bottom
				xRef -= width * 2 / 4;
				yRef -= height;
				break;
			}
			case 20:
			{
				// Left Top
				break;
			}
			case 17:
			{// Center Top
				xRef -= width * 2 / 4;
				break;
			}

			case 24:
			{// Right Top
				xRef -= width;
				break;
			}
			case 10:
			{// Right Center
				xRef -= width;
				yRef -= height * 2 / 4;
				break;
			}
			case 40:
			{// Right Bottom
				xRef -= width;
				yRef -= height;
				break;
			}
			case 36:
			{// Left Bottom
				yRef -= height;
				break;
			}
			case 3:
			{// Center
				xRef -= width * 2 / 4;
				yRef -= height * 2 / 4;
				break;
			}
			case 6:
			{// Center Left
				yRef -= height * 2 / 4;
				break;
			}
			default:
			{
				break;
			}
		}

		// set clip
		g.setClip(xRef, yRef, width, height);
		// The clip set above replaces the caller's clip rather than narrowing it, and it is
		// restored right after.
		g.drawImage(src, xRef - xSrc, yRef - ySrc, 0);

		// reset clip
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	public static void drawRegion(Graphics g, Image src, int xSrc, int ySrc,
			int width, int height, int transform, int xRef, int yRef,
			int anchor)
	{
		if (Config.getInstance().soundEnabled)
		{
			// The transform argument has no effect on this path.
			drawAnchored(g, src, xRef, yRef, width, height, xSrc, ySrc, anchor);
		}
		else
		{
			g.drawRegion(src, xSrc, ySrc, width, height, transform, xRef, yRef, anchor);
		}
	}
}
