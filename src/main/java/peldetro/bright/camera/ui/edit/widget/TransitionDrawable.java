/*
 * TransitionDrawable that also resizes while it fades. draw reads the parent's crossfade alpha and
 * moves the bounds linearly from w0 by h0 toward w1 by h1. The result is anchored to a corner of
 * the larger box, chosen by pos.
 */
package peldetro.bright.camera.ui.edit.widget;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;

public class TransitionDrawable extends android.graphics.drawable.TransitionDrawable {
    private int w0, h0, w1, h1;
    private int pos;

    public TransitionDrawable(Drawable[] layers, int w0, int h0, int w1, int h1, int pos) {
        super(layers);
        this.w0 = w0;
        this.h0 = h0;
        this.w1 = w1;
        this.h1 = h1;
        this.pos = pos;
        setBounds(0, 0, w0, h0);
    }

    /**
     * Reads the parent's private mAlpha field by reflection; on any failure it returns 255, so
     * drawing uses the end size.
     */
    private int getAlphaValue() {
        int alpha = 255;
        try {
            final Field f = android.graphics.drawable.TransitionDrawable.class.getDeclaredField("mAlpha");
            f.setAccessible(true);
            Object x = f.get(this);
            f.setAccessible(false);
            alpha = (Integer) x;
        } catch (Exception e) {
            // ignore
        }
        return alpha;
    }

    @Override
    public void draw(Canvas canvas) {
        int val = getAlphaValue();
        int w, h, wl, hl;
        // For example w0 100, w1 200 and alpha 128 give (25600 + 12700) / 255 = 150.
        w = (w1 * val + w0 * (255 - val)) / 255;
        h = (h1 * val + h0 * (255 - val)) / 255;
        wl = Math.max(w0, w1);
        hl = Math.max(h0, h1);
        // pos 1 anchors top-left, 2 top-right, 4 bottom-left, and any other value bottom-right.
        switch (pos) {
            case 1:
                setBounds(0, 0, w, h);
                break;
            case 2:
                setBounds(wl - w, 0, wl, h);
                break;
            case 4:
                setBounds(0, hl - h, w, hl);
                break;
            default:
                setBounds(wl - w, hl - h, wl, hl);
                break;
        }
        super.draw(canvas);
    }
}
