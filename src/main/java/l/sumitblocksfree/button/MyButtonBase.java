/*
 * Abstract button that holds its hit rectangle and a press state. draw picks one of three subclass
 * drawing methods by that state. New buttons start in NORMAL. Any state other than HIGHLIGHT or
 * DOWN, including null, draws as normal.
 */
package l.sumitblocksfree.button;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class MyButtonBase {
	/**
	 * Public and mutable, so layout code may replace or change the bounds after construction.
	 */
	public Rect rect;
	protected ButtonState state;

	public MyButtonBase(Rect rect) {
		this.rect = rect;
		state = ButtonState.NORMAL;
	}

	public void draw(Canvas canvas, Paint rectPaint, Paint textPaint) {
		if (ButtonState.HIGHLIGHT == state) {
			drawHighLight(canvas, rectPaint, textPaint);
		} else if (ButtonState.DOWN == state) {
			drawClickedDown(canvas, rectPaint, textPaint);
		} else {
			drawNormal(canvas, rectPaint, textPaint);
		}
	}

	public void setButtonState(ButtonState buttonState) {
		this.state = buttonState;
	}

	public ButtonState getButtonState() {
		return state;
	}

	public abstract void drawHighLight(Canvas canvas, Paint rectPaint, Paint textPaint);

	public abstract void drawClickedDown(Canvas canvas, Paint rectPaint, Paint textPaint);

	public abstract void drawNormal(Canvas canvas, Paint rectPaint, Paint textPaint);

	public static enum ButtonState {
		NORMAL, DOWN, HIGHLIGHT;
	}
}
