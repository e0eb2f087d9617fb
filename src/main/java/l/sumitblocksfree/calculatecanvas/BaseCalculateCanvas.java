/*
 * Holds the screen layout geometry in pixels: game bounds, block grid, panel rectangles and
 * main-menu button height. The constructor calls calculate, and subclasses override it to fill in
 * the grid and panel fields, chaining to this version for the menu height.
 */
package l.sumitblocksfree.calculatecanvas;

import android.graphics.Rect;

public abstract class BaseCalculateCanvas {

	public int width;
	public int height;

	public int gridsL;// 方块网格
	public int gridsR;
	public int gridsT;
	public int gridsB;
	public int cellSize;
	public int gameL;// 游戏的左右上下边界
	public int gameR;
	public int gameT;
	public int gameB;
	public Rect rect1, rect2, rect3;// 游戏界面的3个部分
	public Rect rectScore, rectLevel, rectNext, rectGoal, rectTimer, rectSum;
	public Rect rectLArrow, rectRArrow, rectDArrow;
	public Rect rectNextBrick;

	public static int numMainMenuButtons = 7;
	/**** MainMenu ****/
	// the height of main menu buttons
	public int heightMainMenuButton;

	public BaseCalculateCanvas(int width, int height) {
		this.width = width;
		this.height = height;
		// An override runs here, before the subclass constructor body, so it may rely only on
		// width, height and constant or static fields.
		calculate();
	}

	protected void calculate() {
		// The seven main-menu buttons share two thirds of the height. With a height of 1200, h is
		// 800 and each button is 114 pixels tall.
		int h = height * 2 / 3;
		heightMainMenuButton = h / numMainMenuButtons;
	}

	/**
	 * Returns left, top, right, bottom for column x and row y, shifted one pixel in. With gridsL
	 * 20, gridsT 100, cellSize 40 and cell (2,3), the result is 101, 221, 141, 261.
	 */
	public int[] getGridRect(int x, int y) {
		int l = gridsL + cellSize * x + 1;
		int t = gridsT + cellSize * y + 1;
		int r = l + cellSize;
		int b = t + cellSize;
		return new int[] { l, t, r, b };
	}
}
