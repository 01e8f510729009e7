import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The race, its result and pause menu, and the rules that the race rests on. */
public class RaceTest {
	private Game game;
	private Object scene;

	@Before
	public void start() throws Exception {
		game = Game.start();
		scene = game.newScene();
		Game.call(scene, "setState", (byte) 14);
	}

	@After
	public void quit() throws Exception {
		game.stop();
	}

	private Object boat(int i) throws Exception {
		return ((Object[]) Game.get(scene, "boats"))[i];
	}

	private int value(String field) throws Exception {
		return ((Number) Game.get(scene, field)).intValue();
	}

	/** Puts the next arrow, pointing to lane arrow, over lane's box when the keys are judged. */
	private void arrowOver(int lane, int arrow) throws Exception {
		Object track = Game.get(scene, "track");
		int head = (Integer) Game.get(track, "head");
		((int[]) Game.get(track, "arrows"))[head] = arrow;
		Game.set(track, "offset", 31 + 21 * lane + (Integer) Game.get(boat(0), "speed"));
	}

	@Test
	public void arrowKeyOverItsBoxIsAHitElseAMiss() throws Exception {
		arrowOver(1, 1);
		game.press(Game.RIGHT);
		assertEquals(50, value("score"));
		assertEquals(7, Game.get(boat(0), "speed"));
		arrowOver(3, 3);
		game.press('2');
		assertEquals(110, value("score"));
		arrowOver(1, 1);
		game.press(Game.LEFT);
		assertEquals(1, value("missCount"));
		assertEquals(70, value("score"));
		assertEquals(7, Game.get(boat(0), "speed"));
		arrowOver(2, 0);
		game.press(Game.DOWN);
		assertEquals(2, value("missCount"));
		assertEquals(0, value("score"));
	}

	@Test
	public void arrowPastTheLeftEdgeIsAMissButAKeyBeforeTheBoxesIsNot() throws Exception {
		Object track = Game.get(scene, "track");
		Game.set(track, "offset", 200);
		game.press(Game.LEFT);
		assertEquals(0, value("missCount"));
		assertEquals(2, ((int[]) Game.get(track, "laneResults"))[0]);
		Game.set(track, "offset", 3);
		game.frames(1);
		assertEquals(1, value("missCount"));
		assertTrue((Integer) Game.get(track, "offset") > 100);
	}

	@Test
	public void streaksRaiseScoreAndSpeedWithinTheirLimits() throws Exception {
		int[] scores = {50, 110, 180, 260, 350, 440};
		for (int i = 0; i < scores.length; i++) {
			Game.call(scene, "onHit");
			assertEquals(scores[i], value("score"));
		}
		assertEquals(9, Game.get(boat(0), "speed"));
		assertEquals(3, value("wordId"));
		Game.call(scene, "onMiss");
		assertEquals(400, value("score"));
		Game.call(scene, "onMiss");
		assertEquals(320, value("score"));
		for (int i = 0; i < 5; i++) {
			Game.call(scene, "onMiss");
		}
		assertEquals(5, Game.get(boat(0), "speed"));
		assertEquals(0, value("score"));
	}

	@Test
	public void winSavesTheNextLevelAndScoreThenAnyKeyOpensStageSelect() throws Exception {
		Game.set(scene, "score", 640);
		Game.set(scene, "distance", 1234);
		Game.set(boat(0), "offsetX", 3000);
		game.frames(1);
		assertEquals(1, Game.get(boat(0), "state"));
		assertEquals(4, value("wordId"));
		game.frames(49);
		assertEquals(14, game.state(scene));
		game.frames(1);
		assertEquals(19, game.state(scene));
		Object save = game.save();
		assertEquals(2, Game.get(save, "level"));
		int[] table = ((int[][]) Game.get(save, "scores"))[0];
		assertEquals(123, table[0]);
		assertEquals(640, table[1]);
		assertEquals(0, value("stage"));
		game.frames(1);
		game.press('7');
		assertEquals(16, game.state(scene));
		assertEquals(1, value("stage"));
	}

	@Test
	public void lossOffersRetryOrMenu() throws Exception {
		Game.call(scene, "onHit");
		Game.call(scene, "onHit");
		Game.set(boat(2), "offsetX", 3000);
		game.frames(51);
		assertEquals(2, Game.get(boat(0), "state"));
		assertEquals(19, game.state(scene));
		assertEquals(1, Game.get(game.save(), "level"));
		game.press(Game.FIRE);
		assertEquals(14, game.state(scene));
		assertEquals(0, Game.get(boat(0), "state"));
		assertEquals(0, value("score"));
		Game.call(scene, "onHit");
		assertEquals(50, value("score"));
		Game.set(scene, "missCount", 6);
		game.frames(51);
		assertEquals(19, game.state(scene));
		game.press(Game.DOWN);
		game.press(Game.FIRE);
		assertEquals(3, game.state(scene));
	}

