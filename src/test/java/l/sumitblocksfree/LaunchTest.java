/*
 * Checks that TetrisActivity starts under Robolectric, with HostSurface giving the game view a
 * surface. Also checks what the image loader returns when asked for an image at its own size.
 */
package l.sumitblocksfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurface.class)
public class LaunchTest {
	@Test
	public void splashGivesWayToTheMainMenu() {
		Host host = new Host();
		assertEquals(TetrisActivity.Views.MAINMENU, host.activity.getCurView());
		assertEquals(View.VISIBLE, host.activity.findViewById(R.id.mainmenu).getVisibility());
		assertEquals(View.GONE, host.activity.findViewById(R.id.splashll).getVisibility());
	}

	@Test
	public void anImageAskedAtItsOwnSizeStaysUsable() {
		// Asking for 52 by 30 is expected to return a bitmap of exactly that size that has not
		// been recycled.
		Bitmap own = Common.downSampleWithRetry(RuntimeEnvironment.getApplication().getResources(), R.drawable.upicon, 52, 30);
		assertFalse(own.isRecycled());
		assertEquals(52, own.getWidth());
		assertEquals(30, own.getHeight());
	}
}
