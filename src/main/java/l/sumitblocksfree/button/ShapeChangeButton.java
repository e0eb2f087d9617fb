/*
 * Button that draws one bitmap scaled into one of two rectangles, the pressed one while the state
 * is DOWN and the normal one otherwise. Highlight looks the same as normal. Drawing the pressed
 * look resets the state to NORMAL, so a press shows for exactly one draw call.
 */
package l.sumitblocksfree.button;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ShapeChangeButton extends MyButtonBase {
	private final Rect normalRect;
	private final Rect clickedDownRect;
	private final Bitmap img;
	
	public ShapeChangeButton(Rect normalRect, Rect clickedDownRect, Bitmap img) {
		// The base class's hit rect is the normal rectangle, not the pressed one.
		super(normalRect);
		this.normalRect = normalRect;
		this.clickedDownRect = clickedDownRect;
		this.img = img;
	}

	@Override
	public void drawClickedDown(Canvas c, Paint rectPaint, Paint textPaint) {
		// The null source rect scales the whole bitmap into the target rectangle.
		c.drawBitmap(img, null, clickedDownRect, rectPaint);
		this.state = ButtonState.NORMAL;
	}

	@Override
	public void drawHighLight(Canvas c, Paint rectPaint, Paint textPaint) {
		drawNormal(c, rectPaint, textPaint);
	}

	@Override
	public void drawNormal(Canvas c, Paint rectPaint, Paint textPaint) {
		c.drawBitmap(img, null, normalRect, rectPaint);
	}
}
