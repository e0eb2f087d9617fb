/*
 * Draws the game screen and its info panels onto a Canvas, using layout rectangles and grid
 * coordinates from `cal` and pre-scaled bitmaps from `imgs`. Most panel methods blit the panel
 * bitmap at its rectangle's top-left corner, then write the label text into that same rectangle
 * through `Common.drawTextInRect`. All text shares one `textPaint`. `drawNext` and
 * `drawTwoCenterLineLevelUp` recolor it temporarily and set it back to `txtColor` before
 * returning, so every caller can expect white text.
 */
package l.sumitblocksfree;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;

import l.sumitblocksfree.calculatecanvas.BaseCalculateCanvas;

public class DrawCanvas
{
	
	private Paint textPaint;
	private Paint redTextPaint;
	
	private final int txtColor = Color.WHITE;
	private final int levelUpColor = Color.RED;
	private final BaseCalculateCanvas cal;
	private final GameImgs imgs;
	
	public DrawCanvas(BaseCalculateCanvas cal, GameImgs imgs, Typeface font)
	{
		this.cal = cal;
		this.imgs = imgs;
		textPaint = new Paint();
		textPaint.setTypeface(font);
		textPaint.setColor(txtColor);
		redTextPaint = new Paint();
		redTextPaint.setTypeface(font);
		redTextPaint.setColor(levelUpColor);
	}
	
	public void drawScore(int score, Canvas canvas)
	{
		Rect rectScore = cal.rectScore;
		canvas.drawBitmap(imgs.imgScore, rectScore.left, rectScore.top, null);
		String scoreT;
		// Scores below one billion are zero-padded to nine digits, e.g. 42 becomes "000000042".
		// Larger values are printed unpadded, so the text grows wider.
		if (score < 1000000000)
			scoreT = String.format("%09d", score);
		else
			scoreT = Integer.toString(score);
		Common.drawTextInRect(canvas, " Score: " + scoreT,
				textPaint, rectScore, Align.LEFT, false);
	}
	
	public void drawLevel(int level,Canvas canvas)
	{
		Rect rectLevel = cal.rectLevel;
		canvas.drawBitmap(imgs.imgLevel, rectLevel.left, rectLevel.top, null);
		Common.drawTextInRect(canvas, " Level: " + Integer.toString(level),
				textPaint, rectLevel, Align.LEFT, true);
	}
	
	public void drawGoal(int goal,Canvas canvas)
	{
		Rect rectGoal = cal.rectGoal;
		canvas.drawBitmap(imgs.imgGoal, rectGoal.left, rectGoal.top, null);
		Common.drawTextInRect(canvas, " Goal: " + Integer.toString(goal),
				textPaint, rectGoal, Align.LEFT, true);
	}
	
	public void drawNext(int goal, Brick nextBrick, Canvas canvas)
	{
		Rect txtRec = cal.rectNext;
		canvas.drawBitmap(imgs.imgNext, txtRec.left, txtRec.top, null);
		// The label is dark gray only while it is drawn. Its rectangle is cut off at the left edge
		// of `rectNextBrick`, so the text stays clear of the brick preview drawn next to it.
		textPaint.setColor(Color.DKGRAY);
		Common.drawTextInRect(canvas, " Next:", textPaint,
				new Rect(txtRec.left, txtRec.top, cal.rectNextBrick.left,
						txtRec.bottom), Align.LEFT, false);
		textPaint.setColor(txtColor);
		// A null `nextBrick` leaves only the panel and its label.
		if (nextBrick != null)
			nextBrick.display(canvas, cal.rectNextBrick);
	}
	
	public void drawSum(int sum, Canvas canvas)
	{
		Rect rect = cal.rectSum;
		canvas.drawBitmap(imgs.imgSum, rect.left, rect.top, null);
		Common.drawTextInRect(canvas, Integer.toString(sum), textPaint,
				rect, Align.CENTER, false);
	}
	
	public void drawTimer(String timeText, Canvas canvas)
	{
		Common.drawTextInRect(canvas, timeText, textPaint, cal.rectTimer, Align.CENTER, false);
	}
	
	public void drawTwoCenterLineLevelUp(String line1, String line2, Canvas canvas)
	{
		// Both lines are centred in the playfield, inset by an eighth of its width on each side.
		// Example: gameH 800 and gameW 480 give marginH 400, hBase 100 and marginW 60. Line1 then
		// fills y from gameT+300 to gameT+400, line2 fills gameT+400 to gameT+500, and both run
		// from gameL+60 to gameR-60.
		int gameH = cal.gameB - cal.gameT, gameW = cal.gameR - cal.gameL;
		int marginH = gameH / 2;
		int hBase = marginH / 4;
		int marginW = gameW / 8;
		textPaint.setColor(levelUpColor);
		Common.drawTextInRect(canvas, line1, textPaint, new Rect(cal.gameL + marginW,
				cal.gameT + marginH - hBase, cal.gameR - marginW,
				cal.gameT + marginH), Align.CENTER, false);
		Common.drawTextInRect(canvas, line2, textPaint, new Rect(cal.gameL + marginW,
				cal.gameT + marginH, cal.gameR - marginW,
				cal.gameT + marginH + hBase), Align.CENTER, true);
		textPaint.setColor(txtColor);
	}
	
	public void drawArrows(Canvas canvas)
	{
		// A fresh default Paint is built on every call and handed to each arrow button.
		Paint paint = new Paint();
		imgs.lArrow.draw(canvas, paint, null);
		imgs.dArrow.draw(canvas, paint, null);
		imgs.rArrow.draw(canvas, paint, null);
	}
	
	public void drawGrids(Canvas canvas)
	{
		canvas.drawBitmap(imgs.imgGrids, cal.gridsL, cal.gridsT, null);
	}
	
	public void drawBackground(Canvas canvas)
	{
		canvas.drawBitmap(imgs.imgBG, 0, 0, null);
	}
	
	public void drawBricks(Brick[][] bricks, Canvas canvas)
	{
		// The grid is indexed [i][j], and `cal.getGridRect` turns each index pair into the four
		// ints passed to `display`. The inner bound comes from `bricks[0]`, so every row must be
		// as long as the first. Empty cells (null) are skipped.
		for (int i = 0; i < bricks.length; ++i)
		{
			for (int j = 0; j < bricks[0].length; ++j)
			{
				Brick brick = bricks[i][j];
				if (brick != null)
				{
					int[] rect = cal.getGridRect(i, j);
					// An exception from one brick is swallowed, so the remaining bricks are still
					// drawn.
					try{brick.display(canvas, rect[0], rect[1], rect[2], rect[3]);}
					catch(Exception e){}
				}
			}
		}		
	}

}
