/*
 * Drives the menus of a live TetrisActivity through Host: each test builds its own Host, which
 * restarts an empty score server, then clicks buttons, types into the name box and answers
 * dialogs, checking the current view and the saved local stats. Stats are read back through
 * Scorer.getStats with a fresh scorer of the mode, so they come from what was stored, not from the
 * scorer that played. Host.endGame ends a game with a given number of removed bricks, after which
 * the name input is shown. Ad state lives in statics, so the banner test resets it before, between
 * and after its two launches.
 */
package l.sumitblocksfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import l.sumitblocksfree.TetrisActivity.Views;
import l.sumitblocksfree.scorer.ForeverTenScorer;
import l.sumitblocksfree.scorer.MarathonScorer;
import l.sumitblocksfree.scorer.Scorer;
import l.sumitblocksfree.scorer.TimedScorer;

/** The name input, set user, local stats, More, Exit, the ad banner and the volume keys. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurface.class)
public class MenusTest {
	private Host host;

	/**
	 * Types the name and presses OK; which view the activity moves to is left for the caller to
	 * check.
	 */
	private void name(String name) {
		((EditText) host.view(R.id.namebox)).setText(name);
		host.click(R.id.nameinputok);
	}

	private int[] stats(Scorer scorer, String name) {
		return scorer.getStats(host.activity, name);
	}

	/**
	 * Takes the newest alert dialog, checks that it is showing, and checks only the start of its
	 * message, so one prefix covers messages that differ in their endings.
	 */
	private AlertDialog dialog(String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertTrue(shadowOf(d).getMessage().toString().startsWith(message));
		return d;
	}

	@Test
	public void setUserKeepsTheTenNewestNamesNewestFirst() {
		host = new Host();
		// Twelve entries with n5 entered twice make eleven distinct names, so one has to drop out
		// of a history of ten.
		for (String n : new String[] {"n1", "n2", "n3", "n4", "n5", "n6", "n7", "n8", "n9", "n10", "n11", "n5"}) {
			host.click(R.id.mainsetuser);
			assertEquals(Views.INPUTNAME, host.activity.getCurView());
			name(n);
			assertEquals(Views.MAINMENU, host.activity.getCurView());
		}
		assertEquals("n5", host.activity.getUserName());
		host.click(R.id.mainsetuser);
		Spinner names = host.view(R.id.spinner);
		List<Object> shown = new ArrayList<Object>();
		for (int i = 0; i < names.getAdapter().getCount(); i++) shown.add(names.getAdapter().getItem(i));
		// n1, the oldest, is gone, and the second n5 moved to the front instead of appearing
		// twice.
		assertEquals(Arrays.asList("n5", "n11", "n10", "n9", "n8", "n7", "n6", "n4", "n3", "n2"), shown);
		// Position 3 of that list is n9; the 50 ms run gives the selection time to reach the name
		// box.
		names.setSelection(3);
		host.run(50);
		assertEquals("n9", ((EditText) host.view(R.id.namebox)).getText().toString());
		// Cancel after picking a name leaves the current user as it was.
		host.click(R.id.nameinputcancel);
		assertEquals(Views.MAINMENU, host.activity.getCurView());
		assertEquals("n5", host.activity.getUserName());
	}

	@Test
	public void afterAGameOkSavesTheStatsUnderAGoodName() {
		host = new Host();
		host.endGame(R.id.playmarathon, 3);
		// A punctuation mark, a comma and a 20-character name are each refused with the same
		// dialog text; after the dialog is dismissed the input stays open and no game is counted
		// under the refused name.
		for (String bad : new String[] {"Ann!", "Ann,Lee", "a1234567890123456789"}) {
			name(bad);
			host.click(dialog("Sorry, but name should be less than 20 characters").getButton(AlertDialog.BUTTON_POSITIVE));
			assertEquals(Views.INPUTNAME, host.activity.getCurView());
			assertEquals(0, stats(new MarathonScorer(), bad)[1]);
		}
		// Nineteen characters with an underscore and a space pass, and the three marathon bricks
		// from endGame give 60 points.
		name("Ann_Lee 12345678901");
		assertEquals(Views.STATS, host.activity.getCurView());
		assertEquals("Ann_Lee 12345678901", host.activity.getUserName());
		assertArrayEquals(new int[] {60, 1, 60}, stats(new MarathonScorer(), "Ann_Lee 12345678901"));
		// The stats table cuts the long name to its first ten characters plus an ellipsis.
		assertEquals(Arrays.asList("Name: | Ann_Lee 12...", "Score: | 60", "High Score: | 60", "Average Score: | 60",
				"Games Played: | 1"), host.rows(R.id.statstable));
		host.click(R.id.btnstatsbackmenu);
		host.click(R.id.mainsetuser);
		// The accepted name becomes the newest entry of the set-user list.
		assertEquals("Ann_Lee 12345678901", ((Spinner) host.view(R.id.spinner)).getAdapter().getItem(0));
	}

	@Test
	public void aBlankNameWithPointsBecomesAnAgent() {
		host = new Host();
		host.endGame(R.id.playten, 2);
		name("");
		// An empty name after points is replaced by Agent_ and the first five characters of the
		// device UUID, and the two bricks' 20 points go under that name.
		String agent = "Agent_" + Common.getUUID(host.activity).substring(0, 5);
		assertEquals(agent, host.activity.getUserName());
		assertArrayEquals(new int[] {20, 1, 20}, stats(new ForeverTenScorer(), agent));
	}

	@Test
	public void clearHistoryFirstWipesTheNamesStatsInEveryMode() {
		host = new Host();
		// Earlier stats for Ann: a timed game with three bricks (60 points) and a marathon game
		// with no points.
		Scorer timed = new TimedScorer();
		timed.removeBricks(3);
		timed.updateStats(host.activity, "Ann");
		new MarathonScorer().updateStats(host.activity, "Ann");
		host.endGame(R.id.playmarathon, 2);
		((CheckBox) host.view(R.id.erasechkbox)).setChecked(true);
		name("Ann");
		// Declining the clear-history question returns to the name input and leaves the timed
		// stats untouched.
		host.click(dialog("You Checked Cear History, all local stats of Ann").getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals(Views.INPUTNAME, host.activity.getCurView());
		assertArrayEquals(new int[] {60, 1, 60}, stats(timed, "Ann"));
		name("Ann");
		// Confirming wipes Ann in every mode before this game is saved: timed drops to zeros, and
		// marathon holds only this game's 20 instead of two games.
		host.click(dialog("You Checked Cear History").getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(Views.STATS, host.activity.getCurView());
		assertArrayEquals(new int[] {0, 0, 0}, stats(timed, "Ann"));
		assertArrayEquals(new int[] {20, 1, 20}, stats(new MarathonScorer(), "Ann"));
	}

	@Test
	public void cancelGoesOnToTheStatsWithoutSaving() {
		host = new Host();
		host.endGame(R.id.playtime, 2);
		((EditText) host.view(R.id.namebox)).setText("Zed");
		// Cancel skips naming, so no user is set and nothing is stored under the typed name, yet
		// the stats screen still shows this game's 20 points.
		host.click(R.id.nameinputcancel);
		assertEquals(Views.STATS, host.activity.getCurView());
		assertNull(host.activity.getUserName());
		assertEquals(0, stats(new TimedScorer(), "Zed")[1]);
		assertEquals("Score: | 20", host.rows(R.id.statstable).get(1));
	}

	@Test
	public void localStatsShowEachModesHighScoreAndAverage() {
		host = new Host();
		host.activity.setUserName("Ann");
		// Two saved marathon games: three bricks give 60 and two give 20, so the high score is 60
		// and the average is (60 + 20) / 2 = 40.
		for (int bricks : new int[] {3, 2}) {
			Scorer s = new MarathonScorer();
			s.removeBricks(bricks);
			s.updateStats(host.activity, "Ann");
		}
		new TimedScorer().updateStats(host.activity, "Ann");
		host.click(R.id.maingostats);
		assertEquals(Views.STATS, host.activity.getCurView());
		// Score is 0 because no game was just played.
		assertEquals(Arrays.asList("Name: | Ann", "Score: | 0", "High Score: | 60", "Average Score: | 40",
				"Games Played: | 2"), host.rows(R.id.statstable));
		// Next steps to the timed stats, with one game, and then to a mode with none.
		host.click(R.id.btnstatsnext);
		assertEquals("Games Played: | 1", host.rows(R.id.statstable).get(4));
		host.click(R.id.btnstatsnext);
		assertEquals("Games Played: | 0", host.rows(R.id.statstable).get(4));
		host.click(R.id.btnstatsbackmenu);
		assertEquals(Views.MAINMENU, host.activity.getCurView());
		host.click(R.id.maingostats);
		// Exit from the stats screen leads to the scoreboard, not the menu.
		host.click(R.id.btnstatsexit);
		assertEquals(Views.SCOREBOARD, host.activity.getCurView());
	}

	/** The colour of the More button's unpressed image. */
	private int moreColour() {
		// Samples pixel (8, 15) of the bitmap at state index 3; the test compares only these
		// colour values before and after a click.
		StateListDrawable states = (StateListDrawable) ((ImageButton) host.view(R.id.mainmore)).getDrawable();
		return ((BitmapDrawable) states.getStateDrawable(3)).getBitmap().getPixel(8, 15);
	}

	@Test
	public void moreOpensTheOfferAndThenShowsItsClickedImage() {
		host = new Host();
		assertEquals(Color.rgb(30, 140, 60), moreColour());
		// Clicking More starts an ACTION_VIEW intent for the default offer link.
		host.click(R.id.mainmore);
		Intent store = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=l.zodiactetrisfree", store.getDataString());
		// The button shows the clicked colour after the main menu is left and shown again.
		host.click(R.id.maingostats);
		host.click(R.id.btnstatsbackmenu);
		assertEquals(Color.rgb(110, 110, 110), moreColour());
	}

	@Test
	public void exitFinishesTheActivity() {
		host = new Host();
		host.click(R.id.mainexit);
		assertTrue(host.activity.isFinishing());
	}

	/** Ads' static state as a new process has it: the tests share one process. */
	private static void newProcess() throws ReflectiveOperationException {
		Ads.destroyAdView();
		// The field is private, so reflection is the only way to reset it between tests.
		Field lastClick = Ads.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, -1);
	}

	@Test
	public void noBannerForTenMinutesAfterAClickAlsoAfterARestart() throws Exception {
		try {
			newProcess();
			host = new Host();
			LinearLayout main = host.view(R.id.mainadlayout);
			View destroyed = main.getChildAt(0);
			// The first launch may already hold a banner; destroying it and asking again must
			// leave a new view in place of the old one, as the only child of the layout.
			Ads.destroyAdView();
			Ads.showAd(host.activity, main, true);
			View banner = main.getChildAt(0);
			assertEquals(1, main.getChildCount());
			assertNotSame(destroyed, banner);
			assertEquals(View.VISIBLE, banner.getVisibility());
			host.run(1000);
			// Clicking the banner hides it, and it stays hidden on the stats screen too.
			host.click(banner);
			assertEquals(View.GONE, banner.getVisibility());
			host.click(R.id.maingostats);
			assertEquals(View.GONE, banner.getVisibility());

			// Resets the statics again, as a restart would; the next launch still shows no banner,
			// so the click time outlives these statics.
			newProcess();
			host = new Host();
			assertEquals(0, ((LinearLayout) host.view(R.id.mainadlayout)).getChildCount());
			// Ten minutes after the click, the stats screen shows a visible banner again.
			ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
			host.click(R.id.maingostats);
			assertEquals(View.VISIBLE, ((LinearLayout) host.view(R.id.statsadlayout)).getChildAt(0).getVisibility());
		} finally {
			// Runs even on failure, so later tests in the same process start with no banner and no
			// click time.
			newProcess();
		}
	}

	@Test
	public void volumeKeysRereadTheSavedVolumes() {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		host = new Host();
		// Volume level 1 of Settings.MAX_SOUND_NUM puts the first player at 0.2.
		host.activity.getManageAudios().resetMusicVolumn(1, Settings.MAX_SOUND_NUM);
		assertEquals(0.2f, players.get(0).getLeftVolume(), 0.001f);
		host.key(KeyEvent.KEYCODE_VOLUME_UP);
		// After the volume-up key the first player is at 0.6 instead of the 0.2 set directly
		// above.
		assertEquals(0.6f, players.get(0).getLeftVolume(), 0.001f);
	}
}
