package com.google.android.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;

import com.jaldatec.common.AdListener;
import com.sun.net.httpserver.HttpServer;
import com.test.Main;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import adservice.AdService;

/** Main with its ad layer, against the ad service's stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private static File folder;
	private static HttpServer server;
	private static String base;

	private int clicks;
	private int loads;

	@BeforeClass
	public static void serveAds() throws Exception {
		folder = Files.createTempDirectory("ads").toFile();
		server = AdService.start(folder, 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad";
		System.setProperty("ad.host", base);
		for (String name : new String[] {"float", "pop", "roll1", "roll2"}) {
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(folder, name + ".png"));
		}
	}

	@AfterClass
	public static void stopAds() {
		server.stop(0);
	}

	private static void answer(String ads) throws Exception {
		Files.write(new File(folder, "ad.jsp").toPath(), ("<ADS>" + ads + "</ADS>").getBytes(StandardCharsets.UTF_8));
	}

	private static String ad(String type, String attrs, String picture) {
		return "<APP TYPE=\"" + type + "\" " + attrs + " IMG=\"" + base + "/" + picture + ".png\" URL=\"http://ads.example/" + picture + "\"/>";
	}

	private static String fourAds() {
		return ad("FLOAT", "X=\"-1\" Y=\"-1\" WIDTH=\"100\" HEIGHT=\"50\"", "float")
			+ "<GROUP>" + ad("POP", "X=\"-2\" Y=\"-2\" WIDTH=\"80\" HEIGHT=\"40\"", "pop") + "</GROUP>"
			+ ad("ROLL", "WIDTH=\"120\" HEIGHT=\"30\" ANIM=\"rotate\" DURATION=\"500\" ALL_TIME=\"2000\"", "roll1")
			+ ad("ROLL", "WIDTH=\"120\" HEIGHT=\"30\" ANIM=\"translate\" DURATION=\"700\" ALL_TIME=\"3000\"", "roll2");
	}

	private static void waitUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.call());
	}

	private ActivityController<Main> launch() throws Exception {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).create();
		loader(controller.get()).setAdListener(new AdListener() {
			public void onAdClick() {
				clicks++;
			}

			public void onAdLoad() {
				loads++;
			}
		});
		return controller.start().resume();
	}

	private static Loader loader(Activitiy activity) {
		return activity.loader;
	}

	private static Animation animation(View view) {
		List<Animation> started = shadowOf(view).getAnimations();
		return started.get(started.size() - 1);
	}

	private static AbsoluteLayout.LayoutParams place(View view) {
		return (AbsoluteLayout.LayoutParams) view.getLayoutParams();
	}

	@Test
	public void mainPutsTheAdLayerInItsWindowAndFreesItWhenPaused() throws Exception {
		answer(fourAds());
		ActivityController<Main> controller = launch();
		Main main = controller.get();
		AbsoluteLayout ads = loader(main).apps.getView();
		ViewGroup content = main.findViewById(android.R.id.content);
		assertSame(content, ((View) ads.getParent()).getParent());
		waitUntil(() -> ads.getChildCount() == 3);
		assertTrue(new File(main.getFilesDir(), "backup.db").isFile());
		controller.pause();
		assertEquals(0, ads.getChildCount());
		java.lang.reflect.Field timer = Apps.class.getDeclaredField("timer");
		timer.setAccessible(true);
		assertNull(timer.get(loader(main).apps));
	}

	@Test
	public void adsStandAtTheirPlacesAndRollAdsTakeTurns() throws Exception {
		answer(fourAds());
		Main main = launch().get();
		AbsoluteLayout ads = loader(main).apps.getView();
		waitUntil(() -> ads.getChildCount() == 3 && ((ViewGroup) ads.getChildAt(2)).getChildCount() == 1);
		int width = Util.getDeviceWidth(main);
		int height = Util.getDeviceHeight(main);
		assertEquals((width - 100) / 2, place(ads.getChildAt(0)).x);
		assertEquals((height - 50) / 2, place(ads.getChildAt(0)).y);
		assertEquals(width - 80, place(ads.getChildAt(1)).x);
		assertEquals(height - 40, place(ads.getChildAt(1)).y);
		ViewGroup roll = (ViewGroup) ads.getChildAt(2);
		View first = roll.getChildAt(0);
		assertTrue(animation(roll) instanceof RotateAnimation);
		assertEquals(500, animation(roll).getDuration());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNotSame(first, roll.getChildAt(0));
		assertTrue(animation(roll) instanceof TranslateAnimation);
		assertEquals(700, animation(roll).getDuration());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertSame(first, roll.getChildAt(0));
	}

	@Test
	public void inTheBarEveryRollAdTakesClicksAndAnUnknownAnimationStillTurns() throws Exception {
		answer(ad("ROLL", "WIDTH=\"120\" HEIGHT=\"30\" ANIM=\"fade\" ALL_TIME=\"2000\"", "roll1")
			+ ad("ROLL", "WIDTH=\"120\" HEIGHT=\"30\" ANIM=\"alpha\"", "roll2"));
		ActivityController<Main> controller = launch();
		AbsoluteLayout ads = loader(controller.get()).apps.getView();
		waitUntil(() -> ads.getChildCount() == 1);
		controller.pause();
		loader(controller.get()).setType(1);
		controller.resume();
		waitUntil(() -> ads.getChildCount() == 1 && ((ViewGroup) ads.getChildAt(0)).getChildCount() == 1);
		ViewGroup roll = (ViewGroup) ads.getChildAt(0);
		View first = roll.getChildAt(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		ViewGroup second = (ViewGroup) roll.getChildAt(0);
		assertNotSame(first, second);
		second.getChildAt(0).performClick();
		assertEquals(1, clicks);
		second.getChildAt(1).performClick();
		assertEquals(0, ads.getChildCount());
	}

	@Test
	public void clickOpensTheLinkPictureTellsItArrivedAndCloseReloads() throws Exception {
		answer(fourAds());
		Main main = launch().get();
		AbsoluteLayout ads = loader(main).apps.getView();
		waitUntil(() -> ads.getChildCount() == 3 && loads == 4);
		ViewGroup floating = (ViewGroup) ads.getChildAt(0);
		floating.getChildAt(0).performClick();
		assertEquals(1, clicks);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://ads.example/float", opened.getDataString());
		floating.getChildAt(1).performClick();
		assertEquals(0, ads.getChildCount());
		waitUntil(() -> ads.getChildCount() == 3);
		assertNotSame(floating, ads.getChildAt(0));
	}

	@Test
	public void lastSavedAnswerIsShownWhenTheServiceIsDownAndNoAdsShowNone() throws Exception {
		answer(fourAds());
		ActivityController<Main> controller = launch();
		AbsoluteLayout ads = loader(controller.get()).apps.getView();
		waitUntil(() -> ads.getChildCount() == 3);
		controller.pause();
		new File(folder, "ad.jsp").delete();
		controller.resume();
		waitUntil(() -> ads.getChildCount() == 3);
		controller.pause();
		answer("<NOTE>none today</NOTE>");
		File backup = new File(controller.get().getFilesDir(), "backup.db");
		controller.resume();
		waitUntil(() -> new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8).contains("none today"));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ads.getChildCount());
	}

	@Test
	public void numbersFallBackToTheirDefaultAndAnAdWithoutPictureIsSkipped() throws Exception {
		assertEquals(12, Util.getInt(" 12 ", 5));
		assertEquals(5, Util.getInt("wide", 5));
		assertEquals(5, Util.getInt(null, 5));
		APP_UI bare = new APP_UI(Robolectric.buildActivity(Main.class).create().get());
		bare.load(Element.parse("<APP TYPE=\"FLOAT\" X=\"-2\"/>"));
		assertEquals(-2, bare.x);
		assertNull(bare.view);
	}
}
