package l.sumitblocksfree;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.TextView;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import scoreserver.ScoreServer;

/**
 * Does the host's part for the start and the tests: runs the score server stand-in on this machine
 * and points Scores at it, launches TetrisActivity, answers for media, gives TetrisView its surface,
 * gives the window focus, and lets the clock run.
 */
public class Host {
	/** Sends an offer with an id above the default one (1). */
	public static final String OFFER = "market://details?id=l.sumitblocksfree.offer";
	public static ScoreServer server;
	private static int port;

	public final ActivityController<TetrisActivity> controller;
	public final TetrisActivity activity;

	public Host() {
		startServer();
		// An hour long: Robolectric doubles a looping player's events at each end of the track.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		controller = Robolectric.buildActivity(TetrisActivity.class).setup();
		activity = controller.get();
		until(() -> activity.getCurView() == TetrisActivity.Views.MAINMENU);
		TetrisView view = activity.findViewById(R.id.tetris);
		HostSurface.of(view).create(view.getWidth(), view.getHeight());
		view.getViewRootImpl().windowFocusChanged(true);
		idle();
	}

	/** A new, empty score server on the port that Scores was pointed at. */
	public static void startServer() {
		if (server != null) server.stop();
		try {
			server = new ScoreServer(port, OFFER, "2");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		port = URI.create(server.getUrl()).getPort();
		System.setProperty("scores.url", server.getUrl());
	}

	/** Lets game time pass until the condition holds, for at most 60 s of real time. */
	public void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			run(10);
		}
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets ms of game time pass in 10 ms steps, each with real time for the game thread. */
	public void run(long ms) {
		for (long t = 0; t < ms; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			sleep(2);
		}
		idle();
	}

	/** Plays the mode of the menu button and ends the game, as a game over does, with points. */
	public void endGame(int button, int removedBricks) {
		click(button);
		activity.getScorer().removeBricks(removedBricks);
		activity.getGame().quitPlay();
		idle();
	}

	public <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	public void click(int id) {
		click(view(id));
	}

	public void click(View view) {
		view.performClick();
		idle();
	}

	/** A key press through the window's input pipeline, as a device delivers it. */
	public void key(int keyCode) {
		long t = SystemClock.uptimeMillis();
		ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
		root.dispatchInputEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, keyCode, 0));
		root.dispatchInputEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, keyCode, 0));
		idle();
	}

	/** A touch on the board: a tap, or a swipe through the points given after the first. */
	public void touch(int... xy) {
		View view = view(R.id.tetris);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[i], xy[i + 1], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
		idle();
	}

	/** The texts of a table's rows, a row's cells joined by " | ". */
	public List<String> rows(int tableId) {
		List<String> rows = new ArrayList<String>();
		ViewGroup table = view(tableId);
		for (int i = 0; i < table.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) table.getChildAt(i);
			StringBuilder s = new StringBuilder();
			for (int j = 0; j < row.getChildCount(); j++) {
				s.append(j == 0 ? "" : " | ").append(((TextView) row.getChildAt(j)).getText().toString().trim().replace('\n', ' '));
			}
			rows.add(s.toString());
		}
		return rows;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
