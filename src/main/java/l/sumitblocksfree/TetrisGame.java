/*
 * Runs a 6×6 number-brick puzzle on its own thread. One brick at a time drops from column 2. After
 * it lands, every row is scanned for a run of adjacent bricks whose numbers add up to the scorer's
 * sum; those bricks are removed, turned into falling-piece and score-text animations, and bricks
 * left floating settle one row per step. run repeatedly calls updatePhysics, which steps a CREATE,
 * FALL, REMOVE, CRASHDOWN state machine, and then draws a frame. Moves, removals, settling and
 * brick creation all go through the synchronized syncTask, so touch moves and loop steps happen
 * one at a time. startPlay clears the board, sets PLAY and starts the thread.
 */
package l.sumitblocksfree;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import l.sumitblocksfree.animation.BrokenPiece;
import l.sumitblocksfree.animation.MovingText;
import l.sumitblocksfree.button.MyButtonBase;
import l.sumitblocksfree.calculatecanvas.BaseCalculateCanvas;
import l.sumitblocksfree.scorer.Scorer;

public class TetrisGame extends Thread {
	/**
	 * CREATE places a new brick, FALL drops it a row every autoFallUpdateLag ms, REMOVE looks for
	 * rows that sum to the target, CRASHDOWN settles floating bricks, NONE is left after a failed
	 * placement.
	 */
	public enum BrickState {
		CREATE, FALL, REMOVE, CRASHDOWN, NONE
	}
	public
	enum GameMode {
		MARATHON, TIME, FOREVERTEN
	}

	public enum GameState {
		PAUSE, PLAY,DEAD,LEVEL_UP
	}

	/**
	 * Frame length in ms used by run to pace its drawing.
	 */
	private static final long IDEAL_MSPF = 20;
	
	private TetrisView view;
	private GameImgs imgs;
	private final BrickFactory brickFactory;
	private Brick nextBrick;

	private final static int numColumn = 6;// 列；
	private final static int numRow = 6;// 行；
	/**
	 * Indexed [column][row] with row 0 at the top, because a new brick enters at row 0 and a move
	 * down adds 1 to the row; null marks an empty cell.
	 */
	private Brick[][] bricks;// 游戏块状态；
	private Brick current;

	/**
	 * Task codes dispatched by syncTask.
	 */
	public static int moveCurrent = 0; public static int checkAndRemove = 1; public static int crashDown= 2; public static int setGameState = 3;
	public static int createBrick = 4;public static int display = 5;private Handler handler;
	
	private int currentX, currentY;// 当前块坐标；
	private int initX = 2;// 默认的格子放置处；
	private final TetrisActivity activity;
	/**
	 * Direction codes passed as the option of a moveCurrent task.
	 */
	public static int down = 0;public static int left = 1;public static int right = 2;
	/**
	 * Milliseconds between automatic one-row falls, read from scorer.getSpeed at construction and
	 * again at each level up.
	 */
	private long autoFallUpdateLag;
	private BrickState brickState = BrickState.NONE;
	private GameState gameState = GameState.DEAD;
	
	private final static long AUTO_UPDATE_LAG = 50;
	
	/**
	 * Stamp of the last state-machine step; -1 until the first step, and the FALL check requires
	 * it to be positive.
	 */
	private long prevAutoFallUpdateTime = -1;
	private long lastStartDisplayTime = -1;
	private long gameStartTime;
	private long gameTimeLeft;
	private long gameTimeLimit;
	private long gameTimerLagStart;
	private Paint movingTextPaint;
	private List<BrokenPiece> brokenPieces;
	private BrokenPiecesPool brokenPool;
	private List<MovingText> movingTexts;
	private int touchDistNeededToMove;
	private BaseCalculateCanvas calCanvas;
	private DrawCanvas drawCanvas;
	private final Scorer scorer;
	private static final int NUM_BOXES_LEN_FOR_LEAST_SENSITIVITY = 2;
	private static final int LEVEL_UP_TIME = 2000;
	private final GameMode mode;
	private boolean levelUp = false;
	private final ManageAudios manageAudios;
	private boolean enableTouchMove = true;// 每两次触摸移动事件只执行一次移动；
	public GameMode getMode() {return mode;}

