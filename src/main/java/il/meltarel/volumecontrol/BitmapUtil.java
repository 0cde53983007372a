/*
 * Renders a drawable resource into a new ARGB_8888 bitmap in which every drawn pixel takes one
 * colour. The short overload passes -1 for both sizes, so the drawable's intrinsic size is used.
 */
package il.meltarel.volumecontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Draws a drawable, tinted with one colour, into a bitmap.
 */
public class BitmapUtil {

    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId, int color) {
        return getBitmapFromVectorDrawable(context, drawableId, color, -1, -1);
    }

    /**
     * A width or height of -1 takes the drawable's intrinsic size.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId, int color, int width, int height) {
        // mutate() keeps the colour filter set below on this instance, so other users of the same
        // resource are not recoloured.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();
        int bitmapWidth = width == -1 ? drawable.getIntrinsicWidth() : width;
        int bitmapHeight = height == -1 ? drawable.getIntrinsicHeight() : height;
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds match the bitmap, so the drawable is scaled to fill it; a 24x24 drawable
        // asked for at 48x48 is drawn twice as large.
        drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
        // SRC_IN keeps the drawable's alpha and replaces its colour, so the shape stays and only
        // its colour changes.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        drawable.draw(canvas);
        return bitmap;
    }
}
