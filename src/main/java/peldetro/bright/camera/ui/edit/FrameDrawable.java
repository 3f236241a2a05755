/*
 * Draws two bitmaps as one drawable, the first stacked above the second, both stretched to the
 * full width of the bounds. The intrinsic size is the wider of the two widths and the sum of the
 * heights, and onBoundsChange divides the given height between them in proportion to their own
 * heights. Alpha and colour filters are ignored.
 */
package peldetro.bright.camera.ui.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class FrameDrawable extends Drawable {
    private final Drawable topDrawable;

    private final Drawable bottomDrawable;

    public FrameDrawable(Bitmap topBitmap, Bitmap bottomBitmap) {
        topDrawable = new BitmapDrawable(null, topBitmap);
        bottomDrawable = new BitmapDrawable(null, bottomBitmap);

    }

    @Override
    public void draw(Canvas canvas) {
        topDrawable.draw(canvas);
        bottomDrawable.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.max(topDrawable.getIntrinsicWidth(), bottomDrawable.getIntrinsicWidth());
    }

    @Override
    public int getIntrinsicHeight() {
        return topDrawable.getIntrinsicHeight() + bottomDrawable.getIntrinsicHeight();
    }
    
    @Override
    protected void onBoundsChange(Rect bounds) {
        // Example: intrinsic heights 100 and 300 with a bounds height of 200 give ratio 0.5, top
        // 50 and bottom 150; the bottom takes whatever remains, so rounding leaves no gap or
        // overlap.
        float ratio = (float) bounds.height() / getIntrinsicHeight();

        int newTopHeight = Math.round(topDrawable.getIntrinsicHeight() * ratio);
        int newBottomHeight = bounds.height() - newTopHeight;

        topDrawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.top + newTopHeight);
        bottomDrawable.setBounds(bounds.left, bounds.bottom - newBottomHeight, bounds.right, bounds.bottom);
    }
}
