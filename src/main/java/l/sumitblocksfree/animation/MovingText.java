/*
 * Sprite that draws a fixed string at its current position while active, updating that position
 * before each draw.
 */
package l.sumitblocksfree.animation;

import android.graphics.Canvas;
import android.graphics.Paint;

public class MovingText extends CanvasMovingObject {

	private String text;
	public MovingText(String text) {
		this.text = text;
	}
	@Override
	public void draw(Canvas canvas, Paint paint) {
		if (isActive()) {
			super.update();
			canvas.drawText(text, x, y, paint);
		}
	}

	public String getText() {
		return text;
	}
}
