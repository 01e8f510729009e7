import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts PHTMidlet on MicroEmulator's headless device, as org.microemu.app.Headless does, and
 * steps its frames from the test. MicroEmulator loads the MIDlet's classes in a class loader of its
 * own, so the game is reached through reflection.
 */
final class Game {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	final ClassLoader loader;
	final Object midlet;
	final Canvas canvas;
	private final Graphics screen = Image.createImage(240, 320).getGraphics();

	private Game(Object midlet, Canvas canvas) {
		this.midlet = midlet;
		this.loader = midlet.getClass().getClassLoader();
		this.canvas = canvas;
	}

	/** A new MIDlet with its own classes; its frame loop is held so that the test steps the frames. */
	static Game start() throws Exception {
		Object before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] {"PHTMidlet"});
		for (int i = 0; i < 100; i++) {
			Object midlet = MIDletBridge.getCurrentMIDlet();
			if (midlet != null && midlet != before) {
				Object canvas = get(midlet.getClass(), null, "gameCanvas");
				if (canvas != null) {
					set(canvas, "paused", true);
					Thread.sleep(400);
					return new Game(midlet, (Canvas) canvas);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("PHTMidlet did not start");
	}

	/** Lets the frame loop run out, as the game quits, and waits until it has destroyed the MIDlet. */
	void stop() throws Exception {
		invoke(canvas.getClass(), null, "requestQuit");
		set(canvas, "paused", false);
		Thread.sleep(1500);
	}

	/** One pass of MainCanvas.run's loop: key state, paint (which also ticks), key handling. */
	void frames(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			call(canvas, "updateKeyState");
			call(canvas, "paint", screen);
			invoke(canvas.getClass(), null, "handleKeys");
		}
	}

	void press(int keyCode) throws Exception {
		canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, keyCode);
		canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, keyCode);
		frames(1);
	}

	/** The screen now running: SplashScreen or GameScene. */
	Object engine() throws Exception {
		return get(canvas.getClass(), null, "gameEngine");
	}

	/** A fresh GameScene made the current screen, as SplashScreen hands over. */
	Object newScene() throws Exception {
		Object scene = type("GameScene").getConstructor().newInstance();
		invoke(canvas.getClass(), null, "setEngine", scene);
		return scene;
	}

	Class<?> type(String name) throws ClassNotFoundException {
		return Class.forName(name, true, loader);
	}

	Object stat(String className, String field) throws Exception {
		return get(type(className), null, field);
	}

	Object save() throws Exception {
		return type("SaveStore").getMethod("getInstance").invoke(null);
	}

	int state(Object scene) throws Exception {
		return ((Number) get(scene, "state")).intValue();
	}

	static Object get(Object target, String name) throws Exception {
		return get(target.getClass(), target, name);
	}

	static Object get(Class<?> type, Object target, String name) throws Exception {
		return field(type, name).get(target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		set(target.getClass(), target, name, value);
	}

	static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		field(type, name).set(target, value);
	}

	static Object call(Object target, String name, Object... args) throws Exception {
		return invoke(target.getClass(), target, name, args);
	}

	static Object invoke(Class<?> type, Object target, String name, Object... args) throws Exception {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
