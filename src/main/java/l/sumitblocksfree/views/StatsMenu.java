/*
 * Shows a player's statistics for one mode in a five-row table: name, current score, high score,
 * average score and games played. show(true) uses the activity's just-finished game and scorer
 * with a game-over title and an upload prompt. show(false) starts on Marathon with a fresh scorer
 * and lets btnNext cycle through the modes. The value views are created once in initComponents,
 * and each show only changes their text from the scorer's stats array.
 */
package l.sumitblocksfree.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import l.sumitblocksfree.Ads;
import l.sumitblocksfree.Common;
import l.sumitblocksfree.R;
import l.sumitblocksfree.TetrisActivity;
import l.sumitblocksfree.TetrisGame;
import l.sumitblocksfree.TetrisGame.GameMode;
import l.sumitblocksfree.calculatecanvas.BaseCalculateCanvas;
import l.sumitblocksfree.scorer.ForeverTenScorer;
import l.sumitblocksfree.scorer.MarathonScorer;
import l.sumitblocksfree.scorer.Scorer;
import l.sumitblocksfree.scorer.TimedScorer;

public class StatsMenu
{
	private Scorer scorer;

	/**
	 * Null until the first show; getGameMode returns it as is.
	 */
	private GameMode m_gameMode = null;
	private boolean m_afterGame = false;

	private TetrisActivity activity;

	private LinearLayout statsMenu, adLayout;
	private TableLayout statsTable;
	private ImageView statsTitle;
	private TextView txtUserName, txtCurrentScore, txtHighScore, txtAvgScore, txtNumGames;
	private ImageButton btnGoMainmenu, btnGoScoreboard, btnNext;
	private ImageView askGo;
	private Typeface font;
	private BaseCalculateCanvas calCanvas;

	/**
	 * calCanvas must already have its game bounds set, since initComponents sizes the table text
	 * from them.
	 */
	public StatsMenu(TetrisActivity activity, BaseCalculateCanvas calCanvas)
	{
		this.calCanvas = calCanvas;

		this.activity = activity;
		this.font = activity.getFont();
		initComponents();
	}

	public GameMode getGameMode()
	{
		return m_gameMode;
	}

	/**
	 * Buttons are matched against the three found in initComponents; any other view is ignored.
	 */
	public void onClick(View v)
	{
		if (btnGoMainmenu.equals(v))
		{
			this.activity.statsToMainMenu();
		}
		else if (btnGoScoreboard.equals(v))
		{
			this.activity.statsToScoreboard();
		}
		else if (btnNext.equals(v))
		{
			showNextView();
		}
	}

	public void hide()
	{
		this.statsMenu.setVisibility(View.GONE);
	}

	/**
	 * After a game the mode and scorer come from the activity, so the current score shown is that
	 * game's; otherwise a new Marathon scorer is made.
	 */
	public void show(boolean afterGame)
	{
		this.m_afterGame = afterGame;

		if (!m_afterGame)
		{
			setGameMode(GameMode.MARATHON);
		}
		else
		{
			this.m_gameMode = activity.getGame().getMode();
			this.scorer = activity.getScorer();
		}

		show();
	}

	/**
	 * Advances to the mode Common gives next and redraws; the button is only visible when not
	 * after a game.
	 */
	private void showNextView()
	{
		setGameMode(Common.getNextMode(getGameMode()));
		show();
	}

	/**
	 * A mode outside these three changes m_gameMode but keeps the previous scorer.
	 */
	private void setGameMode(GameMode gameMode)
	{
		this.m_gameMode = gameMode;
		if (TetrisGame.GameMode.TIME == gameMode)
		{
			scorer = new TimedScorer();
		}
		else if (TetrisGame.GameMode.FOREVERTEN == gameMode)
		{
			scorer = new ForeverTenScorer();
		}
		else if (TetrisGame.GameMode.MARATHON == gameMode)
		{
			scorer = new MarathonScorer();
		}
	}