	@Test
	public void fewerMissesAreAllowedOnLaterStages() throws Exception {
		Game.set(scene, "stage", 2);
		Game.set(scene, "missCount", 2);
		game.frames(1);
		assertEquals(2, Game.get(boat(0), "state"));
	}

	@Test
	public void pauseMenuResumesSetsSoundHelpsRestartsAndLeaves() throws Exception {
		game.press(Game.RIGHT_SOFT);
		assertEquals(0, value("pauseIndex"));
		int distance = value("distance");
		game.frames(5);
		assertEquals(distance, value("distance"));
		game.press(Game.FIRE);
		assertEquals(-1, value("pauseIndex"));
		game.press(Game.RIGHT_SOFT);
		game.press(Game.DOWN);
		game.press(Game.FIRE);
		assertEquals(true, Game.get(scene, "soundMenuOpen"));
		game.press(Game.RIGHT_SOFT);
		assertEquals(false, Game.get(scene, "soundMenuOpen"));
		assertEquals(false, game.stat("PausableScreen", "soundOn"));
		game.press(Game.DOWN);
		game.press('5');
		assertEquals(true, Game.get(scene, "dialogOpen"));
		game.frames(1);
		assertEquals(game.type("Config").getMethod("getExtraText").invoke(
				game.type("Config").getMethod("getInstance").invoke(null)), Game.get(Game.get(scene, "dialog"), "text"));
		game.press(Game.RIGHT_SOFT);
		assertEquals(false, Game.get(scene, "dialogOpen"));
		game.press(Game.DOWN);
		game.press(Game.FIRE);
		assertEquals(1, value("subState"));
		game.frames(1);
		Game.set(scene, "missCount", 3);
		game.press(Game.LEFT_SOFT);
		assertEquals(-1, value("pauseIndex"));
		assertEquals(0, value("missCount"));
		game.press(Game.RIGHT_SOFT);
		game.press(Game.UP);
		assertEquals(4, value("pauseIndex"));
		game.press(Game.FIRE);
		assertEquals(2, value("subState"));
		game.press(Game.RIGHT_SOFT);
		assertEquals(0, value("subState"));
		assertEquals(14, game.state(scene));
		game.press(Game.FIRE);
		game.frames(1);
		game.press(Game.LEFT_SOFT);
		assertEquals(3, game.state(scene));
	}

	@Test
	public void savedLevelAndScoresAreReadBackFromTheRecordStore() throws Exception {
		Object save = game.save();
		Game.call(save, "setLevel", 3);
		Game.call(save, "addScore", 2, 88, 1500);
		Game.set(game.type("SaveStore"), null, "instance", null);
		Object again = game.save();
		assertNotSame(save, again);
		assertEquals(3, Game.get(again, "level"));
		int[] table = ((int[][]) Game.get(again, "scores"))[2];
		assertEquals(88, table[0]);
		assertEquals(1500, table[1]);
	}

	@Test
	public void aRequestReadsEachPacketItReceives() throws Exception {
		Object request = game.type("ProtocolRequest").getConstructor().newInstance();
		for (int command = 1; command <= 2; command++) {
			Game.call(request, "receive", new java.io.ByteArrayInputStream(new byte[] {0, 12, 0, (byte) command, 0, 0, 0, 0, 0, 0, 0, 7}));
			assertEquals((short) command, Game.get(request, "command"));
			assertEquals(7, Game.call(request, "readInt"));
		}
	}

	@Test
	public void levelStaysWithinOneToThreeAndOnlyRises() throws Exception {
		Object save = game.save();
		Game.call(save, "setLevel", 9);
		assertEquals(3, Game.get(save, "level"));
		Game.call(save, "setLevel", 1);
		assertEquals(3, Game.get(save, "level"));
	}

	@Test
	public void scoreTableKeepsTheFiveBestLowestTimeFirst() throws Exception {
		Object save = game.save();
		int[][] entries = {{90, 1}, {70, 2}, {80, 3}, {70, 4}, {60, 5}, {95, 6}, {50, 7}};
		for (int[] e : entries) {
			Game.call(save, "addScore", 1, e[0], e[1]);
		}
		int[] expected = {50, 7, 60, 5, 70, 4, 70, 2, 80, 3};
		assertArrayEquals(expected, ((int[][]) Game.get(save, "scores"))[1]);
	}
}
