/*
 * Tests the board rules on TetrisGame objects made by the test itself, not on the game the
 * activity plays. game builds one over the activity's images, font and audio on a 320 by 470
 * portrait layout and sets it to PLAY through syncTask. Rows are filled and read as digit strings,
 * with _ for an empty cell and row 5 at the bottom of the six-row board. The tests drive the game
 * by calling updatePhysics or syncTask tasks directly, and use Host.run only to let game time
 * pass.
 */
package l.sumitblocksfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;

import l.sumitblocksfree.TetrisGame.BrickState;
import l.sumitblocksfree.TetrisGame.GameMode;
import l.sumitblocksfree.TetrisGame.GameState;
import l.sumitblocksfree.animation.CanvasMovingObject;
import l.sumitblocksfree.animation.MovingText;
import l.sumitblocksfree.calculatecanvas.CalculatePortraitCanvas;
import l.sumitblocksfree.scorer.ForeverTenScorer;
import l.sumitblocksfree.scorer.MarathonScorer;
import l.sumitblocksfree.scorer.Scorer;
import l.sumitblocksfree.scorer.TimedScorer;

/** The board's rules, on a game that the test steps itself. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurface.class)
public class RulesTest {
	private Host host;

	private TetrisGame game(Scorer scorer) {
		// One Host serves every game made in a test, so the loop in the level-up test reuses the
		// same activity.
		if (host == null) host = new Host();
		TetrisGame g = new TetrisGame(host.view(R.id.tetris), host.activity, new CalculatePortraitCanvas(320, 470),
				host.activity.getImages(), host.activity.getFont(), GameMode.MARATHON, scorer,
				host.activity.getManageAudios());
		g.syncTask(TetrisGame.setGameState, -1, false, GameState.PLAY);
		return g;
	}

	/** Fills row y from the left; 0 leaves a cell empty. */
	private static void row(TetrisGame g, int y, int... numbers) {
		// Brick numbers go in from x = 0; cells beyond the given numbers keep what they held.
		for (int x = 0; x < numbers.length; x++) g.getBricks()[x][y] = numbers[x] == 0 ? null : new Brick(numbers[x], null);
	}

	private static String row(TetrisGame g, int y) {
		StringBuilder s = new StringBuilder();
		for (int x = 0; x < 6; x++) s.append(g.getBricks()[x][y] == null ? "_" : g.getBricks()[x][y].number);
		return s.toString();
	}

	/** Steps the game until it asks for a new brick. */
	private static void settle(TetrisGame g) {
		// Starting from REMOVE runs the remove and drop cycle; up to 30 steps are allowed before
		// CREATE must be reached.
		g.setBrickState(BrickState.REMOVE);
		for (int i = 0; i < 30 && g.getBrickState() != BrickState.CREATE; i++) g.updatePhysics();
		assertEquals(BrickState.CREATE, g.getBrickState());
	}

	@Test
	public void eachRunBreaksItsLongestThenLeftmostWindowOncePerPass() {
		Scorer scorer = new MarathonScorer();
		TetrisGame g = game(scorer);
		// In row 5 both 3,7 and 1,2,3,4 add up to 10; in row 4 the run 5,5,5 holds two such pairs
		// and 4,6 adds up to 10; row 3's 2,2 does not.
		row(g, 5, 3, 7, 1, 2, 3, 4);
		row(g, 4, 5, 5, 5, 0, 4, 6);
		row(g, 3, 2, 2, 0, 0, 0, 0);
		assertTrue(g.syncTask(TetrisGame.checkAndRemove, -1, false, null));
		// First pass: row 5 loses only its longest window, 1,2,3,4, and keeps 3,7; row 4 loses the
		// leftmost 5,5 and also 4,6. Nothing drops in this step, since row 3 stays above the gap
		// in row 4.
		assertEquals("37____", row(g, 5));
		assertEquals("__5___", row(g, 4));
		assertEquals("22____", row(g, 3));
		// The score expected after this pass is 20 * 3^6 = 14580, with a goal of 2.
		assertEquals(20 * 3 * 3 * 3 * 3 * 3 * 3, scorer.getScore());
		assertEquals(2, scorer.getGoal());
		// The second pass takes 3,7; the third finds no window and returns false.
		assertTrue(g.syncTask(TetrisGame.checkAndRemove, -1, false, null));
		assertEquals("______", row(g, 5));
		assertFalse(g.syncTask(TetrisGame.checkAndRemove, -1, false, null));
	}

	@Test
	public void bricksAboveDropAndChainsBreak() {
		Scorer scorer = new MarathonScorer();
		TetrisGame g = game(scorer);
		// Column 1 holds 8, 5, 9 from the bottom up. First 2,8 breaks; 5 and 9 drop one row, 5
		// lands beside the 5 in column 2 and that pair breaks; then 9 drops to the bottom. Two
		// breaks of two bricks give 20 + 20 = 40 points and four bricks removed.
		row(g, 5, 2, 8, 5);
		row(g, 4, 0, 5);
		row(g, 3, 0, 9);
		settle(g);
		assertEquals("_9____", row(g, 5));
		assertEquals("______", row(g, 4));
		assertEquals(40, scorer.getScore());
		assertEquals(4, scorer.getRemoved());
	}

	@Test
	public void levelUpPlaysItsSoundPausesTwoSecondsAndClearsTheBoardOnlyInMarathon() {
		for (Scorer scorer : new Scorer[] {new MarathonScorer(), new TimedScorer(), new ForeverTenScorer()}) {
			TetrisGame g = game(scorer);
			ShadowSoundPool sounds = shadowOf(host.activity.getManageAudios().getSoundPool());
			sounds.clearPlayed();
			// Eight bricks removed beforehand plus the 4,6 break below make ten, which is expected
			// to reach level 2.
			scorer.removeBricks(8);
			row(g, 5, 4, 6, 0, 0, 0, 7);
			settle(g);
			assertEquals(2, scorer.getLevel());
			assertEquals(GameState.LEVEL_UP, g.getGameState());
			assertTrue(sounds.wasResourcePlayed(R.raw.levelup));
			// Only a scorer whose clearGameBoardAfterLevelUp is true empties the board; the others
			// keep the lone 7.
			assertEquals(scorer.clearGameBoardAfterLevelUp() ? "______" : "_____7", row(g, 5));
			// The level-up pause is still on after 1.9 s and is over after 2.1 s.
			host.run(1900);
			g.updatePhysics();
			assertEquals(GameState.LEVEL_UP, g.getGameState());
			host.run(200);
			g.updatePhysics();
			assertEquals(GameState.PLAY, g.getGameState());
		}
	}

	@Test
	public void aNewBrickEntersTheTopOfColumnTwoOrTheGameIsOver() {
		TetrisGame g = game(new MarathonScorer());
		// With column 2 free only at row 0, a new brick still fits there and starts to fall.
		g.getBricks()[2][1] = new Brick(1, null);
		g.setBrickState(BrickState.CREATE);
		assertTrue(g.updatePhysics());
		assertNotNull(g.getBricks()[2][0]);
		assertEquals(BrickState.FALL, g.getBrickState());
		// Row 0 of column 2 is now taken, so updatePhysics returns false and no brick is created:
		// the game-over case.
		g.setBrickState(BrickState.CREATE);
		assertFalse(g.updatePhysics());
		assertEquals(BrickState.NONE, g.getBrickState());
	}

	@Test
	public void timerShowsMinutesAndPaddedSeconds() throws Exception {
		TetrisGame g = game(new TimedScorer());
		Field left = TetrisGame.class.getDeclaredField("gameTimeLeft");
		left.setAccessible(true);
		Method text = TetrisGame.class.getDeclaredMethod("getLeftTimeString");
		text.setAccessible(true);
		// 125000 ms is 2 minutes 5 seconds, shown with a leading space and two-digit seconds; a
		// negative time shows as 0:00.
		left.set(g, 125000L);
		assertEquals(" 2:05", text.invoke(g));
		left.set(g, 170000L);
		assertEquals(" 2:50", text.invoke(g));
		left.set(g, -1000L);
		assertEquals(" 0:00", text.invoke(g));
	}

	@Test
	public void movingObjectsMoveWithTimeUntilTheyLeaveTheirBounds() {
		// Traced: after 60 ms, x = 10 + 1 * 60 = 70 and y = 100 - 0.5 * 60 = 70. The first update
		// only starts the timing, because the object was just made active.
		MovingText t = new MovingText("+20");
		t.setX(10);
		t.setY(100);
		t.setVx(1);
		t.setVy(-0.5f);
		t.setMinY(50);
		t.setActive(true);
		t.update();
		ShadowSystemClock.advanceBy(Duration.ofMillis(60));
		t.update();
		assertEquals(70f, field(t, "x"), 0.001f);
		assertEquals(70f, field(t, "y"), 0.001f);
		assertTrue(t.isActive());
		// setActive resets the timing, so the minute that passed before it does not move the
		// object; the next update only restarts the clock.
		ShadowSystemClock.advanceBy(Duration.ofMillis(60000));
		t.setActive(true);
		t.update();
		assertEquals(70f, field(t, "y"), 0.001f);
		ShadowSystemClock.advanceBy(Duration.ofMillis(50));
		// 50 ms more gives y = 70 - 25 = 45, below minY 50, so the object turns inactive.
		t.update();
		assertFalse(t.isActive());
	}

	private static float field(CanvasMovingObject o, String name) {
		try {
			// x and y are protected fields of CanvasMovingObject, so they are read from that class
			// by reflection.
			Field f = CanvasMovingObject.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.getFloat(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
