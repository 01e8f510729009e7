import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The game's start, menus, saving and audio, on MicroEmulator's headless device. */
public class MenuTest {
	private Game game;

	@Before
	public void start() throws Exception {
		game = Game.start();
	}

	@After
	public void quit() throws Exception {
		game.stop();
	}

	private Object audio() throws Exception {
		return game.stat("PausableScreen", "audio");
	}

	@Test
	public void splashAsksForSoundThenShowsTheLogoAndTheMenu() throws Exception {
		Object splash = game.engine();
		assertEquals("SplashScreen", splash.getClass().getName());
		game.frames(12);
		game.press(Game.LEFT_SOFT);
		assertEquals(true, game.stat("PausableScreen", "soundOn"));
		assertEquals("/bbx/sound1.mid", Game.get(audio(), "source"));
		assertEquals((byte) 1, Game.get(splash, "state"));
		game.frames(45);
		Object scene = game.engine();
		assertEquals("GameScene", scene.getClass().getName());
		assertEquals(3, game.state(scene));
		assertEquals("/sound/131.mid", Game.get(audio(), "source"));
		assertEquals(-1, Game.get(audio(), "loopCount"));
	}

	@Test
	public void aBackBufferIsShownAfterTheScreenIsPaintedIntoIt() throws Exception {
		int width = game.canvas.getWidth();
		int height = game.canvas.getHeight();
		Image shown = Image.createImage(width, height);
		Image buffer = Image.createImage(width, height);
		Game.set(game.canvas, "backBuffer", buffer);
		Game.call(game.canvas, "paint", shown.getGraphics());
		int[] painted = new int[width * height];
		int[] onScreen = new int[width * height];
		buffer.getRGB(painted, 0, width, 0, 0, width, height);
		shown.getRGB(onScreen, 0, width, 0, 0, width, height);
		assertArrayEquals(painted, onScreen);
	}

	@Test
	public void rightSoftKeyOnTheSplashTurnsSoundOff() throws Exception {
		game.frames(12);
		game.press(Game.RIGHT_SOFT);
		assertEquals(false, game.stat("PausableScreen", "soundOn"));
		game.frames(45);
		assertEquals(3, game.state(game.engine()));
		assertNull(Game.get(audio(), "source"));
	}

	@Test
	public void menuCyclesThroughSevenItemsAndOpensEach() throws Exception {
		Object scene = game.newScene();
		game.press(Game.UP);
		assertEquals(6, Game.get(scene, "menuIndex"));
		game.press(Game.DOWN);
		assertEquals(0, Game.get(scene, "menuIndex"));
		game.press('6');
		game.press('8');
		game.press('4');
		assertEquals(1, Game.get(scene, "menuIndex"));
		game.press('2');
		int[] opened = {16, 20, 0, 15, 4, 5, 18};
		int[] choose = {Game.FIRE, '5', Game.LEFT_SOFT};
		for (int i = 0; i < opened.length; i++) {
			game.press(choose[i % 3]);
			assertEquals("item " + i, opened[i], game.state(scene));
			game.frames(1);
			game.press(Game.RIGHT_SOFT);
			assertEquals(3, game.state(scene));
			game.press(Game.DOWN);
		}
	}

	@Test
	public void stageSelectOffersOnlyUnlockedStagesAndLoadsTheRace() throws Exception {
		Object scene = game.newScene();
		game.press(Game.FIRE);
		assertEquals(16, game.state(scene));
		game.press(Game.DOWN);
		assertEquals(0, Game.get(scene, "stage"));
		Game.call(game.save(), "setLevel", 3);
		game.press(Game.DOWN);
		game.press(Game.DOWN);
		assertEquals(2, Game.get(scene, "stage"));
		game.press(Game.DOWN);
		game.press(Game.UP);
		assertEquals(2, Game.get(scene, "stage"));
		game.press(Game.FIRE);
		assertEquals(10, game.state(scene));
		game.frames(20);
		assertEquals(10, game.state(scene));
		game.frames(100);
		assertEquals(14, game.state(scene));
		assertEquals(-1, Game.get(scene, "pauseIndex"));
	}

	@Test
	public void soundScreenTurnsMusicOnOrOff() throws Exception {
		Object scene = game.newScene();
		Game.call(scene, "setState", (byte) 0);
		game.press(Game.FIRE);
		assertEquals(3, game.state(scene));
		assertEquals(true, game.stat("PausableScreen", "soundOn"));
		assertEquals("/sound/131.mid", Game.get(audio(), "source"));
		Game.call(scene, "setState", (byte) 0);
		game.press(Game.RIGHT_SOFT);
		assertEquals(3, game.state(scene));
		assertEquals(false, game.stat("PausableScreen", "soundOn"));
	}

	@Test
	public void recordsPageThroughTheThreeStages() throws Exception {
		Object scene = game.newScene();
		Game.call(game.save(), "addScore", 1, 95, 700);
		Game.call(scene, "setState", (byte) 15);
		game.press(Game.RIGHT);
		assertEquals(1, Game.get(scene, "recordStage"));
		game.frames(1);
		game.press(Game.LEFT);
		game.press(Game.LEFT);
		assertEquals(2, Game.get(scene, "recordStage"));
		game.press(Game.RIGHT);
		assertEquals(0, Game.get(scene, "recordStage"));
	}

