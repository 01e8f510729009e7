/*
 * Starts the game as a MIDlet. The constructor turns logging off, records itself for the static
 * accessors and fills the shared Config with a 240 by 320 screen, 100 ms frames, vibration and the
 * help text. startApp creates the MainCanvas once, gives it a SplashScreen engine and runs it on
 * its own thread, then shows it on every call.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏MIDlet
 */
public class PHTMidlet extends MIDlet {

	/**
	 * 游戏设置
	 */
	private Config config = null;

	/**
	 * 游戏Canvas
	 */
	private static MainCanvas gameCanvas;

	private static PHTMidlet instance;

	public PHTMidlet() {
		Log.setLevel(LogLevel.OFF);
		instance = this;
		config = Config.getInstance();
		// 屏幕高度
		config.height = 320;
		// 屏幕宽度
		config.width = 240;
		// 是否支持触屏
		config.pointerEnabled = false;
		// 动画时间
		config.setFrameTime(100);
		// 是否支持震动
		config.vibrationEnabled = true;
		// 内存大小
		config.setMemoryLimit(300);
		config.setMobileModel(0);
		// 制作商信息
		config.infoText = " CONTACT@STUDIO.EXAMPLE";
		// 游戏描述
		config.extraText = " 一、游戏介绍：" + "\n" +
							   "这是一款皮划艇比赛的体育游戏，游戏操作体现在按键时机的把握上。屏幕上方会随机出现四种方向的箭头，箭头在移动到相应的按槽时按中，角色才会加速或推行运动。" + "\n" +
							   "二、操作说明: " + "\n" +
							   "[2]:上箭头 " + "\n" +
							   "[4]:左箭头 " + "\n" +
							   "[6]:右箭头 " + "\n" +
							   "[8]:下箭头 " + "\n" +
							   "[5]:确定 " + "\n" +
							   "导航键:上下左右箭头 " + "\n" +
							   "中键:选择 " + "\n" +
							   "左键:确定 " + "\n" +
							   "右键:返回";
	}

	/**
	 * 退出游戏
	 */
	public static void quit() {
		// destroyApp does nothing, so quitting only tells the platform that the MIDlet has ended.
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	public static MainCanvas getGameCanvas() {
		return gameCanvas;
	}

	public static PHTMidlet getInstance() {
		return instance;
	}

	/**
	 * 显示画面
	 */
	public void startApp() {

		// startApp can run again after a pause; the null check keeps a single canvas and a single
		// canvas thread.
		if (gameCanvas == null) {
			gameCanvas = new MainCanvas(this);
			MainCanvas.setEngine(new SplashScreen());
			new Thread(gameCanvas).start();
		}

		try {
			Display.getDisplay(this).setCurrent(gameCanvas);
		} catch (Exception e) {
			System.out.println("Exception " + e);
		}
	}

	/**
	 * 销毁游戏
	 */
	public void destroyApp(boolean unconditional) {
	}

	/**
	 * 暂停游戏
	 */
	public void pauseApp() {
		// Only reads the current screen; nothing is stopped while paused.
		Display.getDisplay(this).getCurrent();
	}
}
