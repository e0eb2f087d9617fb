/*
 * Shows one page of an online leaderboard for a game mode in a table, with paging, a switch to the
 * next mode's board and a back button. The constructor decides whether the board follows a
 * finished game (the activity's scorer and game mode) or is opened from the menu (Marathon, with a
 * fresh scorer). doTask builds a Scores pager for the mode in applyGameMode and fetches a page on
 * a worker thread into the shared scoreData field. A Handler then dismisses the progress dialog
 * and redraws the table or offers a retry. When a fetch fails after a game, the score is kept in
 * preferences and used again by the next applyGameMode.
 */
package l.sumitblocksfree.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import l.sumitblocksfree.Ads;
import l.sumitblocksfree.Common;
import l.sumitblocksfree.R;
import l.sumitblocksfree.ScoreData;
import l.sumitblocksfree.Scores;
import l.sumitblocksfree.TetrisActivity;
import l.sumitblocksfree.TetrisGame;
import l.sumitblocksfree.TetrisGame.GameMode;
import l.sumitblocksfree.scorer.ForeverTenScorer;
import l.sumitblocksfree.scorer.MarathonScorer;
import l.sumitblocksfree.scorer.Scorer;
import l.sumitblocksfree.scorer.TimedScorer;

public class ScoreBoard
{
	/**
	 * Page size handed to Scores; each fetched page is drawn below the header and the player's own
	 * row.
	 */
	private static int numRows = 20;
	private static int oddRowColor = Color.rgb(123, 148, 69);
	private static int evenRowColor = Color.rgb(155, 187, 89);
	private static int normalRowTextColor1 = Color.BLACK;
	private static int normalRowTextColor2 = Color.rgb(0, 0, 130);
	private static int titleColor = Color.BLACK;
	private static int titleTextColor = Color.WHITE;
	private static int selfRowColor = Color.BLACK;
	private static int selfRowTextColor = Color.WHITE;
	private static int backgroundColor = Color.GRAY;

	public static enum TaskType
	{
		FIRSTSHOW, NEXTBOARD, SHOWNEXT, SHOWPREV
	}

	private final TetrisActivity activity;
	private final Typeface font;

	private Scores scores;
	private List<ScoreData> scoreData;

	private Scorer scorer;
	private TetrisGame.GameMode m_gameMode;
	private boolean m_afterGame;

	private LinearLayout scoreboard, adLayout;
	private TableLayout scoretable;
	private ImageButton prePage, nextPage, back, nextboard;
	private ImageView title;
	/**
	 * Preference keys for the kept score (missedHighScoreStr) and its check value (encrScoreStr),
	 * stored side by side in each mode-and-user preference file.
	 */
	private static String encrScoreStr = "testabc";
	private static String missedHighScoreStr = "testdef";
	/**
	 * Text color for the page rows; fillScores flips it between black and dark blue after every
	 * redraw, so consecutive pages look different.
	 */
	private int curColor = normalRowTextColor1;

	/**
	 * A null scorer from the activity means no game has just ended, so the board starts on
	 * Marathon with a new scorer; otherwise it is locked to the played game's mode. initComponents
	 * runs last here, and every later call uses the views it finds.
	 */
	public ScoreBoard(TetrisActivity activity)
	{
		this.activity = activity;
		this.scorer = activity.getScorer();
		if (this.scorer == null)
		{
			setGameMode(GameMode.MARATHON);
			this.m_afterGame = false;
		}
		else
		{
			this.m_gameMode = activity.getGame().getMode();
			this.m_afterGame = true;
		}
		this.font = activity.getFont();
		initComponents();
	}

	public void hide()
	{
		this.scoreboard.setVisibility(View.GONE);
	}

	/**
	 * Only the back button is checked here; the paging and mode-switch buttons get their own
	 * listeners in initComponents.
	 */
	public void onClick(View v)
	{
		if (this.back.equals(v))
		{
			this.activity.scoreboardToMainMenu();
		}
	}

