/*
 * Draws whole images or rectangular parts of images onto a Graphics, choosing between two drawing
 * routes based on Config.getInstance().soundEnabled. When that flag is true, partial draws go
 * through drawAnchored, which turns the anchor into a top-left corner, clips to the destination
 * rectangle, draws the full image shifted so the wanted part lands inside the clip, and then
 * restores the previous clip. When the flag is false, both public methods call
 * Graphics.drawRegion.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageDraw
{
	/**
	 * With the flag false, the whole image is drawn through drawRegion with TRANS_NONE, so the
	 * result matches drawImage at the same anchor.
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
		switch (anchor)
		{
			case Graphics.HCENTER | Graphics.BOTTOM:
			{// Center Bottom
				xRef -= width / 2;
				yRef -= height;
				break;
			}
			case Graphics.LEFT | Graphics.TOP:
			{
				// Left Top
				break;
			}
			case Graphics.HCENTER | Graphics.TOP:
			{// Center Top
				xRef -= width / 2;
				break;
			}

			case Graphics.RIGHT | Graphics.TOP:
			{// Right Top
				xRef -= width;
				break;
			}
			case Graphics.RIGHT | Graphics.VCENTER:
			{// Right Center
				xRef -= width;
				yRef -= height / 2;
				break;
			}
			case Graphics.RIGHT | Graphics.BOTTOM:
			{// Right Bottom
				xRef -= width;
				yRef -= height;
				break;
			}
			case Graphics.LEFT | Graphics.BOTTOM:
			{// Left Bottom
				yRef -= height;
				break;
			}
			case Graphics.HCENTER | Graphics.VCENTER:
			{// Center
				xRef -= width / 2;
				yRef -= height / 2;
				break;
			}
			case Graphics.LEFT | Graphics.VCENTER:
			{// Center Left
				yRef -= height / 2;
				break;
			}
			default:
			{
				break;
			}
		}

		// set clip
		g.setClip(xRef, yRef, width, height);
		// With HCENTER|BOTTOM, width 40, height 20 and a reference of (100,100), the clip becomes
		// (80,80,40,20); a source of (16,0) draws the image at (64,80), so image column 16 lands
		// on screen column 80.
		g.drawImage(src, xRef - xSrc, yRef - ySrc, 0);

		// reset clip
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	public static void drawRegion(Graphics g, Image src, int xSrc, int ySrc,
			int width, int height, int transform, int xRef, int yRef,
			int anchor)
	{
		// On this path the transform argument is not passed on, so the region is drawn without any
		// transform.
		if (Config.getInstance().soundEnabled)
		{
			drawAnchored(g, src, xRef, yRef, width, height, xSrc, ySrc, anchor);
		}
		else
		{
			g.drawRegion(src, xSrc, ySrc, width, height, transform, xRef, yRef, anchor);
		}
	}
}