	private void show()
	{
		Ads.showAd(this.activity, adLayout, true);

		// stats[0] is used as the summed score, stats[1] as the game count and stats[2] as the
		// high score.
		int[] stats = scorer.getStats(this.activity, activity.getUserName());
		if (!m_afterGame)
		{
			statsMenu.setBackgroundDrawable(new BitmapDrawable(this.activity.getImages().imgBG));
			askGo.setImageResource(R.drawable.askgoscoreboard);
			btnNext.setVisibility(View.VISIBLE);
			btnNext.setClickable(true);
			if (TetrisGame.GameMode.MARATHON == m_gameMode)
			{
				statsTitle.setImageResource(R.drawable.marathonrefl);
			}
			else if (TetrisGame.GameMode.TIME == m_gameMode)
			{
				statsTitle.setImageResource(R.drawable.timerefl);
			}
			else if (TetrisGame.GameMode.FOREVERTEN == m_gameMode)
			{
				statsTitle.setImageResource(R.drawable.forevertenrefl);
			}
		}
		else
		{
			// Alpha 200 of 255 on the color background leaves the black about 78% opaque.
			statsMenu.setBackgroundColor(Color.BLACK);
			statsMenu.getBackground().setAlpha(200);
			askGo.setImageResource(R.drawable.askupload);
			statsTitle.setImageResource(R.drawable.gameover);
			btnNext.setVisibility(View.INVISIBLE);
			btnNext.setClickable(false);
		}
		statsMenu.setVisibility(View.VISIBLE);

		// Names longer than 10 characters are cut to 10 and end with "...", so a 12-character name
		// shows as 13 characters; a null name shows as empty.
		String name = this.activity.getUserName();
		if (name == null)
		{
			name = "";
		}
		else if (name.length() > 10)
		{
			name = name.substring(0, 10) + "...";
		}
		txtUserName.setText(name);
		int cur = scorer.getScore();
		// The leading newline puts each value on a second line, level with the second line of its
		// two-line label.
		txtCurrentScore.setText("\n".concat(Integer.toString(cur)));
		txtHighScore.setText("\n".concat(Integer.toString(stats[2])));

		// Integer division guarded against zero games: 1250 over 4 games shows 312, and no games
		// shows 0.
		txtAvgScore.setText("\n".concat(Integer.toString((stats[1] != 0) ? stats[0] / stats[1] : 0)));
		txtNumGames.setText("\n".concat(Integer.toString(stats[1])));
	}

	private void initComponents()
	{
		adLayout = (LinearLayout)activity.findViewById(R.id.statsadlayout);
		statsMenu = (LinearLayout)activity.findViewById(R.id.statsmenu);
		statsTitle = (ImageView)activity.findViewById(R.id.statstitle);
		statsTable = (TableLayout)activity.findViewById(R.id.statstable);
		statsTable.setBackgroundResource(R.color.transblue);
		// Emptying the table first keeps the five rows from stacking on top of any children it
		// already had.
		statsTable.removeAllViews();

		txtUserName = new TextView(this.activity);
		txtCurrentScore = new TextView(this.activity);
		txtHighScore = new TextView(this.activity);
		txtAvgScore = new TextView(this.activity);
		txtNumGames = new TextView(this.activity);

		// Row height is four tenths of the game area height split over ten rows, so an 800-pixel
		// area gives 800*4/10/10 = 32. Each cell gets half the game width, and one font size
		// fitted to a digit string in that cell is used for all labels and values.
		int numRows = 10;
		int rowH = ((calCanvas.gameB - calCanvas.gameT) * 4) / numRows / 10;
		int cellW = (calCanvas.gameR - calCanvas.gameL) / 2;
		int fontSize = Common.getTextSizeForRect("01234567890", new Rect(0, 0, cellW, rowH), this.font);

		// Rows alternate between the two colors, starting with transmarginta.
		addRow(this.activity, statsTable, R.color.transmarginta, " \nName:", txtUserName, this.font, fontSize);
		addRow(this.activity, statsTable, R.color.transblue, " \nScore:", txtCurrentScore, this.font, fontSize);
		addRow(this.activity, statsTable, R.color.transmarginta, "High\nScore:", txtHighScore, this.font, fontSize);
		addRow(this.activity, statsTable, R.color.transblue, "Average\nScore:", txtAvgScore, this.font, fontSize);
		addRow(this.activity, statsTable, R.color.transmarginta, "Games\nPlayed:", txtNumGames, this.font, fontSize);

		askGo = (ImageView)activity.findViewById(R.id.askupload);

		btnGoMainmenu = (ImageButton)activity.findViewById(R.id.btnstatsbackmenu);
		btnGoScoreboard = (ImageButton)activity.findViewById(R.id.btnstatsexit);
		btnNext = (ImageButton)activity.findViewById(R.id.btnstatsnext);

		Common.setImageButton(this.activity, this.activity, R.drawable.noicon, R.drawable.noicond, btnGoMainmenu);
		Common.setImageButton(this.activity, this.activity, R.drawable.yesicon, R.drawable.yesicond, btnGoScoreboard);
		Common.setImageButton(this.activity, this.activity, R.drawable.righticon, R.drawable.righticond, btnNext);
	}

	/**
	 * Label and value share the font and size, and a null value view is replaced by a blank one so
	 * the row still has two cells. setTextSize with a plain number is read as scaled pixels.
	 */
	private void addRow(Activity activity, TableLayout table, int backGround, String label, TextView valueView,
	  Typeface font, int fontSize)
	{
		TableRow tr =
		  (TableRow)activity.getLayoutInflater().inflate(R.layout.row, table, false)
			.findViewById(R.id.trow);
		tr.setBackgroundResource(backGround);
		tr.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		TextView v1 = new TextView(activity);
		v1.setTypeface(font);
		v1.setText(label);
		v1.setTextSize(fontSize);
		if (valueView == null)
		{
			valueView = new TextView(activity);
			valueView.setText(" ");
		}
		valueView.setTextSize(fontSize);
		valueView.setTypeface(font);
		tr.addView(v1);
		tr.addView(valueView);
		table.addView(tr);
	}
}
