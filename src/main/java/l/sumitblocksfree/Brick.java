/*
 * Holds a number and its bitmap and draws that bitmap stretched to fill a target rectangle; the
 * Rect overload passes its edges to the int one.
 */
package l.sumitblocksfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Brick {
    final int number;
    final Bitmap img;

    public Brick(int number, Bitmap img) {
        this.number = number;
        this.img = img;
    }

    public void display(Canvas canvas, Rect rect) {
        display(canvas, rect.left, rect.top, rect.right, rect.bottom);
    }

    public void display(Canvas canvas, int left, int top, int right, int bottom) {
        Paint p = new Paint();
        p.setDither(true);
        // A null source rect scales the whole bitmap, ignoring its aspect ratio.
        canvas.drawBitmap(img, null, new Rect(left, top, right, bottom), p);
    }

}
