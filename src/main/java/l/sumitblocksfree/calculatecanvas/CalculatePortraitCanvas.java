/*
 * Portrait layout. A game area with a height-to-width ratio of 1.8 is fitted and centred on
 * screen. A square grid region spans its width and is snapped to whole cells. The space above
 * holds score, level, goal, next and timer boxes, and the space below holds a sum box and three
 * arrow buttons.
 */
package l.sumitblocksfree.calculatecanvas;

import android.graphics.Rect;

import l.sumitblocksfree.TetrisActivity;

public class CalculatePortraitCanvas extends BaseCalculateCanvas {

	private static float ratioHW = 1.8f;
	private final int ratioTop = 5;
	private final int ratioBottom = 3;

	public CalculatePortraitCanvas(int width, int height) {
		super(width, height);
	}

	@Override
	protected void calculate() {
		super.calculate();
		int gw, gh;
		// For a 720x1280 screen, the ratio is 1.78, which is at most 1.8, so gh is 1280, gw is 711
		// and gameL is 4.
		float ratio = (float) height / width;
		if (ratio <= ratioHW) {
			gh = height;
			gw = (int) (gh / ratioHW);
		} else {
			gw = width;
			gh = (int) (gw * ratioHW);
		}
		gameL = (width - gw) / 2;
		gameR = gameL + gw;
		gameT = (height - gh) / 2;
		gameB = gameT + gh;

		int w = gw;
		int h = w;
		// The height left over outside the square is split 5:3 above and below it. With gh 1280
		// and h 711, the 569 spare pixels put gridsT at 355.
		gridsT = gameT + (gh - h) * ratioTop / (ratioTop + ratioBottom);
		gridsB = gridsT + h;
		gridsL = gameL;
		gridsR = gridsL + w;
		// 设置方块大小
		cellSize = (gridsB - gridsT) / TetrisActivity.numRows;
		// Snapping to whole cells can leave the grid narrower and shorter than the square, so
		// gridsR comes from the column count.
		gridsB = gridsT + cellSize * TetrisActivity.numRows;
		gridsR = gridsL + cellSize * TetrisActivity.numColumns;

		/** 游戏界面第一部分 **/
		rect1 = new Rect(gameL, gameT, gameR, gridsT);
		/** 游戏界面第二部分 **/
		rect2 = new Rect(gameL, gridsT, gameR, gridsB);

		int h1 = rect1.bottom - rect1.top;
		// Each row is 5/19 of the top panel's height and each padding is a fifth of a row, so
		// three padded rows use about 18/19 of it. With h1 355, the row is 93 and the padding 18,
		// which ends y5 333 pixels below the top.
		int h_score = h1 * 5 / 19;
		int padding1 = h_score / 5;
		int height1_score = h_score;
		int height1_level = h_score;
		int height1_goal = h_score;

		int y0 = rect1.top + padding1;
		int y1 = y0 + height1_score;
		int y2 = y1 + padding1;
		int y3 = y2 + height1_level;
		int y4 = y3 + padding1;
		int y5 = y4 + height1_goal;
		int x0 = gridsL;
		int x1 = x0 + (gridsR - gridsL) / 2;
		int x2 = x1 + padding1;
		int x3 = gridsR;
		// (rectScore、rectLevel）与 rectNext 的分隔线
		int xr = x2;
		rectScore = new Rect(x0, y0, x3, y1);
		rectLevel = new Rect(x0, y2, x1, y3 );
		rectGoal = new Rect(x0, y4, x1, y5);
		rectNext = new Rect(xr, y2, x3, y5);
		// The timer spans the same area as level and goal together.
		rectTimer = new Rect(x0, y2, x1, y5);

		// legend for rect Next
		float r = 0.75f;
		// The next-brick square sits in the right half of the next box. Its side is 75% of that
		// half's width unless that is more than 75% of the box height, in which case the height
		// decides the side and the square is centred horizontally.
		int xn = (x2 + x3) / 2;
		int wn = (int)((x3 - xn) * r);
		if (wn <= (y5 - y2) * r) {
			int y = y2 + (y5 - y2 - wn) / 2;
			rectNextBrick = new Rect(xn, y, xn + wn, y + wn);
		} else {
			int hn = (int)((y5 - y2) * r);
			int x = xn + (x3 - xn - hn) / 2;
			int y = y2 + (y5 - y2 - hn) / 2;
			rectNextBrick = new Rect(x, y, x + hn, y + hn);
		}

		/** 游戏界面第三部分 **/
		rect3 = new Rect(gameL, gridsB, gameR, gameB);

		y0 = rect2.bottom + padding1;
		y1 = rect3.bottom - padding1;
		x0 = gridsL;
		// This equals gridsL plus about 3/8 of the grid width, apart from integer rounding.
		x1 = gridsL * 5 / 8 + gridsR * 3 / 8;
		rectSum = new Rect(x0, y0, x1, y1);

		x0 = (gridsL + gridsR) / 2 + 1;
		// The arrow cell is half the bottom panel's inner height. It is capped at a sixth of the
		// grid width so that three cells starting at the midline fit. A 711-wide grid with 300
		// inner height gets cells of 118.
		int wa = (y1 - y0) / 2;
		if (gridsR - gridsL < (y1 - y0) * 3) {
			wa = (gridsR - gridsL) / 6;
		}
		x0 = (gridsL + gridsR) / 2 + 1;
		x1 = x0 + wa;
		x2 = x1 + wa;
		x3 = x2 + wa;
		// y0 is one cell above the inner bottom and y1 is two cells above it. Left and right sit
		// in the upper row, with down below and between them.
		y0 = y1 - wa;
		y1 = y0 - wa;
		rectLArrow = new Rect(x0, y1, x1, y0);// left
		rectRArrow = new Rect(x2, y1, x3, y0);// right
		rectDArrow = new Rect(x1, y0, x2, y0 + wa);// down
	}
}
