/*
 * Plays each mode through real clicks, touches and keys on a running game, with Host advancing the
 * main looper and sleeping briefly so the game thread can keep up. play builds a Host, starts a
 * mode from its menu button and waits until the first brick is falling, from which point game is
 * the activity's running TetrisGame. column reads the brick's column straight from the board
 * array, and gameOver waits for the name input that follows a lost game. Media players are
 * collected through a Robolectric create listener to check their volume and playback.
 */
package l.sumitblocksfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import l.sumitblocksfree.TetrisActivity.Views;
import l.sumitblocksfree.TetrisGame.BrickState;
import l.sumitblocksfree.TetrisGame.GameState;
import l.sumitblocksfree.scorer.ForeverTenScorer;
import l.sumitblocksfree.scorer.MarathonScorer;
import l.sumitblocksfree.scorer.TimedScorer;

/** The three modes and the pause menu, through the activity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurface.class)
public class PlayTest {
	private Host host;
	private TetrisGame game;

	private void play(int button) {
		host = new Host();
		host.click(button);
		game = host.activity.getGame();
		assertEquals(Views.GAME, host.activity.getCurView());
		// Waiting for FALL means the first brick is already on the board, so column() has
		// something to find.
		host.until(() -> game.getBrickState() == BrickState.FALL);
	}

	/** The column of the only brick on the board. */
	private int column() {
		// Scans columns left to right over the 6 by 6 board and returns the first one holding a
		// brick, or -1 if the board is empty; with a single brick, that is its column.
		for (int x = 0; x < 6; x++) {
			for (int y = 0; y < 6; y++) if (game.getBricks()[x][y] != null) return x;
		}
		return -1;
	}

	private void tap(Rect r) {
		host.touch(r.centerX(), r.centerY());
	}

	private void gameOver() {
		// No input is given here, so the bricks pile up until the game ends and the name input
		// appears.
		host.until(() -> host.activity.getCurView() == Views.INPUTNAME);
		assertEquals(GameState.DEAD, game.getGameState());
		assertEquals(View.VISIBLE, host.view(R.id.nameinput).getVisibility());
	}

	@Test
	public void marathonMovesByTapSwipeAndKeyUntilTheEntryIsTaken() {
		play(R.id.playmarathon);
		assertTrue(host.activity.getScorer() instanceof MarathonScorer);
		// A new brick enters at column 2, row 0.
		assertNotNull(game.getBricks()[2][0]);
		assertNotNull(game.getNextBrick());
		// A tap on the left arrow moves the brick one column, from 2 to 1.
		tap(game.getCalculateCanvas().rectLArrow);
		assertEquals(1, column());
		Rect grid = game.getCalculateCanvas().rect2;
		int cell = game.getCalculateCanvas().cellSize;
		// A swipe of one cell width to the right, starting at the grid's centre, moves it back to
		// column 2.
		host.touch(grid.centerX(), grid.centerY(), grid.centerX() + cell, grid.centerY());
		assertEquals(2, column());
		host.key(KeyEvent.KEYCODE_DPAD_DOWN); // in touch mode only focuses the board
		// With the board focused, DPAD_RIGHT moves the brick to column 3.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(3, column());
		gameOver();
	}

	@Test
	public void timedCountsDownFromThreeMinutesAndEndsAtZero() throws Exception {
		play(R.id.playtime);
		assertTrue(host.activity.getScorer() instanceof TimedScorer);
		// gameTimeLeft is private, so it is read and set by reflection.
		Field left = TetrisGame.class.getDeclaredField("gameTimeLeft");
		left.setAccessible(true);
		host.run(2500);
		Thread.sleep(200); // real time for the game thread to catch up with the clock
		// Of the three minutes (180000 ms), 2500 ms of game time is expected to leave 178000, two
		// whole seconds down rather than 177500.
		assertEquals(178000L, left.get(game));
		// Cutting the counter to one second and running 1.5 s takes it past zero, which ends the
		// game.
		left.set(game, 1000L);
		host.run(1500);
		gameOver();
	}

	@Test
	public void foreverTenPlaysToGameOverAndItsThreadEndsWithTheActivity() throws InterruptedException {
		play(R.id.playten);
		assertTrue(host.activity.getScorer() instanceof ForeverTenScorer);
		gameOver();
		// Pausing, stopping and destroying the activity must end the game thread; join waits up to
		// 2 s for it.
		host.controller.pause().stop().destroy();
		game.join(2000);
		assertFalse(game.isAlive());
	}

	@Test
	public void musicGoesOnAfterATrackFailsToLoad() {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		host = new Host();
		// This is set after Host is built, so the menu music has already loaded and only tracks
		// created from here on fail.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null); // the game's track fails to load
		host.click(R.id.playmarathon);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(Views.PAUSE, host.activity.getCurView());
		// The menu's player, the first one created, is still playing after the failed load and the
		// pause.
		assertTrue(players.get(0).isReallyPlaying());
		host.controller.pause().stop().destroy();
	}

	@Test
	public void pauseMenuSavesAndAppliesSettings() {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		play(R.id.playmarathon);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(Views.PAUSE, host.activity.getCurView());
		assertEquals(GameState.PAUSE, game.getGameState());
		assertEquals(View.VISIBLE, host.view(R.id.pausemenu).getVisibility());

		((Spinner) host.view(R.id.pausespinnermusicvolumn)).setSelection(0);
		((Spinner) host.view(R.id.pausespinnersoundsvolumn)).setSelection(4);
		((Spinner) host.view(R.id.pausetouchsensitivity)).setSelection(9);
		// Spinner positions 0, 4 and 9 are stored as levels 1, 5 and 10, one above the position;
		// idle lets the selections take effect before they are read back.
		host.idle();
		Settings saved = new Settings(host.activity);
		assertEquals(1, saved.getMusicVolumn());
		assertEquals(5, saved.getSoundEffectVolumn());
		assertEquals(10, saved.getTouchSensitivity());
		// Music level 1 puts every player, menu and game, at 0.2.
		for (ShadowMediaPlayer p : players) assertEquals(0.2f, p.getLeftVolume(), 0.001f);

		host.click(R.id.pauseback);
		assertEquals(Views.GAME, host.activity.getCurView());
		assertEquals(GameState.PLAY, game.getGameState());
		// At sensitivity 10 a swipe of a quarter cell moves the brick; at the default 4 it takes half.
		Rect grid = game.getCalculateCanvas().rect2;
		// The quarter-cell swipe moves the brick from column 2 to 3, and the move sound plays at
		// 0.99 for sound level 5.
		host.touch(grid.centerX(), grid.centerY(), grid.centerX() + game.getCalculateCanvas().cellSize / 4, grid.centerY());
		assertEquals(3, column());
		List<org.robolectric.shadows.ShadowSoundPool.Playback> moves =
				shadowOf(host.activity.getManageAudios().getSoundPool()).getResourcePlaybacks(R.raw.move);
		assertEquals(0.99f, moves.get(moves.size() - 1).leftVolume, 0.001f);

		// Back toggles: once into the pause menu and once back into the game.
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(Views.PAUSE, host.activity.getCurView());
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(Views.GAME, host.activity.getCurView());

		// An activity pause also pauses the game and stops every player; on resume the pause menu
		// is shown instead of going straight back to play.
		host.controller.pause();
		assertEquals(GameState.PAUSE, game.getGameState());
		for (ShadowMediaPlayer p : players) assertFalse(p.isReallyPlaying());
		host.controller.resume();
		host.idle();
		assertEquals(Views.PAUSE, host.activity.getCurView());
		assertEquals(View.VISIBLE, host.view(R.id.pausemenu).getVisibility());

		// Exit from the pause menu ends the game and returns to the main menu.
		host.click(R.id.pauseexit);
		assertEquals(Views.MAINMENU, host.activity.getCurView());
		assertEquals(GameState.DEAD, game.getGameState());
	}
}