	public TetrisGame(final TetrisView view, final TetrisActivity activity,
			BaseCalculateCanvas calCanvas, GameImgs imgs, Typeface font, GameMode mode, 
			Scorer scorer, ManageAudios manageAudios) {
		this.view = view;
		this.activity = activity;
		drawCanvas = new DrawCanvas(calCanvas, imgs, font);
		this.calCanvas = calCanvas;
		// Must come after calCanvas and activity are assigned, since it reads the cell size and
		// the touch setting.
		this.resetSensitivity();
		this.imgs = imgs;
		this.mode = mode;
		this.scorer = scorer;
		this.autoFallUpdateLag = scorer.getSpeed();
		this.manageAudios = manageAudios;
		
		brickFactory = new BrickFactory(activity);
		
		brokenPieces = new ArrayList<BrokenPiece>();
		brokenPool = new BrokenPiecesPool(activity.getImages());
		movingTexts = new ArrayList<MovingText>();
		movingTextPaint = new Paint();
		movingTextPaint.setTypeface(activity.getFREESCPTFont());
		movingTextPaint.setColor(Color.RED);

		bricks = new Brick[numColumn][numRow];
	}
	public void setHandler(Handler handler){
		this.handler=handler;
	}
	public Brick[][] getBricks() {
		return bricks;
	}

	public Brick getCurrent() {
		return current;
	}

	public void setCalculateCanvas(BaseCalculateCanvas calCanvas) {
		this.calCanvas = calCanvas;
	}

	public BaseCalculateCanvas getCalculateCanvas() {
		return calCanvas;
	}

	public void setImgs(GameImgs imgs) {
		this.imgs = imgs;
	}

	public Brick getNextBrick() {
		return nextBrick;
	}