	/**
	 * FIRSTSHOW rebuilds the pager and shows the board at once, drawing the last loaded page if
	 * there is one, before the first page arrives. NEXTBOARD moves to the next mode and rebuilds
	 * the pager, while SHOWNEXT and SHOWPREV reuse the current pager. Every task then fetches in
	 * the background behind a progress dialog.
	 */
	public void doTask(final TaskType taskType)
	{
		if (taskType.equals(TaskType.FIRSTSHOW))
		{
			applyGameMode();
			show(m_gameMode, m_afterGame);
		}

		if (taskType.equals(TaskType.NEXTBOARD))
		{
			setGameMode(Common.getNextMode(m_gameMode));
			applyGameMode();
		}

		// The Handler is created on the calling thread, so handleMessage runs on that thread's
		// looper; the worker thread only writes scoreData and posts a result code.
		final ProgressDialog pd = showLoadingDialog();
		final Handler handler = getHandler(pd, taskType);
		final Runnable runnable = getRunnable(handler, taskType);
		new Thread(runnable).start();
	}

	private ProgressDialog showLoadingDialog()
	{
		return ProgressDialog.show(activity, activity.getString(R.string.app_name),
		  "Getting scores, please wait ...");
	}

	/**
	 * Result code 0 redraws the table from scoreData. Code -1 first keeps the finished game's
	 * score (only after a game), then shows a dialog whose Try Again reruns the same task, mode
	 * steps included, and whose Back returns to the main menu.
	 */
	private Handler getHandler(final ProgressDialog pdToDismiss, final TaskType taskType)
	{
		return new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				pdToDismiss.dismiss();
				if (msg.what == 0)
				{
					show(m_gameMode, m_afterGame);
				}
				else if (msg.what == -1)
				{
					if (m_afterGame)
					{
						saveMissedHighScore(scorer.getScore());
					}
					showConnectionErrorDialog(
					  "Sorry, either there is something wrong with your internet connection or our server. Please try again later. If you have a new high score to upload. Don't worry, we already got it, it will be updated next time you try to submit score.",
					  new OnClickListener()
					  {

						  @Override
						  public void onClick(DialogInterface arg0, int arg1)
						  {
							  ScoreBoard.this.doTask(taskType);
						  }
					  }, new OnClickListener()
					  {
						  @Override
						  public void onClick(DialogInterface arg0, int arg1)
						  {
							  activity.scoreboardToMainMenu();
						  }
					  });

				}
			}
		};
	}

	/**
	 * SHOWPREV reads the previous page and the other three types read the next one, so FIRSTSHOW
	 * and NEXTBOARD both take their first page from a freshly built Scores. Any exception posts -1
	 * and leaves scoreData as it was.
	 */
	private Runnable getRunnable(final Handler handler, final TaskType type)
	{
		return new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (type.equals(TaskType.SHOWNEXT) || type.equals(TaskType.FIRSTSHOW) ||
					  type.equals(TaskType.NEXTBOARD))
					{
						scoreData = scores.getNext();
					}
					else if (type.equals(TaskType.SHOWPREV))
					{
						scoreData = scores.getPrev();
					}
					handler.sendEmptyMessage(0);
				}
				catch (Exception e)
				{
					handler.sendEmptyMessage(-1);
				}
			}
		};
	}

	/**
	 * Replaces the scorer with a new one for the mode; a mode outside these three changes
	 * m_gameMode but keeps the old scorer.
	 */
	private void setGameMode(GameMode gameMode)
	{
		m_gameMode = gameMode;
		if (TetrisGame.GameMode.TIME == gameMode)
		{
			scorer = new TimedScorer();
		}
		else if (TetrisGame.GameMode.MARATHON == gameMode)
		{
			scorer = new MarathonScorer();
		}
		else if (TetrisGame.GameMode.FOREVERTEN == gameMode)
		{
			scorer = new ForeverTenScorer();
		}
	}

	/**
	 * fillScores runs before the board is made visible, so the table is already filled when it
	 * appears.
	 */
	private void show(GameMode gameMode, boolean afterGame)
	{
		Ads.showAd(this.activity, adLayout, true);
		fillScores();

		this.scoreboard.setVisibility(View.VISIBLE);
	}

	/**
	 * The mode switch is hidden and unclickable after a game. The score passed to Scores is the
	 * larger of the scorer's score and any kept score for this mode and user, and with no user
	 * name the kept score is ignored. For example, a current score of 0 and a kept 450 give 450.
	 */
	private void applyGameMode()
	{
		if (m_afterGame)
		{
			nextboard.setVisibility(View.INVISIBLE);
			nextboard.setClickable(false);
		}
		else
		{
			nextboard.setVisibility(View.VISIBLE);
			nextboard.setClickable(true);
		}
		String modestr = null;

		if (TetrisGame.GameMode.MARATHON == m_gameMode)
		{
			title.setImageResource(R.drawable.marathonrefl);
			modestr = Scorer.ID_MARATHON;
		}
		else if (TetrisGame.GameMode.FOREVERTEN == m_gameMode)
		{
			title.setImageResource(R.drawable.forevertenrefl);
			modestr = Scorer.ID_TEN;
		}
		else if (TetrisGame.GameMode.TIME == m_gameMode)
		{
			title.setImageResource(R.drawable.timerefl);
			modestr = Scorer.ID_TIME;
		}
		int score = scorer.getScore();
		final String name = this.activity.getUserName();
		if (name != null && name.length() > 0)
		{
			int p_score =
			  getMissedHighScore(this.activity.getSharedPreferences(Scorer.getPreferenceName(
				this.scorer.getClassIdentifier(), this.activity.getUserName()), Context.MODE_PRIVATE));
			if (score < p_score)
			{
				score = p_score;
			}
		}
		scores =
		  new Scores(this.activity, numRows, modestr, score);
	}

	/**
	 * Looks up views in the activity's current layout, so that layout must already hold these ids.
	 * Paging and mode-switch clicks go to doTask, and the back button is given the activity as its
	 * listener.
	 */
	private void initComponents()
	{
		title = (ImageView)activity.findViewById(R.id.scoreboardtitle);

		scoreboard = (LinearLayout)activity.findViewById(R.id.scoreboard);
		adLayout = (LinearLayout)activity.findViewById(R.id.scoreboardadlayout);
		scoreboard.setBackgroundDrawable(new BitmapDrawable(activity.getImages().imgBG));

		scoretable = (TableLayout)activity.findViewById(R.id.scoretable);

		prePage = (ImageButton)activity.findViewById(R.id.btnscoreboardpre);
		nextPage = (ImageButton)activity.findViewById(R.id.btnscoreboardnext);
		back = (ImageButton)activity.findViewById(R.id.btnscoreboardback);
		nextboard = (ImageButton)activity.findViewById(R.id.btnswitchscoreboard);

		Common.setImageButton(activity, activity, R.drawable.upicon, R.drawable.upicond, prePage);
		Common.setImageButton(activity, activity, R.drawable.downicon, R.drawable.downicond, nextPage);
		Common.setImageButton(activity, activity, R.drawable.noicon, R.drawable.noicond, back);
		Common.setImageButton(activity, activity, R.drawable.righticon, R.drawable.righticond, nextboard);

		prePage.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				doTask(TaskType.SHOWPREV);
			}
		});
		nextPage.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				doTask(TaskType.SHOWNEXT);
			}
		});
		nextboard.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				doTask(TaskType.NEXTBOARD);
			}
		});
		back.setOnClickListener(activity);
	}

	/**
	 * A null page returns before clearing, so the previous table and text color stay. An empty one
	 * leaves only the header and the player's own row.
	 * Row order is the header, then the player's own row when Scores has one, then the page with
	 * alternating backgrounds starting from the even color.
	 */
	private void fillScores()
	{
		if (scoreData == null)
		{
			return;
		}
		scoretable.removeAllViews();
		scoretable.setBackgroundColor(backgroundColor);
		LayoutInflater inflater = activity.getLayoutInflater();

		TableLayout.LayoutParams tableRowParams =
		  new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		int leftMargin = 2;
		int topMargin = 2;
		int rightMargin = 2;
		int bottomMargin = 2;

		tableRowParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

		// The header and the player's own row both use white text on black.
		addRow(inflater, "Rank", "Name", "Score", "Title", titleColor, titleTextColor, tableRowParams);
		ScoreData selfScore = scores.getSelf();
		if (selfScore != null)
		{
			addRow(inflater, Integer.toString(selfScore.rank), selfScore.name,
			  Integer.toString(selfScore.score), getRankTitle(selfScore.rank), selfRowColor,
			  selfRowTextColor, tableRowParams);
		}
		// Page row 0 uses the even color, so the first page row is the lighter green.
		for (int i = 0; i < scoreData.size(); ++i)
		{
			ScoreData s = scoreData.get(i);
			addRow(inflater, Integer.toString(s.rank), s.name, Integer.toString(s.score),
			  getRankTitle(s.rank), ((i % 2 == 0) ? evenRowColor : oddRowColor), curColor,
			  tableRowParams);
		}

		// Flipping the color after drawing makes the next call use the other one; for example,
		// black on the first page, then dark blue on the next.
		if (curColor == normalRowTextColor1)
		{
			curColor = normalRowTextColor2;
		}
		else if (curColor == normalRowTextColor2)
		{
			curColor = normalRowTextColor1;
		}
	}

	/**
	 * Inflates the shared row layout without attaching it, takes the TableRow with id trow and
	 * fills four text cells in the order rank, name, score, title. The same params object is set
	 * on every row.
	 */
	private void addRow(LayoutInflater inflater, String rank, String name, String score, String title,
	  int background, int textColor, TableLayout.LayoutParams tableRowParams)
	{
		TableRow tr = (TableRow)inflater.inflate(R.layout.row, scoretable, false).findViewById(R.id.trow);
		tr.setBackgroundColor(background);
		tr.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		TextView v1 = new TextView(activity);
		v1.setTypeface(font);
		v1.setText(rank);
		v1.setTextColor(textColor);

		TextView v2 = new TextView(activity);
		v2.setTypeface(font);
		v2.setText(name);
		v2.setTextColor(textColor);

		TextView v3 = new TextView(activity);
		v3.setTypeface(font);
		v3.setText(score);
		v3.setTextColor(textColor);

		TextView v4 = new TextView(activity);
		v4.setTypeface(font);
		v4.setText(title);
		v4.setTextColor(textColor);

		tr.addView(v1);
		tr.addView(v2);
		tr.addView(v3);
		tr.addView(v4);
		tr.setLayoutParams(tableRowParams);
		scoretable.addView(tr);
	}

	/**
	 * Not cancelable, so the dialog only closes through Try Again or Back.
	 */
	private void showConnectionErrorDialog(String message, OnClickListener positiveListener,
	  OnClickListener negativeListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message).setCancelable(false).setPositiveButton("Try Again", positiveListener)
		  .setNegativeButton("Back", negativeListener);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns the kept score only when its check value matches, and otherwise -1. With nothing
	 * stored, both reads give -1 while the check for -1 is 214, so the result is -1.
	 */
	private int getMissedHighScore(SharedPreferences pref)
	{
		int hs = pref.getInt(missedHighScoreStr, -1);
		long en = pref.getLong(encrScoreStr, -1);
		if (en != encryptHighScore(hs))
		{
			hs = -1;
		}
		return hs;
	}

	/**
	 * Writes only positive scores above the currently valid kept score, so a kept 500 is not
	 * replaced by 300; each write stores the score together with its check value.
	 */
	private void saveMissedHighScore(int score)
	{
		if (score > 0)
		{
			SharedPreferences pref =
			  activity.getSharedPreferences(Scorer.getPreferenceName(this.scorer.getClassIdentifier(),
				activity.getUserName()), Context.MODE_PRIVATE);
			int hs = getMissedHighScore(pref);
			if (score > hs)
			{
				Editor ed = pref.edit();
				ed.putInt(missedHighScoreStr, score);
				ed.putLong(encrScoreStr, encryptHighScore(score));
				ed.commit();
			}
		}
	}

	/**
	 * Check value stored with the kept score; for a score of 100 it is 921.
	 */
	private long encryptHighScore(int score)
	{
		return (score * 7 + 221);
	}

	/**
	 * Rank bands: 1 is Sum God, 2 to 5 Sum Demon, 6 to 15 Sum Hero, 16 to 100 Sum Conqueror, 101
	 * to 250 Sum Master, 251 to 500 Sum Expert, 501 to 1000 Sum Specialist, and anything above is
	 * Sum Veteran. Ranks of 0 or below land in Sum Demon, since they are below 6.
	 */
	private String getRankTitle(int rank)
	{
		return (1 == rank) ? "Sum God" : (rank < 6) ? "Sum Demon" : (rank < 16) ? "Sum Hero"
		  : (rank < 101) ? "Sum Conqueror" : (rank < 251) ? "Sum Master" : (rank < 501) ? "Sum Expert"
		    : (rank < 1001) ? "Sum Specialist" : "Sum Veteran";
	}
}
