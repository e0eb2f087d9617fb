package l.sumitblocksfree.animation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

/**
 * Object that moves over the canvas: velocities in pixels per ms, acceleration in pixels per ms
 * squared. It turns inactive once it leaves its bounds; a bound never set stops nothing.
 */
public abstract class CanvasMovingObject {
	protected float x, y;
	private float vx, vy, ay;
	private float minX = Float.NEGATIVE_INFINITY, maxX = Float.POSITIVE_INFINITY;
	private float minY = Float.NEGATIVE_INFINITY, maxY = Float.POSITIVE_INFINITY;
	private boolean active;
	/**
	 * -1 means not updated since it was made active, so the first update only starts the timing.
	 */
	private long lastUpdateTime = -1;

	public abstract void draw(Canvas canvas, Paint paint);

	public void update() {
		long now = SystemClock.uptimeMillis();
		if (lastUpdateTime >= 0) {
			long dt = now - lastUpdateTime;
			x += vx * dt;
			y += vy * dt;
			vy += ay * dt;
			if (x < minX || x > maxX || y < minY || y > maxY) active = false;
		}
		lastUpdateTime = now;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
		lastUpdateTime = -1;
	}

	public void setX(float x) { this.x = x; }
	public void setY(float y) { this.y = y; }
	public void setVx(float vx) { this.vx = vx; }
	public void setVy(float vy) { this.vy = vy; }
	public void setAy(float ay) { this.ay = ay; }
	public void setMinX(int minX) { this.minX = minX; }
	public void setMaxX(int maxX) { this.maxX = maxX; }
	public void setMinY(int minY) { this.minY = minY; }
	public void setMaxY(int maxY) { this.maxY = maxY; }
}