	@Override
	public void run() {
		// Ends once the activity no longer holds this game: a new game or onDestroy replaced it.
		while (activity.getGame() == this) {
			// Only PLAY and LEVEL_UP advance the game; LEVEL_UP must keep ticking so updatePhysics
			// can end the level-up pause.
			if (view != null && view.isSurfaceExist()
					&& (gameState == GameState.PLAY || gameState==GameState.LEVEL_UP)) {
				boolean gameOver = false;
				// In TIME mode the game ends once the countdown reaches zero, before any further
				// physics step.
				if (GameMode.TIME == this.getMode()&&gameTimeLeft <= 0)
					gameOver = true;
				if (!gameOver&&!updatePhysics()) 	gameOver = true;
				if (!gameOver) {
					long cur = SystemClock.uptimeMillis();
					// Trace: if 8 ms have passed since the last frame began, interval is 8 - 20 =
					// -12 and the thread sleeps 20 - 12 = 8 ms. On the first frame
					// lastStartDisplayTime is -1, so interval is large and positive and there is
					// no sleep.
					long interval = cur - lastStartDisplayTime - IDEAL_MSPF;
					if (interval < 0) {
						trySleep(IDEAL_MSPF + interval);
					}
					// The countdown drops in whole 1000 ms steps, measured from the last step
					// rather than from the game start.
					if (GameMode.TIME == this.getMode()
							&& cur - gameTimerLagStart >= 1000) {
						gameTimeLeft -= 1000;
						gameTimerLagStart = cur;
					}
					cleanupAnimations();
					
				} else {
					// Setting DEAD notifies the handler when the game was in PLAY. The board is
					// then cleared, and display draws nothing while DEAD.
					syncTask(setGameState, -1, false, GameState.DEAD);
					this.initGame();
				}

				display(null);
				lastStartDisplayTime = SystemClock.uptimeMillis();
			} else {
				// Polls every AUTO_UPDATE_LAG ms while paused, dead or without a surface.
				trySleep(AUTO_UPDATE_LAG);
			}
		}
	}
	private void cleanupAnimations() {
		// Drops pieces and texts whose animation has ended, so the lists display walks do not grow
		// without bound.
		for (Iterator<BrokenPiece> it = brokenPieces.iterator(); it.hasNext();) {
			BrokenPiece p = it.next();
			if (!p.isActive()) {
				try {
					it.remove();
				} catch (Exception e) {
				}
			}
		}
		for (Iterator<MovingText> it = movingTexts.iterator(); it.hasNext();) {
			MovingText p = it.next();
			if (!p.isActive()) {
				try {
					it.remove();
				} catch (Exception e) {
				}
			}
		}
	}
	public boolean updatePhysics() {	
		// A FALL with no current brick, for example after the board was cleared, restarts with a
		// fresh brick.
		if (brickState == BrickState.FALL && current == null) 
			brickState =  BrickState.CREATE;
		
		// When false, the step stamp is kept, so the fall delay and the level-up pause keep
		// counting from the last real step.
		boolean updateTime = true;
		// 这个是方块向下落动画 ；
		if (brickState == BrickState.FALL) {
			long curTime = SystemClock.uptimeMillis();
			if (curTime - prevAutoFallUpdateTime > autoFallUpdateLag && prevAutoFallUpdateTime > 0) {
				// broken=true makes a blocked move down release current, so the landed brick
				// becomes an ordinary board cell.
				boolean canMove = syncTask(moveCurrent, down, true, null);
				if (!canMove) {// 在移动了以后假如导致不可移动
					brickState = BrickState.REMOVE;
				}
			} else {
				updateTime = false;
			}
		} else if (brickState == BrickState.REMOVE) {
			// REMOVE and CRASHDOWN alternate one step per frame: a removal leads to settling,
			// settling runs until nothing moves, and then rows are checked again for chained sums.
			// A new brick is created only after a check that removes nothing.
			boolean hasRemoved = syncTask(checkAndRemove, -1, false, null);
				if (!hasRemoved) {
					// Level up reloads the fall speed from scorer and, where the scorer says so, turns
					// the board into broken pieces before the pause.
					if (levelUp) {
						manageAudios.startSP(ManageAudios.Music.LEVELUP);
						setGameState(GameState.LEVEL_UP);
						initForNewLevel();
					}
					brickState = BrickState.CREATE;
				} else {
					manageAudios.startSP(ManageAudios.Music.REMOVE);
					brickState = BrickState.CRASHDOWN; // 从下往上crash；
				}

		} else if (BrickState.CRASHDOWN == brickState) {
			boolean crashed = syncTask(crashDown, -1, false, null);
				if (crashed) {
					manageAudios.startSP(ManageAudios.Music.REMOVE);
				} else {
					brickState = BrickState.REMOVE;
				}

		} else if (BrickState.CREATE == brickState) {
			// In LEVEL_UP no brick is created until the pause below has passed.
			if (gameState == GameState.PLAY) {
				boolean canCreate = syncTask(createBrick, -1, false, null);
				if (!canCreate) {// 对于这个的处理是因为游戏结束；
					brickState = BrickState.NONE;
					return false;
				} else {
					brickState = BrickState.FALL;
				}
			} else if (gameState == GameState.LEVEL_UP) {
				// The stamp was taken on the tick that entered LEVEL_UP, so play resumes
				// LEVEL_UP_TIME ms after that.
				if (SystemClock.uptimeMillis() - prevAutoFallUpdateTime > LEVEL_UP_TIME){
					gameState = GameState.PLAY;
					levelUp = false;
				} else {
					updateTime = false;
				}
			}
		}
		if (updateTime) {
			prevAutoFallUpdateTime = SystemClock.uptimeMillis();
		}
		// Returns false only when a new brick cannot be placed, which run treats as game over.
		return true;
	}
	private void initForNewLevel() {
		this.autoFallUpdateLag = scorer.getSpeed();
		if (scorer.clearGameBoardAfterLevelUp())
			this.clearGameBoard(true);
	}
	public void display(Rect dirty) {
		// Nothing is drawn after game over or before the first startPlay.
		if (GameState.DEAD == gameState || view == null) {
			return;
		}
		
		SurfaceHolder surfaceHolder = view.getSurfaceHolder();
		if (surfaceHolder == null) {
			return;
		}
		Canvas canvas = surfaceHolder.lockCanvas(dirty);
		if (canvas == null) {
			return;
		}
		synchronized (surfaceHolder) { 
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			drawCanvas.drawBackground(canvas);
			drawCanvas.drawGrids(canvas);
			drawCanvas.drawBricks(bricks, canvas);
			drawCanvas.drawScore(scorer.getScore(), canvas);
			if (GameMode.TIME == this.getMode())
				drawCanvas.drawTimer(this.getLeftTimeString(), canvas);
			else{
				drawCanvas.drawLevel(scorer.getLevel(), canvas);
				drawCanvas.drawGoal(scorer.getGoal(), canvas);
			}
			drawCanvas.drawSum(scorer.getSum(), canvas);
			drawCanvas.drawNext(scorer.getSum(), this.getNextBrick(), canvas);
			drawCanvas.drawArrows(canvas);
			
			if (!brokenPieces.isEmpty()) {
				try {
					for (BrokenPiece p : brokenPieces) {
						if (!p.isActive())
							continue;
						p.draw(canvas, null);
					}
				} catch (Exception e) {
				}
			}
			if (!movingTexts.isEmpty()) {
				try {
					for (MovingText m : movingTexts) {
						if (!m.isActive())
							continue;
						// The text box is one cell wide per two characters, rounded down; "+30"
						// has length 3, giving 3/2 = 1 cell, with a height of one cell.
						int textLen = calCanvas.cellSize * (m.getText().length()/2);
						int textHeight = calCanvas.cellSize;
						Common.getTextSize(m.getText(), textLen, textHeight, movingTextPaint);
						m.draw(canvas, movingTextPaint);
					}
				} catch (Exception e) {
				}
			}
			// levelUp stays true through the LEVEL_UP pause, so the banner shows until play
			// resumes.
			if (levelUp) {
				String[] levelUpStr = scorer.getStringsForLevelUp();
				drawCanvas.drawTwoCenterLineLevelUp(levelUpStr[0], levelUpStr[1], canvas);
			}
			if (canvas != null)
				surfaceHolder.unlockCanvasAndPost(canvas);

		}

	}

