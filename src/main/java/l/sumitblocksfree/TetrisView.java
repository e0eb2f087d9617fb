/*
 * Surface-backed game view that passes player input to a TetrisGame and tracks whether its drawing
 * surface can be used. Key presses act only while the game is in PLAY and the current brick is
 * falling, and each becomes a move request through syncTask. Touches during PLAY go to the game's
 * doTouch along with the gesture's first point and its last accepted point. setTetrisGame must be
 * called before input has any effect, and destroying the surface interrupts a game that is still
 * alive.
 */
package l.sumitblocksfree;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class TetrisView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Set by the three surface callbacks and read through isSurfaceExist.
	 */
	private boolean surfaceExist = false;
	private SurfaceHolder mSurfaceHolder;
	private TetrisGame tetrisGame;
	private Point firstTouchPoint;
	private Point preTouchPoint;

	public TetrisView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		// Focus is needed for the view to receive key events at all.
		setFocusable(true);
	}

	public SurfaceHolder getSurfaceHolder() {
		return mSurfaceHolder;
	}

	public void setTetrisGame(TetrisGame tetrisGame) {
		this.tetrisGame = tetrisGame;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// A NullPointerException, for example before setTetrisGame has been called, is swallowed,
		// and the key is reported as not handled.
		try {
			TetrisGame.GameState gs = tetrisGame.getGameState();
			if (gs == TetrisGame.GameState.PLAY)
				return doKeyDownInPlay(keyCode);
		} catch (NullPointerException e) {
		}
		return false;
	}

	/**
	 * Left and right return true, so the key is consumed. Down queues the same kind of move but
	 * falls through to false, so the key is still reported as unhandled.
	 */
	public boolean doKeyDownInPlay(int keyCode) {
		if (tetrisGame.getBrickState() == TetrisGame.BrickState.FALL) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				tetrisGame.syncTask(TetrisGame.moveCurrent, TetrisGame.left, false, null);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				tetrisGame.syncTask(TetrisGame.moveCurrent, TetrisGame.right, false, null);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				tetrisGame.syncTask(TetrisGame.moveCurrent, TetrisGame.down, false, null);
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		// Returning false outside PLAY means Android stops delivering the rest of that gesture to
		// this view.
		if (null != tetrisGame && tetrisGame.getGameState() == TetrisGame.GameState.PLAY) {
			ret = true;
			int action = event.getAction();
			int x = (int) event.getX();
			int y = (int) event.getY();
			Point point = new Point(x, y);
			// A cancelled gesture drops both stored points, so nothing from it carries into the
			// next one.
			if (action == MotionEvent.ACTION_CANCEL) {
				firstTouchPoint = null;
				preTouchPoint = null;
			} else {
				// Seeding both points with the down position means the first doTouch call sees
				// zero movement.
				if (action == MotionEvent.ACTION_DOWN) {
					firstTouchPoint = point;
					preTouchPoint = point;
				}
				// The previous point advances only when the game accepts the step, so small moves
				// add up against the last accepted point. For example, down at x=100, a rejected
				// move to 110, then a move to 125 is measured from 100.
				if (doTouch(event, firstTouchPoint, preTouchPoint, point)) preTouchPoint = point;
			}
		}
		return ret;
	}

	public boolean doTouch(MotionEvent event, Point firstPoint, Point preTouchPoint, Point point) {
		return tetrisGame.doTouch(event, firstPoint, preTouchPoint, point);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// A zero-size change counts as no usable surface.
		if (width > 0 && height > 0) {
			surfaceExist = true;
		} else {
			surfaceExist = false;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceExist = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceExist = false;
		if (tetrisGame != null && tetrisGame.isAlive()) {
			tetrisGame.interrupt();
		}
	}

	public boolean isSurfaceExist() {
		return surfaceExist;
	}
}
