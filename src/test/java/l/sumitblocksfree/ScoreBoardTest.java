/*
 * Checks the global scoreboard against the score server that Host starts, empty, for each new
 * Host. submit sends scores straight to the server's URL with kind idm, idt or idc. afterGame ends
 * a game of the given mode with three removed bricks, names the player and goes through the stats
 * screen to the scoreboard. The rows fill in after a fetch, so table and errorDialog poll with
 * Host.until for the expected rows or a new error dialog. Scores and Upsale are also used directly
 * to check paging, shared ranks and offer ids.
 */
package l.sumitblocksfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import l.sumitblocksfree.TetrisActivity.Views;

/** The global scoreboard with the score server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurface.class)
public class ScoreBoardTest {
	private Host host;

	private static void submit(String kind, String name, int score) throws IOException {
		// Opening the stream sends the GET request; closing it right away discards the reply.
		new URL(Host.server.getUrl() + "?id1=" + name + "&name=" + name + "&score=" + score + "&kind=" + kind + "&len=1")
				.openStream().close();
	}

	private void afterGame(int button, String name) {
		host.endGame(button, 3);
		((EditText) host.view(R.id.namebox)).setText(name);
		host.click(R.id.nameinputok);
		host.click(R.id.btnstatsexit);
		assertEquals(Views.SCOREBOARD, host.activity.getCurView());
	}

	/** Waits for the table whose second row is the one given, and gives its rows. */
	private List<String> table(String secondRow) {
		// The second row is polled until it matches, so a wrong page or order shows up as Host's
		// 60 s time-out.
		host.until(() -> host.rows(R.id.scoretable).size() > 1 && host.rows(R.id.scoretable).get(1).equals(secondRow));
		return host.rows(R.id.scoretable);
	}

	private AlertDialog errorDialog(Dialog previous) {
		// ProgressDialog is skipped so the loading dialog is not mistaken for the error, and
		// previous is excluded so a retry waits for a fresh dialog.
		host.until(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void afterAGameTheScoreGoesUpAndComesBackWithTheOffer() throws IOException {
		host = new Host();
		submit("idm", "Bob", 500);
		afterGame(R.id.playmarathon, "Ann Lee");
		// The second row is the player's own entry, shown above the ranking: Ann Lee's 60 ranks 2
		// behind Bob's 500 and appears again in its place in the list.
		assertEquals(Arrays.asList("Rank | Name | Score | Title", "2 | Ann Lee | 60 | Sum Demon",
				"1 | Bob | 500 | Sum God", "2 | Ann Lee | 60 | Sum Demon"), table("2 | Ann Lee | 60 | Sum Demon"));
		// After a game the mode switch is hidden, and the offer link from the server's reply is
		// taken up.
		assertEquals(View.INVISIBLE, host.view(R.id.btnswitchscoreboard).getVisibility());
		assertEquals(Host.OFFER, host.activity.getUpsale().getUpsaleLink());
		host.click(R.id.btnscoreboardback);
		assertEquals(Views.MAINMENU, host.activity.getCurView());
	}

	@Test
	public void fromTheMenuItPagesAndSwitchesModes() throws IOException {
		host = new Host();
		// Scores fall by 10 per player from 990, except that p21 repeats p20's score: i = 20 gives
		// 1000 - 200 - 0 = 800, i = 21 gives 1000 - 200 - 0 = 800, and i = 22 gives 790.
		for (int i = 1; i <= 25; i++) submit("idm", String.format("p%02d", i), 1000 - 10 * Math.min(i, 20) - 10 * Math.max(0, i - 21));
		submit("idt", "Tim", 300);
		submit("idc", "Ten", 200);
		host.click(R.id.maingoscoreboard);
		List<String> first = table("1 | p01 | 990 | Sum God");
		// The first page holds 20 players under the header.
		assertEquals(21, first.size());
		assertEquals("20 | p20 | 800 | Sum Conqueror", first.get(20));
		host.click(R.id.btnscoreboardnext);
		// p21 ties with p20, so it keeps rank 20 on the second page, and p22 takes rank 22.
		assertEquals(Arrays.asList("Rank | Name | Score | Title", "20 | p21 | 800 | Sum Conqueror",
				"22 | p22 | 790 | Sum Conqueror", "23 | p23 | 780 | Sum Conqueror", "24 | p24 | 770 | Sum Conqueror",
				"25 | p25 | 760 | Sum Conqueror"), table("20 | p21 | 800 | Sum Conqueror"));
		host.click(R.id.btnscoreboardpre);
		table("1 | p01 | 990 | Sum God");
		// The switch cycles idm, idt, idc and back to idm; the idt board has only its header and
		// Tim.
		host.click(R.id.btnswitchscoreboard);
		assertEquals(2, table("1 | Tim | 300 | Sum God").size());
		host.click(R.id.btnswitchscoreboard);
		table("1 | Ten | 200 | Sum God");
		host.click(R.id.btnswitchscoreboard);
		table("1 | p01 | 990 | Sum God");
	}

	@Test
	public void whenTheServerIsDownTheScoreIsKeptForTheNextTime() {
		host = new Host();
		// With the server stopped, the upload after the game fails with an error dialog; the
		// positive button tries again and fails again, and the negative button gives up and goes
		// to the main menu.
		Host.server.stop();
		afterGame(R.id.playmarathon, "Ann");
		AlertDialog error = errorDialog(null);
		assertTrue(shadowOf(error).getMessage().toString().startsWith("Sorry, either there is something wrong"));
		host.click(error.getButton(AlertDialog.BUTTON_POSITIVE));
		AlertDialog again = errorDialog(error);
		host.click(again.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals(Views.MAINMENU, host.activity.getCurView());

		// A new, empty server: the scoreboard now shows Ann's 60, so the failed score was kept and
		// sent on the next visit.
		Host.startServer();
		host.click(R.id.maingoscoreboard);
		assertEquals(3, table("1 | Ann | 60 | Sum God").size());
	}

	@Test
	public void aModeWithNoScoresShowsAnEmptyBoard() throws IOException {
		host = new Host();
		submit("idm", "Bob", 500);
		host.click(R.id.maingoscoreboard);
		table("1 | Bob | 500 | Sum God");
		host.click(R.id.btnswitchscoreboard);
		// idt has no scores, so only the header row remains, and no dialog is left showing.
		host.until(() -> host.rows(R.id.scoretable).size() == 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aNameWithAFullWidthSpaceGoesUp() {
		host = new Host();
		host.activity.setUserName("\u674e\u3000\u5a1c"); // as a CJK keyboard types it
		// Scores built with page size 2, kind idm and score 50 is expected to send the user's
		// score; the only row and the self entry come back with the name unchanged, full-width
		// space included.
		Scores scores = new Scores(host.activity, 2, "idm", 50);
		assertEquals(1, scores.getNext().size());
		assertEquals("1 \u674e\u3000\u5a1c 50", text(Arrays.asList(scores.getSelf())));
	}

	@Test
	public void ranksAreSharedByEqualScoresAcrossPages() throws IOException {
		host = new Host();
		submit("idm", "a", 100);
		submit("idm", "b", 90);
		submit("idm", "c", 90);
		submit("idm", "d", 80);
		// Page size 2 with a score of 0 for the current user; equal scores share a rank and the
		// next rank skips, giving 1, 2, 2, 4.
		Scores scores = new Scores(host.activity, 2, "idm", 0);
		// Before any page is read, there is no previous page.
		assertNull(scores.getPrev());
		assertEquals("1 a 100, 2 b 90", text(scores.getNext()));
		assertEquals("2 c 90, 4 d 80", text(scores.getNext()));
		assertEquals("1 a 100, 2 b 90", text(scores.getPrev()));
		// A score added between reads does not change the page that getNext returns: c and d keep
		// ranks 2 and 4.
		submit("idm", "e", 95);
		assertEquals("2 c 90, 4 d 80", text(scores.getNext()));
	}

	@Test
	public void anOfferIsTakenOnlyWithAHigherId() {
		host = new Host();
		Upsale upsale = host.activity.getUpsale();
		upsale.setClicked(true);
		// Id 1 is not above the current id, so the link and the clicked flag stay unchanged.
		upsale.setNewUpsaleLink("market://one", 1);
		assertFalse(upsale.getUpsaleLink().equals("market://one"));
		assertTrue(upsale.isClicked());
		upsale.setNewUpsaleLink("market://three", 3);
		// Id 3 is taken, then 2 is refused as lower; a fresh Upsale reads back link three and id 3
		// from storage, with the clicked flag reset by taking the new offer.
		upsale.setNewUpsaleLink("market://two", 2);
		Upsale saved = new Upsale(host.activity);
		assertEquals("market://three", saved.getUpsaleLink());
		assertEquals(3, saved.getUpsaleId());
		assertFalse(saved.isClicked());
	}

	private static String text(List<ScoreData> page) {
		StringBuilder s = new StringBuilder();
		// Writes each row as rank, name and score separated by spaces, with rows joined by a comma
		// and a space.
		for (ScoreData d : page) s.append(s.length() == 0 ? "" : ", ").append(d.rank + " " + d.name + " " + d.score);
		return s.toString();
	}
}