	public void clearCanvas(){
		if (view == null) {
			return;
		}
		
		SurfaceHolder surfaceHolder = view.getSurfaceHolder();
		if (surfaceHolder == null) {
			return;
		}
		Canvas canvas = surfaceHolder.lockCanvas(null);
		if (canvas == null) {
			return;
		}
		synchronized (surfaceHolder) { 
			// Only the background is drawn, covering the grid and bricks.
			drawCanvas.drawBackground(canvas);
			if (canvas != null)
				surfaceHolder.unlockCanvasAndPost(canvas);

		}
	}
	/**
	 * Synchronized on this game, so a touch move and a loop step never change the board at the
	 * same time. The result is the task's success; setGameState and unknown codes report true.
	 */
	public synchronized boolean syncTask(int task, int option,
			boolean broken, GameState modeToSet) {
		boolean totDone = true; 
		if (moveCurrent == task) {
			totDone = moveCurrent(option, broken);
		} else if (checkAndRemove == task) {
			totDone = checkAndRemove();
		} else if (crashDown == task) {
			totDone = crashDown();
		} else if (setGameState == task) {
			setGameState(modeToSet);
		} else if (createBrick == task) {
			totDone = createBrick();
		}
		return totDone;
	}

	private boolean moveCurrent(int direction, boolean broken) {
		boolean moved = false;
		// Only the automatic or requested move down passes broken through; a sideways move that is
		// blocked leaves current in place.
		if (down == direction) {
			moved = moveCurrent(currentX, currentY + 1, broken);
		} else if (left == direction) {
			moved = moveCurrent(currentX - 1, currentY, false);
		} else if (right == direction) {
			moved = moveCurrent(currentX + 1, currentY, false);
		}
		return moved;
	}

