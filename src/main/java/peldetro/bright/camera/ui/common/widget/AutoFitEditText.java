/*
 * Measures the current text, or the hint while the text is empty, with a StaticLayout at
 * decreasing sizes, one pixel at a time from the size set at construction, and applies the first
 * size that fits the padded view. It reruns after every edit and every size change and always
 * restarts from the largest size, so deleting text lets it grow back.
 */
package peldetro.bright.camera.ui.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * EditText whose text shrinks, down to a third of the size it was given, so that the text (or the
 * hint while empty) fits inside the view.
 */
public class AutoFitEditText extends EditText {
    private final float maxTextSize;
    private final float minTextSize;
    private final TextPaint measurePaint = new TextPaint();

    public AutoFitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        // Worked example: a 40 px start gives a floor of 13.33 px; the loop tries 40, 39 … 14, and
        // if 14 still fails it steps once more to 13, so the applied size can end up to one pixel
        // under this floor.
        minTextSize = maxTextSize / 3;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                fitText();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    private void fitText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Before the first layout the view has no size; the later onSizeChanged call does the
        // fitting.
        if (width <= 0 || height <= 0) return;

        CharSequence text = getText().length() > 0 ? getText() : getHint();
        if (text == null) text = "";
        float size = maxTextSize;
        while (size > minTextSize && !fits(text, size, width, height)) {
            size -= 1;
        }
        // Sizes are in pixels, matching getTextSize, and the size is set only on a change, since
        // each setTextSize call makes the view lay out again.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(CharSequence text, float size, int width, int height) {
        // Copying the view's paint keeps typeface and other settings, so only the size differs
        // from what will be drawn.
        measurePaint.set(getPaint());
        measurePaint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, measurePaint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        // Only a line limit between 1 and Integer.MAX_VALUE is checked; outside that range the
        // height test alone decides.
        if (getMaxLines() > 0 && getMaxLines() < Integer.MAX_VALUE && layout.getLineCount() > getMaxLines()) {
            return false;
        }
        return layout.getHeight() <= height;
    }
}
