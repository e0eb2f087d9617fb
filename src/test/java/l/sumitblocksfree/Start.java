package l.sumitblocksfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import l.sumitblocksfree.scorer.Scorer;

/**
 * Starts the game with Robolectric as its host and plays the steps given in -Dsteps, separated by
 * commas: a view's id name taps it; "tap x y" and "swipe x y x y ..." touch the board; "key NAME"
 * presses KEYCODE_NAME; "type text" fills the name box; "pick id n" picks a spinner's item n;
 * "button text" presses the showing dialog's button; "wait ms" lets game time pass. Then it writes
 * target/screen.png and prints the screen and its texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurface.class)
public class Start {
	private Host host;

	@Test
	public void start() throws Exception {
		host = new Host();
		for (String step : System.getProperty("steps", "").split(",")) {
			String[] w = step.trim().split(" ");
			if (w[0].isEmpty()) continue;
			System.out.println("> " + step.trim());
			if (w[0].equals("tap") || w[0].equals("swipe")) {
				int[] xy = new int[w.length - 1];
				for (int i = 1; i < w.length; i++) xy[i - 1] = Integer.parseInt(w[i]);
				host.touch(xy);
			} else if (w[0].equals("key")) {
				host.key(KeyEvent.keyCodeFromString("KEYCODE_" + w[1]));
			} else if (w[0].equals("type")) {
				((EditText) host.view(R.id.namebox)).setText(step.trim().substring(5));
			} else if (w[0].equals("pick")) {
				((Spinner) view(w[1])).setSelection(Integer.parseInt(w[2]));
			} else if (w[0].equals("button")) {
				pressDialogButton(step.trim().substring(7));
			} else if (w[0].equals("wait")) {
				host.run(Long.parseLong(w[1]));
			} else {
				host.click(view(w[0]));
			}
			host.idle();
		}
		host.run(100);
		screenshot(new File("target/screen.png"));
		System.out.println("screen: " + host.activity.getCurView());
		TetrisGame game = host.activity.getGame();
		if (game != null && game.getGameState() != TetrisGame.GameState.DEAD) {
			Scorer s = host.activity.getScorer();
			System.out.println("board: score " + s.getScore() + (game.getMode() == TetrisGame.GameMode.TIME ? ""
					: ", level " + s.getLevel() + ", goal " + s.getGoal()) + ", sum " + s.getSum());
		}
		printTexts(host.activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			printTexts(dialog.getWindow().getDecorView());
		}
	}

	private View view(String idName) {
		return host.activity.findViewById(
				host.activity.getResources().getIdentifier(idName, "id", host.activity.getPackageName()));
	}

	private void pressDialogButton(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
			if (dialog.getButton(which) != null && text.contentEquals(dialog.getButton(which).getText())) {
				host.click(dialog.getButton(which));
				return;
			}
		}
		throw new IllegalArgumentException("no button " + text);
	}

	/** The game's surface where TetrisView is, the window's views over it, then a showing dialog. */
	private void screenshot(File file) throws Exception {
		View decor = host.activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		TetrisView tetris = host.view(R.id.tetris);
		synchronized (tetris.getSurfaceHolder()) {
			draw(canvas, HostSurface.of(tetris).bitmap, tetris);
		}
		ViewGroup root = (ViewGroup) tetris.getParent();
		for (int i = root.indexOfChild(tetris) + 1; i < root.getChildCount(); i++) {
			if (root.getChildAt(i).getVisibility() == View.VISIBLE) draw(canvas, null, root.getChildAt(i));
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View d = dialog.getWindow().getDecorView();
			canvas.translate((screen.getWidth() - d.getWidth()) / 2, (screen.getHeight() - d.getHeight()) / 2);
			d.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file);
	}

	/** Draws the bitmap, or else the view itself, where the view is in the window. */
	private static void draw(Canvas canvas, Bitmap bitmap, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		canvas.save();
		canvas.translate(at[0], at[1]);
		if (bitmap != null) canvas.drawBitmap(bitmap, 0, 0, null);
		else view.draw(canvas);
		canvas.restore();
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
