/*
 * Moving sprite that cycles through an array of bitmap frames, drawn centred on its position. It
 * moves at most one frame per 100 ms, forward or backward depending on cwRotation, and it draws
 * nothing while inactive.
 */
package l.sumitblocksfree.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

public class BrokenPiece extends CanvasMovingObject {

	private static final long AUTO_ROTATE_TIME = 100;
	private final Bitmap[] pieceMaps;
	/**
	 * Starting at -1 makes the first draw's time check pass, so frame 0 is shown once and the
	 * index advances right away.
	 */
	private long lastRotateTime = -1;
	private boolean cwRotation;// true-> 顺时针; false->逆时针
	private int curIndex = 0;

	public BrokenPiece(Bitmap[] pieceMaps) {
		this.pieceMaps = pieceMaps;
	}

	@Override
	public void draw(Canvas c, Paint paint) {
		if (isActive()) {
			update();
			Bitmap bc = pieceMaps[curIndex];
			c.drawBitmap(bc, x - bc.getWidth() / 2, y - bc.getHeight() / 2, paint);
			long now = SystemClock.uptimeMillis();
			// The frame rate depends on elapsed time, not on draw calls. When draws come further
			// apart than 100 ms, each call still advances only one frame.
			if (now - lastRotateTime >= AUTO_ROTATE_TIME) {
				lastRotateTime = now;
				if (cwRotation) {
					curIndex++;
					if (curIndex > pieceMaps.length - 1) curIndex = 0;
				} else {
					curIndex--;
					if (curIndex < 0) curIndex = pieceMaps.length - 1;
				}
			}
		}
	}

	public void setCwRotation(boolean cwRotation) {
		this.cwRotation = cwRotation;
	}
}