	private boolean checkAndRemove() {
		boolean removed = false;
		List<int[]> removedList = new ArrayList<int[]>();
		// Each row is scanned from left to right, collecting the numbers of a run of occupied
		// cells; a run ends at an empty cell or at the last column.
		for (int i = 0; i < numRow; ++i) {
			List<Integer> cont = new ArrayList<Integer>();
			int firstNoNullIndex = -1;
			int k = 0;
			for (; k < numColumn; ++k) {
				if (bricks[k][i] != null) {
					if (firstNoNullIndex == -1)
						firstNoNullIndex = k;
					cont.add(bricks[k][i].number);
					// A brick in the last column does not continue, so the run that ends at the
					// edge is checked like any other.
					if (k != numColumn - 1)
						continue;
				}
				// 获取被去掉的砖块index;
				if (cont.size() >= 2){
					// Offsets are relative to the start of the run. Example with sum 5 and row [3,
					// _, 1, 4, 2, _]: the run {1, 4, 2} starts at column 2, the match is {1, 4} at
					// offset 0 with length 2, so columns 2 and 3 are queued. A length of 0 queues
					// nothing.
					int[] toRemove = getBricksCanBeRemoved(cont, scorer.getSum());
					for (int s=0; s < toRemove[1]; ++s)//toRemove[1]为整数的个数；
						removedList.add(new int[] { toRemove[0] + firstNoNullIndex +s, i });
					}
				cont.clear();
				firstNoNullIndex = -1;//重新清零，防止影响结果；
			}
		}
		// Animations are built before moveTo empties the cells, because addBrokenPieces reads each
		// brick's number. A true result from scorer.removeBricks sets levelUp, which takes effect
		// once a check removes nothing.
		if (!removedList.isEmpty()) {
			if (scorer.removeBricks(removedList.size()))
				levelUp = true;
			addBrokenPieces(removedList);
			addMovingText(removedList, scorer.getScoreForRemovingBricks(removedList.size()));
			removed = true;
			moveTo(removedList, null);
		}
		return removed;
	}
	private void addMovingText(List<int[]> removedList, int score) {
		// The text starts at the first removed cell and moves upward; with a cellSize of 100 the
		// vertical speed is -0.2. It is bounded by the top of the grid.
		float vy = (float) -0.002;
		int cellSize = calCanvas.cellSize;
		MovingText s = new MovingText("+"+Integer.toString(score));
		s.setVy(vy * cellSize);
		int y = calCanvas.gridsT + (removedList.get(0)[1]) * cellSize;
		int x = calCanvas.gridsL + removedList.get(0)[0] * cellSize;
		s.setY(y);
		s.setX(x);
		s.setMinY(calCanvas.gridsT);
		s.setActive(true);
		movingTexts.add(s);
	}


	private void addBrokenPieces(List<int[]> removedList) {
		int cellSize = calCanvas.cellSize;
		Random r = new Random();
		for (int[] removed : removedList) {
			int number = bricks[removed[0]][removed[1]].number;
			// Pieces come from the pool by brick number. They start at the cell's horizontal
			// center, 20% down from its top, and have random downward acceleration of (1.4 to
			// 2.4)·cellSize/200000 and horizontal speed within ±0.01·cellSize.
			BrokenPiece p = brokenPool.getBrokenPiece(number);
			p.setMaxX(calCanvas.gameR);
			p.setMaxY(calCanvas.gameB);
			p.setMinX(calCanvas.gameL);
			p.setMinY(calCanvas.gameT);
			p.setX((int) (calCanvas.gridsL + (removed[0] + 0.5) * cellSize));
			p.setY((int) (calCanvas.gridsT + (removed[1] + 0.2) * cellSize) );// 放在砖块的中上方；
			p.setVy(0);
			p.setAy((1.4f + r.nextFloat()) * cellSize / 200000f);
			p.setVx((float) 0.02 * cellSize * (0.5f - r.nextFloat()));
			p.setActive(true);
			brokenPieces.add(p);
		}
	}

