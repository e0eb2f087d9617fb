/*
 * Runs the app as one activity that switches between screens, tracked by curView from the Views
 * enum. At start, a background thread waits for the splash image to be laid out and sizes the
 * canvas, fonts and images from it; a UI-thread Handler then moves to the main menu. Transition
 * methods hide one screen, show another and call setCurView, which also starts that screen's
 * music, while onClick forwards every click to the screen named by curView. Screens and helpers
 * are built lazily by getters, and clearGame drops the per-game ones so the next game gets fresh
 * copies. The game runs on its own thread and reports back through a Handler.
 */
package l.sumitblocksfree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import l.sumitblocksfree.TetrisGame.GameMode;
import l.sumitblocksfree.TetrisGame.GameState;
import l.sumitblocksfree.calculatecanvas.BaseCalculateCanvas;
import l.sumitblocksfree.calculatecanvas.CalculatePortraitCanvas;
import l.sumitblocksfree.scorer.ForeverTenScorer;
import l.sumitblocksfree.scorer.MarathonScorer;
import l.sumitblocksfree.scorer.Scorer;
import l.sumitblocksfree.scorer.TimedScorer;
import l.sumitblocksfree.views.InputNameDialog;
import l.sumitblocksfree.views.MainMenu;
import l.sumitblocksfree.views.PauseMenu;
import l.sumitblocksfree.views.ScoreBoard;
import l.sumitblocksfree.views.StatsMenu;

public class TetrisActivity extends Activity implements View.OnClickListener{

	public enum Views{
		SPLASH,
		MAINMENU,
		GAME,
		PAUSE,
		STATS,
		SCOREBOARD,
		INPUTNAME}
	
	private TetrisView mTetrisView;
	private TetrisGame mTetrisGame;

	public static final int numColumns = 6;
	public static final int numRows = 6;
	
	private BaseCalculateCanvas calculateCanvas;
	private GameImgs imgs;
	
	private Views curView;
	
	private MainMenu mainMenu;
	private PauseMenu pauseMenu;
	private StatsMenu statsMenu;
	private ScoreBoard scoreBoard;
	private InputNameDialog inputNameDialog;
	
	private Scorer scorer;
	private Typeface font, freescptFont;
	private Settings settings;
	private Upsale upsale;
	private ManageAudios manageAudios;
	
	//variables for splash screen
	private ImageView splash;
	private LinearLayout splashll;
	
	
	private String userName;
	
	/**
	 * Set while the activity is paused so handleGameThreadMessage drops game messages.
	 */
	private boolean onPause = false;
	/**
	 * The first onResume comes straight after onCreate, which has already begun loading, so it
	 * must do nothing.
	 */
	private boolean firstTimeStart = true;
	
