/*
 * Static helpers shared across the game: fitting and centering text in rectangles, loading
 * resources as bitmaps scaled to a target size with power-of-two sampling and retries on
 * OutOfMemoryError, building pressed and normal button drawables, hashing a score with MD5,
 * cycling game modes and rotating bitmaps. The bitmap path runs downSampleWithRetry, then
 * downSample, getSampleDimension for the source size, decodeWithDownSample and resizeImage. A
 * per-install UUID is generated once, saved under preferenceStr and cached in a static field.
 */
package l.sumitblocksfree;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import l.sumitblocksfree.TetrisGame.GameMode;

public class Common {

    /**
     * Preferences file name used by getUUID; changing it makes every install generate a new UUID.
     */
    public static final String preferenceStr = "981sdjokow";
    /**
     * Cached after the first getUUID call, so later calls skip preferences.
     */
    private static String uuid;
    private static final String uuidStr = "uuid";

    /**
     * TreeMap keeps the entries ordered by key.
     */
    public static Map<String, Long> stats = new TreeMap<String, Long>();
    /**
     * When fixFont is false, getTextSizeForRect resizes the caller's paint, and that size stays on
     * the paint. The x anchor follows the alignment. The baseline is shifted by
     * -(ascent+descent)/2 to center the glyphs vertically: ascent -20 and descent 5 put it 7.5
     * below the rect's center.
     */
    public static void drawTextInRect(Canvas canvas, String text, Paint p, Rect rect, Paint.Align align, boolean fixFont) {
        p.setTextAlign(align);
        if (!fixFont)
            getTextSizeForRect(text, rect, p);

        float y = rect.centerY();
        float x;
        if (align == Paint.Align.LEFT)
            x = rect.left;
        else if (align == Paint.Align.CENTER)
            x = rect.centerX();
        else x = rect.right;

        canvas.drawText(text, x, y - ((p.ascent() + p.descent()) / 2), p);
    }

    // skip out of bound problem
    public static int getTextSize(String s, int width, int height, Paint pt) {
        Rect r = new Rect();
        int size = 0;
        do {
            size++;
            pt.setTextSize(size);
            pt.getTextBounds(s, 0, s.length(), r);
        } while (r.height() < height && r.width() < width);

        size = (size - 1) * 4 / 5;
        pt.setTextSize(size);
        return size;
    }

    // skip out of bound problem
    public static int getTextSizeForRect(String s, Rect rect, Paint pt) {
        Rect r = new Rect();
        int size = 0;
        do {
            size++;
            pt.setTextSize(size);
            pt.getTextBounds(s, 0, s.length(), r);
        } while (r.height() < rect.height() && r.width() < rect.width());

        size = (size - 1) * 3 / 4;
        pt.setTextSize(size);
        return size;
    }

    // skip out of bound problem
    public static int getTextSizeForRect(String s, Rect rect, Typeface typeface) {
        Paint pt = new Paint();
        pt.setTypeface(typeface);
        return getTextSizeForRect(s, rect, pt);
    }

    public static Bitmap downSample(Resources res, int id, Rect rect) {
        return downSampleWithRetry(res, id, rect.width(), rect.height());
    }

