// Stand-in for the maker's shared library (mobi.bcam.common), which is not available; written from
// the app's callers.
package mobi.bcam.common.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is tinted by a colour state list following the view's state. The
 * default list shows the picture as it is while the view is selected or pressed (the current
 * tab), and at half opacity otherwise.
 */
public class TintableImageView extends ImageView {
    private static final ColorStateList DEFAULT_TINT = new ColorStateList(
            new int[][] {
                    new int[] {android.R.attr.state_selected},
                    new int[] {android.R.attr.state_pressed},
                    new int[0]},
            new int[] {0xFFFFFFFF, 0xFFFFFFFF, 0x80FFFFFF});

    private ColorStateList tint;

    public TintableImageView(Context context) {
        super(context);
        setTint(DEFAULT_TINT);
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTint(DEFAULT_TINT);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTint(DEFAULT_TINT);
    }

    /**
     * Multiplies the picture by the colour for the current state.
     */
    public void setTint(ColorStateList tint) {
        this.tint = tint;
        updateTint();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateTint();
    }

    private void updateTint() {
        if (tint != null) {
            setColorFilter(tint.getColorForState(getDrawableState(), tint.getDefaultColor()), PorterDuff.Mode.MULTIPLY);
        }
    }
}
