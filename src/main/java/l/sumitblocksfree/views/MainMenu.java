/*
 * Wraps the main menu panel: it finds the mode, stats, scoreboard, user, more and exit buttons,
 * gives them images, and maps each click to a call on the activity that starts a mode or switches
 * views. show sets the more button's image each time it runs, based on whether the upsale was
 * clicked.
 */
package l.sumitblocksfree.views;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import l.sumitblocksfree.Ads;
import l.sumitblocksfree.Common;
import l.sumitblocksfree.R;
import l.sumitblocksfree.TetrisActivity;
import l.sumitblocksfree.TetrisGame;

public class MainMenu {
	
	private LinearLayout mainMenu;
	
	private LinearLayout adLayout;
	
	private ImageButton btnForeverTen;
	
	private ImageButton btnMarathon;
	
	private ImageButton btnTime;
	
	private ImageButton btnMainExit;
	
	private ImageButton btnGlobalScore;
	
	private ImageButton btnLocalStats;
	
	private ImageButton btnSetUser;
	
	private ImageButton btnMore;
	
	
	private TetrisActivity activity = null;
	
	public MainMenu(TetrisActivity activity) {
		this.activity = activity;
		initComponents();
	}
	
	/**
	 * The more button gets its image here rather than in initComponents, so it switches to the
	 * more2 image once the upsale reports a click.
	 */
	public void show() { 
		final int more;
		if (activity.getUpsale().isClicked()) more = R.drawable.more2;
		else more = R.drawable.newmore;
		Common.setImageButton(activity, activity, more, R.drawable.more2d, btnMore);
		mainMenu.setVisibility(View.VISIBLE);
		Ads.showAd(activity, adLayout, true);
		mainMenu.setFocusable(true);
	}
	
	public void hide() { 
		mainMenu.setVisibility(View.GONE); 
	}
	
	/**
	 * Compares the view with each button in turn; a view matching none is ignored. Exit finishes
	 * the activity.
	 */
	public void onClick(final View view) {
		if (btnMarathon.equals(view)) {
			activity.startGame(TetrisGame.GameMode.MARATHON);
		}
		else if (btnTime.equals(view)) {
			activity.startGame(TetrisGame.GameMode.TIME);
		}
		else if (btnForeverTen.equals(view)) {
			activity.startGame(TetrisGame.GameMode.FOREVERTEN);
		}
		else if (btnLocalStats.equals(view)) {
			activity.mainMenuToStats();
		}
		else if (btnGlobalScore.equals(view)) {
			activity.mainMenuToScoreBoard();
		}
		else if (btnSetUser.equals(view)) {
			activity.mainMenuToSetUser();
		}
		else if (btnMore.equals(view)) {
			activity.upsale();
		}
		else if (btnMainExit.equals(view)) {
			activity.finish();
		}
	}
	
	/**
	 * Must run before show or onClick, since both use the fields looked up here; each button
	 * receives its normal and second drawable through Common.setImageButton.
	 */
	private void initComponents() {
		mainMenu = (LinearLayout)activity.findViewById(R.id.mainmenu);
		adLayout = (LinearLayout)activity.findViewById(R.id.mainadlayout);
		btnMarathon = (ImageButton)activity.findViewById(R.id.playmarathon);
		btnTime = (ImageButton)activity.findViewById(R.id.playtime);
		btnForeverTen = (ImageButton)activity.findViewById(R.id.playten);
		btnGlobalScore = (ImageButton)activity.findViewById(R.id.maingoscoreboard);
		btnLocalStats = (ImageButton)activity.findViewById(R.id.maingostats);
		btnSetUser = (ImageButton)activity.findViewById(R.id.mainsetuser);
		btnMainExit = (ImageButton)activity.findViewById(R.id.mainexit);
		btnMore = (ImageButton)activity.findViewById(R.id.mainmore);
		Common.setImageButton(activity, activity, R.drawable.marathon, R.drawable.marathond, btnMarathon);
		Common.setImageButton(activity, activity, R.drawable.min3, R.drawable.min3d, btnTime);
		Common.setImageButton(activity, activity, R.drawable.foreverten, R.drawable.forevertend, btnForeverTen);
		Common.setImageButton(activity, activity, R.drawable.scoreboard, R.drawable.scoreboardd, btnGlobalScore);
		Common.setImageButton(activity, activity, R.drawable.stats, R.drawable.statsd, btnLocalStats);
		Common.setImageButton(activity, activity, R.drawable.setuser, R.drawable.setuserd, btnSetUser);
		Common.setImageButton(activity, activity, R.drawable.exit, R.drawable.exitd, btnMainExit);
	}
}
