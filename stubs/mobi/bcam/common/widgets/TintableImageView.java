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
 * list shows the picture as it is while the view is selected or pressed (the current
 * tab), and at half opacity otherwise.
 */
public class TintableImageView extends ImageView {
    private static final ColorStateList TINT = new ColorStateList(
            new int[][] {
                    new int[] {android.R.attr.state_selected},
                    new int[] {android.R.attr.state_pressed},
                    new int[0]},
            new int[] {0xFFFFFFFF, 0xFFFFFFFF, 0x80FFFFFF});

    /**
     * Inflated from R.layout.custom_tab_icon.
     */
    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateTint();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateTint();
    }

    /**
     * Multiplies the picture by the colour for the current state.
     */
    private void updateTint() {
        setColorFilter(TINT.getColorForState(getDrawableState(), TINT.getDefaultColor()), PorterDuff.Mode.MULTIPLY);
    }
}
