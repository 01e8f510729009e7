/*
 * Runs the game loop as a Canvas on its own thread. Key callbacks OR bit masks into pressedKeys
 * and releasedKeys. Each pass of run copies those into heldKeys and repeatedKeys, repaints
 * synchronously so that paint calls the engine's onPaint and update, hands held keys to the engine
 * through handleKeys, and sleeps for the rest of Config.frameTime. The engine is static and is set
 * through setEngine; showNotify and hideNotify call it without a null check, so it must be set
 * before the canvas is shown. Touches are mapped to key codes through a TouchPanel.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MainCanvas extends Canvas implements Runnable
{
	private static PausableScreen gameEngine;

	private static boolean repaintRequested;
	private static boolean inputPending;
	public static int heldKeys = 0;
	public static int repeatedKeys = 0;
	public int pressedKeys = 0;
	public int releasedKeys = 0;
	public TouchPanel touchPanel;
	private static boolean quitRequested = false;
	public MIDlet midlet = null;
	private boolean paused = false;

	private Image backBuffer = null;
	/**
	 * Gives each known key a single bit. Digits 0 to 9 map to bits 0 to 9, star maps to 0x40000
	 * and pound maps to 0x80000. The Config codes map to bits 10 to 16, 20 and 21, and any other
	 * key maps to 0, which adds nothing when ORed in. If a Config code equals a digit, star or
	 * pound code, the switch case takes precedence over the Config code.
	 */
	private static int keyToMask(int keyCode)
	{
		int ret = 0;
		switch (keyCode)
		{
			case Canvas.KEY_NUM0:
			{
				ret = 0x0001;
				break;
			}
			case Canvas.KEY_NUM1:
			{
				ret = 0x0002;
				break;
			}
			case Canvas.KEY_NUM2:
			{
				ret = 0x0004;
				break;
			}
			case Canvas.KEY_NUM3:
			{
				ret = 0x0008;
				break;
			}
			case Canvas.KEY_NUM4:
				ret = 0x0010;
				break;
			case Canvas.KEY_NUM5:
				ret = 0x0020;
				break;
			case Canvas.KEY_NUM6:
				ret = 0x0040;
				break;
			case Canvas.KEY_NUM7:
				ret = 0x0080;
				break;
			case Canvas.KEY_NUM8:
				ret = 0x0100;
				break;
			case Canvas.KEY_NUM9:
				ret = 0x0200;
				break;
			case Canvas.KEY_POUND:
				ret = 0x00080000;
				break;
			case Canvas.KEY_STAR:
				ret = 0x00040000;
				break;
			default:
			{
				if (keyCode == KeyCodes.gameKey0)
				{
					ret = 1024;
				}

				else if (keyCode == KeyCodes.gameKey1)
				{
					ret = 2048;
				}

				else if (keyCode == KeyCodes.gameKey2)
				{
					ret = 4096;
				}

				else if (keyCode == KeyCodes.gameKey3)
				{
					ret = 8192;
				}

				else if (keyCode == KeyCodes.gameKey4)
				{
					ret = 16384;
				}

				else if (keyCode == KeyCodes.gameKey5)
				{
					ret = 32768;
				}

				else if (keyCode == KeyCodes.gameKey6)
				{
					ret = 65536;
				}

				else if (keyCode == KeyCodes.gameKey7)
				{
					ret = 1048576;
				}

				else if (keyCode == KeyCodes.gameKey8)
				{
					ret = 2097152;
				}
			}
		}
		return ret;
	}
	public final boolean hasPointerEvents()
	{
		return Config.getInstance().pointerEnabled && super.hasPointerEvents();
	}
	public static void requestQuit()
	{
		quitRequested = true;
	}
	public MainCanvas(MIDlet midlet)
	{
		super();
		this.midlet = midlet;
		if (!Config.getInstance().soundEnabled)
		{
			setFullScreenMode(true);
		}
		// A back buffer of the Config size is created only when vibrationEnabled is true and the
		// platform does not double-buffer; paint checks backBuffer for null to choose where to
		// draw.
		if (Config.getInstance().vibrationEnabled && !isDoubleBuffered())
		{
			backBuffer = Image.createImage(Config.getInstance().getWidth(), Config.getInstance().height);
		}
	}
	public final void hideNotify()
	{
		super.hideNotify();

		gameEngine.setShown(false);

	}
	public static void setEngine(PausableScreen engine)
	{
		gameEngine = engine;
	}
	private void updateKeyState()
	{
		// heldKeys gets only this frame's new presses, while repeatedKeys keeps bits until they
		// are released. For example, pressing 4 gives held=0x10 and repeated=0x10, and releasing
		// it on the next frame gives held=0 and repeated=0.
		heldKeys = pressedKeys;
		repeatedKeys |= pressedKeys;
		repeatedKeys &= ~releasedKeys;
		pressedKeys = 0;
		releasedKeys = 0;
	}
	private static void handleKeys()
	{
		// If a key is pressed and released within one frame, its bit stays in heldKeys but is
		// cleared from repeatedKeys, so the else branch still delivers it. While any key is down,
		// nothing is delivered when the engine is modal.
		if (repeatedKeys != 0)
		{
			if (!gameEngine.isModal())
			{
				if (heldKeys != 0)
				{
					gameEngine.onKeyReleased(heldKeys);
				}
			}
		}

		else if (heldKeys != 0)
		{
			gameEngine.onKeyReleased(heldKeys);
		}
	}
	public final void keyPressed(int keyCode)
	{
		pressedKeys |= keyToMask(keyCode);
	}
	public final void keyReleased(int keyCode)
	{
		releasedKeys |= keyToMask(keyCode);
	}
	public final void keyRepeated(int keyCode)
	{
		repeatedKeys |= keyToMask(keyCode);
	}
	public final void paint(Graphics g)
	{
		Graphics bg = null;
		// Drawing goes into the back buffer when one exists, and the finished buffer is centred on
		// the canvas at half its width and height.
		if (backBuffer != null)
		{
			bg = backBuffer.getGraphics();
		}
		else
		{
			bg = g;
		}
		g.setFont(Config.getInstance().font);
		if (gameEngine != null)
		{
			gameEngine.onPaint(bg);
			gameEngine.update();
		}
		if (backBuffer != null)
		{
			g.drawImage(backBuffer,getWidth() >> 1, getHeight() >> 1,Graphics.HCENTER | Graphics.VCENTER);
		}
	}
	public final void pointerPressed(int x, int y)
	{
		if (hasPointerEvents() && touchPanel != null)
		{
			int p = touchPanel.regionAt(x, y);

			// The engine's onKeyPressed receives the region index; when it returns true,
			// onKeyReleased receives the region's code, and otherwise heldKeys is cleared.
			if (touchPanel.hitIndex != -1)
			{
				if (gameEngine.onKeyPressed(touchPanel.hitIndex))
				{
					gameEngine.onKeyReleased(p);
				}
				else
				{
					heldKeys = 0;
				}

			}
		}
	}
	public final void pointerReleased(int x, int y)
	{
		if (hasPointerEvents() && touchPanel != null)
		{
			int p = touchPanel.regionAt(x, y);

			if (touchPanel.hitIndex != -1)
			{
				// On release, the region's code is delivered only while the engine reports itself
				// paused; otherwise heldKeys is cleared.
				if (gameEngine.isPaused())
				{
					gameEngine.onKeyReleased(p);
				}
				else {
					heldKeys = 0;
				}

			}
		}
	}
	public final void run()
	{
		try
		{
			while (!quitRequested)
			{
				// Spins with Thread.yield for as long as paused is true, without sleeping.
				while(paused)
					Thread.yield();
				long frameStartTime = System.currentTimeMillis();
				boolean isProcess = inputPending;
				repaintRequested = false;
				inputPending = false;
				updateKeyState();
				if (gameEngine != null)
				{

					repaint();
					// serviceRepaints blocks until paint has finished, so handleKeys runs after
					// onPaint and update for this frame.
					this.serviceRepaints();

					//Process Key Events
					handleKeys();
				}
				// pressedKeys and releasedKeys were zeroed by updateKeyState, so nonzero values
				// here mean events arrived during this frame; the frame then skips the memory
				// check and the sleep.
				isProcess = isProcess || pressedKeys != 0 || releasedKeys != 0;
				if(!isProcess)
				{
					// A memoryLimit of 0 or less turns off the forced collection.
					if (Config.getInstance().memoryLimit > 0
							&& Runtime.getRuntime().totalMemory()
									- Runtime.getRuntime().freeMemory() > Config
									.getInstance().memoryLimit)
					{
						System.gc();
						Log
								.logInfo("\u8d85\u8fc7\u8bbe\u7f6e\u7684\u6700\u5927\u5185\u5b58"
										+ Config.getInstance().memoryLimit
										+ "B==>\u5185\u5b58\u5f3a\u5236\u88ab\u6e05\u7a7a\u4e00\u6b21");
					}
					// With frameTime 50 and 30 ms spent it sleeps 20 ms, and not at all past 50.
					long sleep = Config.getInstance().frameTime
							- (System.currentTimeMillis() - frameStartTime);
					if (sleep > 0L)
					{
						Thread.sleep(sleep);
					}
				}

			}
			// After a quit request, the loop waits one second and then destroys the MIDlet, so
			// midlet must be non-null.
			Thread.sleep(1000);
			midlet.notifyDestroyed();
		}
		catch (Exception ex)
		{
			// Any exception ends the loop and is only printed, so notifyDestroyed is not reached
			// on that path.
			System.out.println("Error DefaultMainCanves " + ex);
		}
	}
	public final void showNotify()
	{
		super.showNotify();
		gameEngine.setShown(true);
	}
}