	//lifecycle methods===================
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        // In landscape only portrait is requested and nothing is built; setup happens on a create
        // that starts in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
	    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    	return;
	    }
        
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
        curView = Views.SPLASH;
        // curView stays SPLASH until the loading thread finishes and its handler calls
        // splashToMainMenu.
        startLoadingResources();//will update the curView when 
        						//done
        
    }
    
    public TetrisGame getGame(){
    	return mTetrisGame;
    }
    
    public GameImgs getImages(){
    	return imgs;
    }
    
    public Views getCurView() {
		return curView;
	}
    
    public Settings getSettings(){
    	if (settings == null){
    		settings = new Settings(this);
    	}
    	return settings;
    }
    
    public Upsale getUpsale(){
    	if (upsale == null){
    		upsale = new Upsale(this);
    	}
    	return upsale;
    }

   
	@Override
	public void onBackPressed() {
		// Back toggles between play and pause only on the game and pause screens; elsewhere it
		// does nothing, since super is never called.
		if (Views.GAME == curView || Views.PAUSE == curView){
			if (mTetrisGame.getGameState() == GameState.PLAY){
				playToPause();
			} else {
				pauseToPlay();
			}
		}
	}
    
	@Override
    protected void onPause() {
		onPause = true;
		if (mTetrisGame != null){
			// The game is switched to PAUSE before its thread is interrupted, so onResume finds it
			// paused and shows the pause menu.
			if (mTetrisGame.getGameState() == GameState.PLAY){
				mTetrisGame.syncTask(TetrisGame.setGameState,
						-1,false,GameState.PAUSE);
			}
			mTetrisGame.interrupt();
		}
		if (manageAudios != null){
			manageAudios.stop();
		}
        super.onPause();
	}
	
	@Override
    protected void onResume() {
		onPause = false;
		// Later resumes show the pause menu again for a paused game; any other screen just
		// restarts its music through setCurView.
		if (!firstTimeStart){
			if (mTetrisGame != null && mTetrisGame.getGameState() == GameState.PAUSE){
				playToPause();
			} else {
				setCurView(curView);
			}
		}
		firstTimeStart = false;
        super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if (manageAudios != null) {
    		manageAudios.release();
    	}
		if (mTetrisGame != null){
			// The thread is interrupted only while alive, and any exception from that is ignored.
			if (mTetrisGame.isAlive()){
				try{
					mTetrisGame.interrupt();
				}catch(Exception e){
					//do nothing here
				}
			}
			mTetrisGame = null;
		}
	
		// Any exception from destroying the ad view is ignored so the images are still released.
		try{
			Ads.destroyAdView();
		}catch(Exception e){
		}

		mTetrisGame = null;
		if (imgs != null){
			imgs.release();
			imgs = null;
		}
		System.gc();
		super.onDestroy();
	}
	
	public void onClick(View view){
		// Clicks on SPLASH and GAME are ignored. The INPUTNAME branch uses the getter that never
		// creates the dialog, so it relies on a transition having built it first.
		if (Views.MAINMENU.equals(curView)){
			getMainMenu().onClick(view);
		} else if (Views.STATS.equals(curView)){
			getStatsMenu().onClick(view);
		} else if (Views.PAUSE.equals(curView)){
			getPauseMenu().onClick(view);
		} else if (Views.INPUTNAME.equals(curView)){
			getInputNamedialog().onclick(view);
		} else if (Views.SCOREBOARD.equals(curView)){
			getScoreBoard().onClick(view);
		}
	} 
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) { 
		// Volume keys still reach super after the audio manager resets its volume.
		if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN || keyCode==KeyEvent.KEYCODE_VOLUME_UP){
			getManageAudios().resetVolumn();
			
		}
		return super.onKeyUp(keyCode, event);
	}
	//end of lifecycle methods===================
	
	private void splashToMainMenu(){
		//splash to main menu
		if (splashll != null){
			splashll.setVisibility(View.GONE);
		}
		 
		getMainMenu().show();
        curView = Views.MAINMENU;
        // Music start failures are ignored so the menu still appears.
        try{
        	getManageAudios().startMP(curView);
        }catch(Exception e){
        	//do nothing here
        }
	}
	
	public void statsToMainMenu(){
		if (mTetrisGame != null){
			mTetrisGame.clearCanvas();
		}
		getStatsMenu().hide();
		getMainMenu().show();
		clearGame();
		setCurView(Views.MAINMENU);
	}
	
	public void statsToInputName(){
		// true marks the dialog as opened after a game; the main-menu paths pass false.
		getInputNamedialog(true).show();
		setCurView(Views.INPUTNAME);
	}
	
	public void statsToScoreboard(){
		getStatsMenu().hide();
		getScoreBoard().doTask(ScoreBoard.TaskType.FIRSTSHOW);
		setCurView(Views.SCOREBOARD);
	}
	
	public void nameInputToScoreboard(){
		if (mTetrisGame != null){
			mTetrisGame.clearCanvas();
		}
		getInputNamedialog(true).hide();
		getStatsMenu().hide();
		getScoreBoard().doTask(ScoreBoard.TaskType.FIRSTSHOW);
		setCurView(Views.SCOREBOARD);
	}
	
	public void nameInputToMainMenu(){
		getInputNamedialog(false).hide();
		getMainMenu().show();
		setCurView(Views.MAINMENU);
	}
	
	public void nameInputToStats() {
		getInputNamedialog(true).hide();
		getStatsMenu().show(true);
		setCurView(Views.STATS);
	}

	public void pauseToPlay(){
		mTetrisGame.syncTask(TetrisGame.setGameState,
				-1,false,GameState.PLAY);
		getPauseMenu().hide();
		setCurView(Views.GAME);
	}
	
	public void playToPause(){
		mTetrisGame.syncTask(TetrisGame.setGameState,
				-1,false,GameState.PAUSE);
		getPauseMenu().show();
		setCurView(Views.PAUSE);
	}
	
	public void pauseToMainMenu(){
		getPauseMenu().hide();
		// quitPlay ends the game before clearGame drops the scorer and per-game menus.
		mTetrisGame.quitPlay();
		getMainMenu().show();
		clearGame();
		setCurView(Views.MAINMENU);
	}
	
	public void playToInputName(){
		getInputNamedialog(true).show();
		setCurView(Views.INPUTNAME);
	}
	
	public void mainMenuToStats() {
		getMainMenu().hide();
		getStatsMenu().show(false);
		setCurView(Views.STATS);
	}
	
	public void mainMenuToScoreBoard(){
		getMainMenu().hide();
		getScoreBoard().doTask(ScoreBoard.TaskType.FIRSTSHOW);
		setCurView(Views.SCOREBOARD);
	}
	
	public void mainMenuToSetUser(){
		getMainMenu().hide();
		getInputNamedialog(false).show();
		setCurView(Views.INPUTNAME);
	}
	
	public void scoreboardToMainMenu(){
		getScoreBoard().hide();
		getMainMenu().show();
		clearGame();
		setCurView(Views.MAINMENU);
	}

	/**
	 * Opens the upsale link with whatever app handles ACTION_VIEW and records the click.
	 */
	public void upsale(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(getUpsale().getUpsaleLink()));
		getUpsale().setClicked(true);
		startActivity(intent);
	}
	
	
	
	public void startGame(GameMode mode){
		
		// Any mode other than MARATHON or TIME gets ForeverTenScorer.
		if (GameMode.MARATHON == mode){
				scorer = new MarathonScorer();
		} else if (GameMode.TIME == mode){
			scorer = new TimedScorer();
		} else {
			scorer = new ForeverTenScorer();
		}
		
		// Called only to cache mTetrisView, which the TetrisGame constructor below receives.
		getTetrisView();
		mTetrisGame = new TetrisGame(mTetrisView, this, calculateCanvas, imgs, font, mode, scorer, getManageAudios());
		// The Handler is created on the UI thread, so game-thread messages run
		// handleGameThreadMessage there.
		mTetrisGame.setHandler(new Handler(){
		
			public void handleMessage(Message m) {
				handleGameThreadMessage(m);
			}
		
		});
		mTetrisView.setTetrisGame(mTetrisGame);
		getMainMenu().hide();
		mTetrisView.setFocusable(true);
		mTetrisGame.startPlay();
		setCurView(Views.GAME);
	}

	

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public void resetSoundVolumn(int sound, int max){
		manageAudios.resetSoundEffectVolumn(sound, max);
	}
	//private methods===================
	private void startLoadingResources(){//splash loads --> load resources --> main menu
		
		final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.app_name), 
				"Loading, please wait ...");
		
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try{
					pd.dismiss();
				}catch (Exception e){}
				splashToMainMenu();
			}
		};
		
		Runnable runnable = new Runnable() {
			
			public void run() {
				
				// Both waits measure from the same start time, so together they spin for at most
				// about 4000 ms before falling back.
				final int timeout = 4000; //if more than 4s pass we are in trouble!
				long startTime = SystemClock.uptimeMillis();
				
				boolean splashFail = false;
				// Busy-polls first until the view can be found, then until layout has given it a
				// height.
				while (splash == null){
					//try to get hold of the imageview
					if (SystemClock.uptimeMillis() - startTime > timeout){
						splashFail = true; 
						break;
					}
					splash = (ImageView) findViewById(R.id.splash);
				}
				
				while (!splashFail && splash.getHeight() <= 0){
					//keep waiting here
					if (SystemClock.uptimeMillis() - startTime > timeout){
						splashFail = true; 
						break;
					}
				}
				
				// On timeout the sizes come from the whole display; otherwise from the laid-out
				// splash image.
				if (splashFail){
					final DisplayMetrics dm = getResources().getDisplayMetrics();
					
					init(dm.widthPixels, dm.heightPixels);
				} else{
					splashll = (LinearLayout) findViewById(R.id.splashll);
					init(splash.getWidth(), splash.getHeight());
					
				}
				
				// The handler was created on the UI thread, so dismissing the dialog and showing
				// the main menu happen there.
				handler.sendEmptyMessage(0);
				
			}
		};
		
		new Thread(runnable).start();
		
	}
	
	private void handleGameThreadMessage(Message m){ // message handler for game thread communication into ui
		//handle messages from game threads
		if (!onPause){
			int mode = m.what;
			// The game thread sends its state's ordinal in what; only DEAD acts, moving to name
			// input.
			if (GameState.DEAD.ordinal() == mode){
				//play to input
				playToInputName();	
				
			}
		}
	}
	

	public Scorer getScorer() {
		return scorer;
	}

	public Typeface getFont() {
		return font;
	}
	

	public Typeface getFREESCPTFont() {
		return freescptFont;
	}

	ManageAudios getManageAudios() {
		if (manageAudios == null){
			manageAudios = new ManageAudios(this);
		}
		return manageAudios;
	}

	/**
	 * Runs on the loading thread: the audio manager is built first, then the fonts, a canvas
	 * calculator for the given size and the images that depend on it.
	 */
	private void init(int width, int height) {
		getManageAudios();
		font = Typeface.createFromAsset(getAssets(), "COOPBL.TTF"); 
		freescptFont = Typeface.createFromAsset(getAssets(), "FREESCPT.TTF");
			
		calculateCanvas = new CalculatePortraitCanvas(width, height);
		imgs = new GameImgs(this, calculateCanvas);
	}

	private TetrisView getTetrisView() {	
		if (mTetrisView == null){
			mTetrisView = (TetrisView) findViewById(R.id.tetris);
		}	
		return mTetrisView;
	}
	
	private MainMenu getMainMenu(){
		if (mainMenu == null){
			mainMenu = new MainMenu(this);
		}
		return mainMenu;
	}
	
	private StatsMenu getStatsMenu(){
		if (statsMenu == null){
			statsMenu = new StatsMenu(this, calculateCanvas);
		}
		return statsMenu;
	}
	
	private PauseMenu getPauseMenu(){
		if (pauseMenu == null){
			pauseMenu = new PauseMenu(this);
		}
		return pauseMenu;
	}
	
	private ScoreBoard getScoreBoard(){
		if (scoreBoard == null){
			scoreBoard = new ScoreBoard(this);
		}
		return scoreBoard;
	}
	
	private InputNameDialog getInputNamedialog() {
		return inputNameDialog;
	}
	
	private InputNameDialog getInputNamedialog(boolean b) {
		// The dialog is created once with the first flag, and each call resets afterGame so the
		// reused dialog matches its caller.
		if (inputNameDialog == null){
			inputNameDialog = new InputNameDialog(this, b);
		}
		inputNameDialog.setAfterGame(b);
		return inputNameDialog;
	}
	
	/**
	 * Nulls the per-game objects so the lazy getters build fresh ones for the next game; getScorer
	 * returns null until startGame runs again.
	 */
	private void clearGame(){
		scorer = null;
		statsMenu = null;
		scoreBoard = null;
	}

	//end of private methods===================
	private void setCurView(Views view){
		// Every switch through here restarts music for the new screen; splashToMainMenu assigns
		// curView directly and calls startMP itself.
		curView = view;
		getManageAudios().startMP(view);
	}
	
}