    /**
     * Makes up to four decodes: a GC request and a 200 ms sleep come before the second, and 200 ms
     * sleeps before the third and fourth. Interrupts are ignored, and a fourth OutOfMemoryError
     * reaches the caller. Blocks the calling thread for up to about 600 ms.
     */
    public static Bitmap downSampleWithRetry(Resources res, int id, int desiredWidth, int desiredHeight) {
        Bitmap bitmap;
        try {
            bitmap = downSample(res, id, desiredWidth, desiredHeight);
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {

            }
            try {
                bitmap = downSample(res, id, desiredWidth, desiredHeight);
            } catch (OutOfMemoryError e1) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e2) {

                }
                try {
                    bitmap = downSample(res, id, desiredWidth, desiredHeight);
                } catch (OutOfMemoryError e2) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e3) {

                    }
                    bitmap = downSample(res, id, desiredWidth, desiredHeight);
                }
            }
        }
        return bitmap;
    }

    /**
     * Same retry scheme for a target height only; the width follows the source aspect ratio.
     */
    public static Bitmap downSampleWithRetry(Resources res, int id, int desiredHeight) {
        Bitmap bitmap;
        try {
            bitmap = downSample(res, id, desiredHeight);
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {

            }
            try {
                bitmap = downSample(res, id, desiredHeight);
            } catch (OutOfMemoryError e1) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e2) {

                }
                try {
                    bitmap = downSample(res, id, desiredHeight);
                } catch (OutOfMemoryError e2) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e3) {

                    }
                    bitmap = downSample(res, id, desiredHeight);
                }
            }
        }
        return bitmap;
    }

    /**
     * With inJustDecodeBounds only outWidth and outHeight are filled, and no pixels are allocated.
     */
    public static BitmapFactory.Options getSampleDimension(Resources res, int id) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // Unscaled, as decodeWithDownSample decodes, so the size matches the decoded bitmap.
        opts.inScaled = false;
        BitmapFactory.decodeResource(res, id, opts);
        return opts;
    }

    /**
     * Halves while both halves still exceed the target, writing the sampled size back into
     * srcDimension for resizeImage. Example: 1000x800 toward 200x150 goes to 500x400, then
     * 250x200, and stops because 125 is not above 200, so inSampleSize is 4.
     */
    private static Bitmap decodeWithDownSample(Resources res, int id, int[] srcDimension, int desiredWidth,
            int desiredHeight) {
        int inSampleSize = 1;
        while (srcDimension[0] / 2 > desiredWidth && srcDimension[1] / 2 > desiredHeight) {
            srcDimension[0] /= 2;
            srcDimension[1] /= 2;
            inSampleSize *= 2;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inSampleSize = inSampleSize;
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return BitmapFactory.decodeResource(res, id, options);
    }

    /**
     * The sampled source is released unless it is the result itself (no scaling needed). On
     * OutOfMemoryError the partial result is released as well and the error is rethrown.
     */
    private static Bitmap downSample(Resources res, int[] srcDimension, int id, int desiredWidth, int desiredHeight) {
        Bitmap scaledBitmap = null;
        Bitmap sampledSrcBitmap = null;
        try {

            sampledSrcBitmap = decodeWithDownSample(res, id, srcDimension, desiredWidth, desiredHeight);

            // srcDimension now holds the sampled size, the base for the scale factors.
            scaledBitmap = resizeImage(sampledSrcBitmap, desiredWidth, desiredHeight, srcDimension);

        } catch (OutOfMemoryError e) {
            // scaledBitmap is still null when decoding failed, and tryRecycle absorbs that.
            tryRecycle(scaledBitmap);
            throw e;
        } finally {
            if (sampledSrcBitmap != scaledBitmap)
                tryRecycle(sampledSrcBitmap);
        }

        return scaledBitmap;
    }

    /**
     * Any Throwable is swallowed, including the NullPointerException from a null bitmap.
     */
    private static void tryRecycle(Bitmap bm) {
        try {
            bm.recycle();
        } catch (Throwable e) {
        }
    }

    private static Bitmap downSample(Resources res, int id, int desiredHeight) {

        BitmapFactory.Options options = getSampleDimension(res, id);

        int[] srcDimension = new int[2];
        srcDimension[0] = options.outWidth;
        srcDimension[1] = options.outHeight;

        // Keeps the aspect ratio: height 300 from a 600x400 source gives 300/400*600 = 450 wide.
        int desiredWidth = (int) ((((float) desiredHeight) / srcDimension[1]) * srcDimension[0]);

        return downSample(res, srcDimension, id, desiredWidth, desiredHeight);
    }

    private static Bitmap downSample(Resources res, int id, int desiredWidth, int desiredHeight) {

        BitmapFactory.Options options = getSampleDimension(res, id);

        int[] srcDimension = new int[2];
        srcDimension[0] = options.outWidth;
        srcDimension[1] = options.outHeight;

        return downSample(res, srcDimension, id, desiredWidth, desiredHeight);
    }

    /**
     * Scales from the sampled dimensions to the exact target, so the aspect ratio follows the
     * target: 250x200 to 200x150 uses 0.8 by 0.75. Filtering is on for smoother scaling.
     */
    private static Bitmap resizeImage(Bitmap sampledSrcBitmap, int desiredWidth, int desiredHeight, int[] srcDimension) {
        float desiredScaleW = ((float) desiredWidth / srcDimension[0]);
        float desiredScaleH = ((float) desiredHeight / srcDimension[1]);

        Matrix matrix = new Matrix();
        matrix.postScale(desiredScaleW, desiredScaleH);

        Bitmap scaledBitmap = Bitmap.createBitmap(sampledSrcBitmap, 0, 0, sampledSrcBitmap.getWidth(),
                sampledSrcBitmap.getHeight(), matrix, true);
        // At scale 1 createBitmap returns the source itself, which must stay.
        if (scaledBitmap != sampledSrcBitmap)
            sampledSrcBitmap.recycle();
        return scaledBitmap;
    }

    /**
     * Focused, pressed and selected each show down; normal applies only when all three are absent.
     */
    public static StateListDrawable createStateListDrawable(Bitmap normal, Bitmap down) {
        StateListDrawable sd = new StateListDrawable();

        int stateFocused = android.R.attr.state_focused;
        int statePressed = android.R.attr.state_pressed;
        int stateSelected = android.R.attr.state_selected;

        BitmapDrawable downBD = new BitmapDrawable(down);
        BitmapDrawable normalBD = new BitmapDrawable(normal);

        sd.addState(new int[] { stateFocused }, downBD);
        sd.addState(new int[] { statePressed }, downBD);
        sd.addState(new int[] { stateSelected }, downBD);
        sd.addState(new int[] { -stateFocused, -statePressed, -stateSelected }, normalBD);

        return sd;
    }

    public static ImageButton createImageButtonWithLayout(Activity activity, View.OnClickListener listener, Bitmap normal,
            Bitmap down) {
        ImageButton btn = createImageButton(activity, listener, normal, down);

        // Wrap-content params, so a LinearLayout parent sizes the button to its drawable.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        btn.setLayoutParams(lp);
        return btn;
    }

    public static ImageButton createImageButton(Activity activity, View.OnClickListener listener, Bitmap normal, Bitmap down) {
        ImageButton btn = new ImageButton(activity);

        StateListDrawable sd = createStateListDrawable(normal, down);

        // Transparent background, so only the state drawable is drawn, without the platform button
        // frame.
        btn.setBackgroundColor(Color.TRANSPARENT);
        btn.setImageDrawable(sd);
        btn.setOnClickListener(listener);
        return btn;
    }

    public static void setImageButton(Activity activity, View.OnClickListener listener, int normalResId, int downResId,
            ImageButton btn) {
        Bitmap normal = safeDecodeResource(activity.getResources(), normalResId, null);
        // Equal ids share one decoded bitmap instead of decoding twice.
        Bitmap down = normalResId == downResId ? normal : safeDecodeResource(activity.getResources(), downResId, null);
        StateListDrawable sd = createStateListDrawable(normal, down);
        btn.setBackgroundColor(Color.TRANSPARENT);
        btn.setImageDrawable(sd);
        btn.setOnClickListener(listener);
    }

    /**
     * Same four-attempt retry as downSampleWithRetry around a plain decode; ops may be null for
     * default options.
     */
    public static Bitmap safeDecodeResource(Resources res, int resId, BitmapFactory.Options ops) {
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeResource(res, resId, ops);
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {

            }
            try {
                bitmap = BitmapFactory.decodeResource(res, resId, ops);
            } catch (OutOfMemoryError e1) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e2) {}
                try {
                    bitmap = BitmapFactory.decodeResource(res, resId, ops);
                } catch (OutOfMemoryError e2) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e3) {}
                    bitmap = BitmapFactory.decodeResource(res, resId, ops);
                }
            }
        }
        return bitmap;
    }

    /**
     * MD5 over uuid, a fixed string, username and score in that order, encoded as UTF-8. Each
     * digest byte is appended as a signed decimal and all minus signs are then removed, so bytes
     * 10 and -16 become 1016. The result varies in length and is not hex.
     */
    public static String getEncryption(String uuid, String username, String score) throws NoSuchAlgorithmException,
            UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] bytes = md.digest(uuid.concat("SALT_PLACEHOLDER").concat(username).concat(score).getBytes("UTF-8"));
        StringBuilder sbr = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sbr.append(Integer.toString(bytes[i]));
        }
        return sbr.toString().replace("-", "");
    }

    /**
     * Cycles MARATHON to TIME to FOREVERTEN and back to MARATHON; any other value, including null,
     * yields MARATHON.
     */
    public static GameMode getNextMode(GameMode curMode) {
        return GameMode.MARATHON == curMode ? GameMode.TIME : GameMode.TIME == curMode ? GameMode.FOREVERTEN
                : GameMode.MARATHON;
    }

    /**
     * A missing or empty stored value triggers a fresh random UUID, committed at once. After the
     * first call the static cache answers, and the activity argument is not used.
     */
    public static String getUUID(Activity activity) {
        if (uuid == null) {
            SharedPreferences pref = activity.getSharedPreferences(Common.preferenceStr, Context.MODE_PRIVATE);
            uuid = pref.getString(uuidStr, "");
            if ("".equals(uuid)) {
                SharedPreferences.Editor ed = pref.edit();
                uuid = UUID.randomUUID().toString();
                ed.putString(uuidStr, uuid);
                ed.commit();
            }
        }
        return uuid;
    }

    /**
     * Rotates by degree; createBitmap with the matrix returns a bitmap sized to the rotated
     * bounds, so non-right angles enlarge it, and filtering smooths the edges.
     */
    public static Bitmap rotateImg(Bitmap bitmap, int degree) {
        Matrix mat = new Matrix();
        mat.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
    }

}
