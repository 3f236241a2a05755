/*
 * Draws a state-tracking foreground drawable over the image. The constructor reads
 * android:foreground and installs it through setForegroundDrawable, which makes the view its
 * callback. drawableStateChanged keeps the drawable's state in step with the view, onSizeChanged
 * stretches it to the full view bounds, and onDraw paints it after the image.
 */
package peldetro.bright.camera.ui.camera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws android:foreground over its image, following the view's state (pressed,
 * selected).
 */
public class ForegroundImageView extends ImageView {
    private Drawable foreground;

    public ForegroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.foreground});
        setForegroundDrawable(a.getDrawable(0));
        a.recycle();
    }

    private void setForegroundDrawable(Drawable drawable) {
        if (foreground != null) {
            // The old drawable is detached and its scheduled frames cancelled, so it can no longer
            // invalidate or animate this view.
            foreground.setCallback(null);
            unscheduleDrawable(foreground);
        }
        foreground = drawable;
        if (foreground != null) {
            foreground.setCallback(this);
            if (foreground.isStateful()) {
                foreground.setState(getDrawableState());
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this the view would ignore invalidation and scheduling callbacks from the
        // foreground, and changes to it would not redraw.
        return super.verifyDrawable(who) || who == foreground;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (foreground != null && foreground.isStateful()) {
            foreground.setState(getDrawableState());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (foreground != null) {
            foreground.setBounds(0, 0, w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (foreground != null) {
            foreground.draw(canvas);
        }
    }
}