	/**
	 * Tries the longest window first and, within a length, the leftmost start, so the largest
	 * matching group wins. It returns {start, length}, or {0, 0} if nothing matches.
	 */
	private int[] getBricksCanBeRemoved(List<Integer> cont, int sum) {
		// 返回的是一个长度为2的数组；是correspond部分的方块的first位置，和cont里面的长度；
		int sumCopied = 0;
		int length = 0;
		int left = 0;
		int n = cont.size();
		for (int len = n; len >= 2; --len) {
			for (int s = 0; s + len <= n; ++s) {
				sumCopied = 0;
				for (int i = s; i < s + len; ++i) {
					sumCopied += cont.get(i);
				}
				if (sumCopied == sum) { // 直接就break
					length = len;
					left = s;
					break;
				}
			}
			if (sumCopied == sum)
				break;
		}
		return new int[] { left, length };
	}

	private boolean crashDown() {
		boolean crashed = false;
		List<int[]> ol = new ArrayList<int[]>();
		List<int[]> nl = new ArrayList<int[]>();
		// Scans upward from the second-to-last row, moves every brick in the lowest row that has
		// empty space beneath it down by one, and stops there. Bricks higher up wait for later
		// calls, which gives the one-row-per-frame settling.
		for (int i = numRow - 2; i >= 0; --i) {
			for (int j = 0; j < numColumn; ++j) {
				if (bricks[j][i] != null && bricks[j][i + 1] == null) {
					ol.add(new int[] { j, i });
					nl.add(new int[] { j, i + 1 });
					crashed = true;
				}
			}
			if (crashed)
				break;
		}
		moveTo(ol, nl);
		return crashed;
	}

	public void setBrickState(BrickState brickState) {
		this.brickState = brickState;
	}

	public GameState getGameState() {
		return gameState;
	}

	public void startPlay() {
		// Clears the board, enters PLAY, starts a 3-minute timer in TIME mode, and asks for a
		// first brick. The thread is started only if it is not running.
		initGame();
		this.syncTask(setGameState, -1, false, GameState.PLAY);
		if (GameMode.TIME == this.getMode())
			initGameTimer(3 * 60 * 1000);
		this.setBrickState(BrickState.CREATE);
		if (!this.isAlive())// 启动线程；
			this.start();
	}
	public void quitPlay(){
		// run stops advancing; the handler is told only if the game was in PLAY.
		this.syncTask(setGameState, -1, false, GameState.DEAD);
	}
	private void resetSensitivity() {
		int sensitivity = activity.getSettings().getTouchSensitivity();
		resetSensitivity(sensitivity, Settings.MAX_SENSITIVITY_NUM);

	}

	public void resetSensitivity(int sensitivity, int maxSensitivityNum) {
		// Drag distance in pixels needed for one touch move. With cellSize 90 and sensitivity 3,
		// the distance is 90·2/3 = 60, so a higher setting needs a shorter drag.
		touchDistNeededToMove = calCanvas.cellSize * NUM_BOXES_LEN_FOR_LEAST_SENSITIVITY / sensitivity;
	}

	private void initGameTimer(long max) {
		gameTimeLimit = max;
		gameTimeLeft = gameTimeLimit;
		gameStartTime = SystemClock.uptimeMillis();
		gameTimerLagStart = gameStartTime;
	}

