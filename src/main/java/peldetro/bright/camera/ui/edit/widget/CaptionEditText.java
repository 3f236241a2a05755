/*
 * Styles a caption edit field from a Frame: typeface, text colour, and either a drop shadow or an
 * outline stroke. setTextStyleFromFrame picks the mode and prepares strokePaint. In stroke mode,
 * onDraw then draws the text twice, outline first and the normal fill on top. setEnabled switches
 * between an editable look with background and hint and a bare text look.
 */
package peldetro.bright.camera.ui.edit.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.decorations.Frame;
import peldetro.bright.camera.ui.common.widget.AutoFitEditText;

import java.lang.ref.SoftReference;

import mobi.bcam.common.AssertDebug;

public class CaptionEditText extends AutoFitEditText {
    /**
     * Shared by all instances so the asset font is loaded once. The soft reference may be cleared
     * under memory pressure, and the next call then reloads the font.
     */
    private static SoftReference<Typeface> typefaceHolder;

    private final Paint strokePaint = new Paint();
    private boolean strokeMode;
    /**
     * Fill colour to restore after the outline pass; it is set only in stroke mode.
     */
    private int backupColor;
    private final Paint backupPaint = new Paint();

    @SuppressLint("NewApi")
    public CaptionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Draws this view in a software layer on API 11 and later; earlier versions lack the
            // layer type call.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setTextStyleFromFrame(Frame frame) {
        Typeface typeface = null;
        if (frame.typeface.equals("fonts/segoeprb.ttf")) {
            if (typefaceHolder != null) {
                typeface = typefaceHolder.get();
            }
            // Cache is empty or was cleared, so the font is loaded from assets and the holder is
            // refreshed.
            if (typeface == null) {
                typeface = Typeface.createFromAsset(getContext().getAssets(), frame.typeface);
                typefaceHolder = new SoftReference<Typeface>(typeface);
            }
            setTypeface(typeface);
        } else if (frame.typeface.equals("SANS")) {
            // A null typeface with a style selects the default family in that style.
            setTypeface(null, frame.textStyle);
        } else if (frame.typeface.equals("SERIF")) {
            setTypeface(Typeface.SERIF, frame.textStyle);
        } else if (frame.typeface.equals("MONO")) {
            setTypeface(Typeface.MONOSPACE, frame.textStyle);
        } else {
            AssertDebug.fail();
        }
        setTextColor(frame.textColor);
        setHintTextColor(frame.textColor);

        // Frame sizes are scaled by display density; for example a textShadowRadius of 2 at
        // density 1.5 gives a 3-pixel stroke width.
        float density = getResources().getDisplayMetrics().density;

        if (frame.shadowType == Frame.Shadow.OUTER) {
            setShadowLayer(frame.textShadowRadius * density, frame.textShadowOffsetX * density, frame.textShadowOffsetY * density,
                    frame.textShadowColor);
            strokeMode = false;
        } else if (frame.shadowType == Frame.Shadow.STROKE) {
            // Clears any shadow left by an earlier OUTER frame so the outline is not shadowed.
            setShadowLayer(0, 0, 0, 0);
            backupColor = frame.textColor;
            // Copies the current paint after the typeface was set above, so the outline uses the
            // same font and size as the fill.
            strokePaint.set(getPaint());
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
            strokePaint.setStrokeWidth(frame.textShadowRadius * density);
            strokePaint.setColor(frame.textShadowColor);
            strokeMode = true;
        } else {
            AssertDebug.fail();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setBackgroundResource(R.drawable.edit_card_edittext_background);
            setHint(R.string.editCard_edittext_hint);
        } else {
            setBackgroundDrawable(null);
            setHint(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text colour is swapped as well as the paint, because TextView takes the paint colour
        // from its text colour while drawing. Restoring paint and colours afterwards lets the
        // second super.onDraw fill the text over the outline.
        if (strokeMode) {
            backupPaint.set(getPaint());
            getPaint().set(strokePaint);
            setTextColor(strokePaint.getColor());
            setHintTextColor(strokePaint.getColor());

            super.onDraw(canvas);

            getPaint().set(backupPaint);
            setTextColor(backupColor);
            setHintTextColor(backupColor);
        }
        super.onDraw(canvas);
    }
}