	@Test
	public void introAndAboutShowTheTextsThatTheMidletSets() throws Exception {
		Object scene = game.newScene();
		Object config = game.type("Config").getMethod("getInstance").invoke(null);
		Game.call(scene, "setState", (byte) 4);
		game.frames(1);
		String intro = (String) Game.get(Game.get(scene, "dialog"), "text");
		assertEquals(Game.get(config, "extraText"), intro);
		assertTrue(intro.contains("游戏介绍"));
		game.press(Game.RIGHT_SOFT);
		Game.call(scene, "setState", (byte) 5);
		game.frames(1);
		assertEquals(" CONTACT@STUDIO.EXAMPLE", Game.get(Game.get(scene, "dialog"), "text"));
	}

	@Test
	public void moreGamesConfirmedQuits() throws Exception {
		Object scene = game.newScene();
		Game.call(scene, "setState", (byte) 20);
		game.press(Game.LEFT_SOFT);
		assertEquals(true, game.stat("MainCanvas", "quitRequested"));
	}

	@Test
	public void exitShowsTheLastScreenThenQuits() throws Exception {
		Object scene = game.newScene();
		Game.call(scene, "setState", (byte) 18);
		game.press(Game.FIRE);
		assertEquals(22, game.state(scene));
		game.frames(1);
		assertEquals(false, game.stat("MainCanvas", "quitRequested"));
		game.press(Game.RIGHT_SOFT);
		assertEquals(true, game.stat("MainCanvas", "quitRequested"));
	}

	@Test
	public void hiddenGamePausesWithItsMusicUntilAKeyIsPressed() throws Exception {
		Object scene = game.newScene();
		Game.set(game.type("PausableScreen"), null, "soundOn", true);
		Game.call(scene, "setState", (byte) 0);
		game.press(Game.FIRE);
		Thread.sleep(300);
		game.canvas.getClass().getMethod("hideNotify").invoke(game.canvas);
		assertEquals(true, game.stat("PausableScreen", "paused"));
		assertNull(Game.get(audio(), "player"));
		assertEquals(true, Game.get(audio(), "resumePending"));
		game.press(Game.DOWN);
		assertEquals(false, game.stat("PausableScreen", "paused"));
		assertNotNull(Game.get(audio(), "player"));
		assertEquals(0, Game.get(scene, "menuIndex"));
		game.press(Game.DOWN);
		assertEquals(1, Game.get(scene, "menuIndex"));
	}

	@Test
	public void audioIgnoresARepeatAndOnlyLoopingMusicResumes() throws Exception {
		Object audio = game.type("AudioPlayer").getConstructor().newInstance();
		Game.call(audio, "play", "/sound/131.mid", -1);
		Thread.sleep(300);
		Object player = Game.get(audio, "player");
		Game.call(audio, "play", "/sound/131.mid", -1);
		assertSame(player, Game.get(audio, "player"));
		Game.call(audio, "pause");
		assertNull(Game.get(audio, "player"));
		Game.call(audio, "resume");
		assertNotNull(Game.get(audio, "player"));
		Game.call(audio, "play", "/bbx/sound1.mid", 1);
		assertNotSame(player, Game.get(audio, "player"));
		Thread.sleep(300);
		Game.call(audio, "pause");
		assertNotNull(Game.get(audio, "player"));
		try {
			Game.call(audio, "play", "/sound/131.ogg", 1);
			fail("a format without a player type is refused");
		} catch (java.lang.reflect.InvocationTargetException e) {
			assertTrue(e.getCause() instanceof NullPointerException);
		}
	}

	@Test
	public void textWrapsWithinItsWidthAndScrollsByWholeRowsWithinTheText() throws Exception {
		Object pager = game.type("TextPaginator").getConstructor().newInstance();
		javax.microedition.lcdui.Font font = (javax.microedition.lcdui.Font) game.stat("Fonts", "font");
		String text = "一二三四五六七八九十\nA\nB\nC";
		java.util.Vector<?> rows = (java.util.Vector<?>) Game.call(pager, "wrapText", text, font, 0, 0,
				font.stringWidth("一二三四"), font.getHeight() * 2, 0);
		assertEquals("一二三", rows.elementAt(0));
		assertEquals("十", rows.elementAt(3));
		assertEquals(7, rows.size());
		for (int i = 0; i < 9; i++) {
			Game.call(pager, "scrollLine");
		}
		assertEquals(5, Game.get(pager, "topLine"));
		assertEquals(false, Game.call(pager, "hasMore"));
		for (int i = 0; i < 9; i++) {
			Game.call(pager, "scrollBack");
		}
		assertEquals(0, Game.get(pager, "topLine"));
		assertEquals(false, Game.call(pager, "canScrollBack"));
	}
}