	public void exit() {
		this.activity.finish();
	}
	public BrickState getBrickState(){
		return brickState;
	}
	/**
	 * Returns 0 for the left arrow, 1 for down, 2 for right and -1 for a miss, and marks the hit
	 * arrow as pressed.
	 */
	public int tryClickDown(Point touchPoint) {
		if (calCanvas.rectLArrow.contains(touchPoint.x,
				touchPoint.y)) {
			imgs.lArrow.setButtonState(MyButtonBase.ButtonState.DOWN);
			return 0;
		} else if (calCanvas.rectDArrow.contains(touchPoint.x,
				touchPoint.y)) {
			imgs.dArrow
					.setButtonState(MyButtonBase.ButtonState.DOWN);
			return 1;
		} else if (calCanvas.rectRArrow.contains(
				touchPoint.x, touchPoint.y)) {
			imgs.rArrow
					.setButtonState(MyButtonBase.ButtonState.DOWN);
			return 2;
		}
		return -1;
	}

	public boolean doTouch(MotionEvent event, Point startTouchPoint,
			Point curTouchPoint, Point point) {
		boolean eventConsumed = false;
		// Input is accepted only while a brick is falling in PLAY.
		if (gameState == GameState.PLAY
				&& this.getBrickState() == BrickState.FALL) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				int button = tryClickDown(point);
				if (button == 0) {
					syncTask(moveCurrent, TetrisGame.left, false, null);
					eventConsumed = true;
				} else if (1 == button) {
					syncTask(moveCurrent, TetrisGame.down, false, null);
					eventConsumed = true;
				} else if (2 == button) {
					syncTask(moveCurrent, TetrisGame.right, false, null);
					eventConsumed = true;
				}
			} else if (action == MotionEvent.ACTION_MOVE) {
				// A drag counts only when it passes the threshold along the dominant axis. With a
				// threshold of 60, moveX 70 and moveY 20 give right, while moveX 70 and moveY 80
				// give nothing, since upward drags have no action.
				int moveX = point.x - curTouchPoint.x;
				int moveY = point.y - curTouchPoint.y;

				int option = -100;

				if (moveX > touchDistNeededToMove && moveX > Math.abs(moveY))
					option = TetrisGame.right;
				else if (moveX < -touchDistNeededToMove && (-moveX > Math.abs(moveY)))
					option = TetrisGame.left;
				else if (moveY > touchDistNeededToMove && moveY > 0 
						&& moveY > Math.abs(moveX))
					option = TetrisGame.down;
				if (option >= 0) {// 假如没有过限就不移动；
					if (enableTouchMove)
						syncTask(moveCurrent, option, false, null);
					// The flag flips on each qualifying move event, so only every second one
					// actually moves the brick.
					enableTouchMove = !enableTouchMove;
					eventConsumed = true;
				}
			}
		}
		return eventConsumed;
	}

	private boolean createBrick() {
		// The new brick goes to row 0 of column initX. If that cell is occupied the placement
		// fails, which ends the game.
		int[] xy = new int[2];
		xy[0] = initX;
		List<int[]> to = new ArrayList<int[]>();
		to.add(xy);
		return moveTo(null, to);
	}

	private void setGameState(GameState modeToSet) {
		// The handler receives DEAD's ordinal only on the PLAY to DEAD transition, so setHandler
		// must be called before play starts.
		if (GameState.PLAY == gameState && modeToSet==GameState.DEAD)
			handler.sendEmptyMessage(modeToSet.ordinal());
		this.gameState = modeToSet;
	}

	private void initGame() {
		this.clearGameBoard(false);
	}
	private void clearGameBoard(boolean addToBrokenPieces) {
		// On level up every remaining brick becomes a broken-piece animation before the cells are
		// emptied.
		if (addToBrokenPieces){
			List<int[]> brokens = new ArrayList<int[]>();
			for (int i = 0; i < numColumn; i++) {
				for (int j = 0; j < numRow; j++) {
					if (bricks[i][j] != null) {
						brokens.add(new int[]{i,j});
						
					}
				}
			}
			this.addBrokenPieces(brokens);
		}
		for (int i = 0; i < numColumn; i++) {
			for (int j = 0; j < numRow; j++) {
				bricks[i][j] = null;
			}
		}
		current = null;
		// -1 coordinates keep moveTo from matching a real cell as current.
		currentX = -1;
		currentY = -1;
	}

	private boolean moveCurrent(int x, int y, boolean broken) {
		boolean moved;
		if (current == null)
			return false;
		else {
			moved = moveTo(currentX, currentY, x, y);
			if (!moved && broken) {
				// 清空current组件；
				current = null;
				currentX = -1;
				currentY = -1;
			}
			return moved;
		}
	}

	private boolean moveTo(int cX, int cY, int dX, int dY) {
		int[] o = { cX, cY };
		List<int[]> ol = new ArrayList<int[]>();
		ol.add(o);
		int[] n = { dX, dY };
		List<int[]> nl = new ArrayList<int[]>();
		nl.add(n);
		return moveTo(ol, nl);
	}

	private boolean canMoveTo(int dX, int dY) {
		// bricks.length is the column count and bricks[0].length the row count, so the bounds
		// check follows the [column][row] layout.
		if (dX < 0 || dX >= bricks.length || dY < 0 || dY >= bricks[0].length
				|| bricks[dX][dY] != null) {
			return false;
		}
		return true;
	}

	private boolean moveTo(List<int[]> oldPos, List<int[]> newPos) {
		// oldPos为null时放置新块，newPos为null时移除块；
		boolean succeed = true;
		// Pairs are matched by index, and a blocked pair does not stop the others. Each moved
		// brick plays the move sound, and current follows its brick when moved.
		if (oldPos != null && newPos != null) {
			for (int i = 0; i < oldPos.size(); ++i) {
				int cX = oldPos.get(i)[0];
				int cY = oldPos.get(i)[1];
				int dX = newPos.get(i)[0];
				int dY = newPos.get(i)[1];
				if (!canMoveTo(dX, dY)) {
					succeed = false;
				} else {
					bricks[dX][dY] = bricks[cX][cY];
					bricks[cX][cY] = null;
					manageAudios.startSP(ManageAudios.Music.MOVE);
					if (currentX == cX && currentY == cY) {// 假如current也动了；
						setCurrent(dX, dY);
					}
				}
			}
		} else if (oldPos == null) {
			// nextBrick is generated lazily on the first placement. After each placement a fresh
			// preview is drawn from the factory, and the placed brick becomes current.
			if (nextBrick == null)
				nextBrick = brickFactory.generateNextBrick();
			int cX = newPos.get(0)[0];
			int cY = newPos.get(0)[1];
			if (bricks[cX][cY] != null) {
				succeed = false;
			} else {
				bricks[cX][cY] = nextBrick;
				nextBrick = brickFactory.generateNextBrick();
				setCurrent(cX, cY);
			}
			
		} else if (newPos == null) {
			// With no target list the listed cells are simply emptied, as used for removal.
			for (int[] coor : oldPos) {
				bricks[coor[0]][coor[1]] = null;
			}
		}
		return succeed;
	}

	private void setCurrent(int dX, int dY) {
		current = bricks[dX][dY];
		currentX = dX;
		currentY = dY;
	}

	private String getLeftTimeString() {
		String timeStr = "";
		// Example: 125000 ms gives 125 s, which is 2 min 5 s, shown as " 2:05" with a leading
		// space and a zero-padded second.
		if (gameTimeLeft <= 0) {
			timeStr = " 0:00";
		} else {
			int allSec = (int) (gameTimeLeft / 1000);
			int min = allSec / 60;
			int sec = allSec % 60;
			timeStr = sec < 10 ? " " + min + ":0" + sec : " " + min + ":"
					+ sec;
		}
		return timeStr;
	}
	private void trySleep(long timeInMilus) {
		try {
			// An interrupt is printed and ignored, so the loop keeps running.
			Thread.sleep(timeInMilus);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
