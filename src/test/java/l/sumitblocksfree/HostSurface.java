package l.sumitblocksfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's surface: Robolectric's holder fires no callbacks and locks no canvas, so this one
 * fires them on create and locks a canvas over a bitmap of the view's size.
 */
@Implements(SurfaceView.class)
public class HostSurface extends ShadowSurfaceView {
	public Bitmap bitmap;
	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public static HostSurface of(SurfaceView view) {
		return (HostSurface) Shadow.extract(view);
	}

	public void create(int width, int height) {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, 0, width, height);
		}
	}

	class Holder extends FakeSurfaceHolder {
		@Override
		public Canvas lockCanvas(Rect dirty) {
			return bitmap == null ? null : new Canvas(bitmap);
		}
	}
}
