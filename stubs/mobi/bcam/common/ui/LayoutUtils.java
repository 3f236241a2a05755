// Stand-in for the maker's shared library (mobi.bcam.common), which is not available; written from
// the app's callers.
package mobi.bcam.common.ui;

import android.view.View;

/**
 * Helpers for custom layouts' onMeasure and onLayout.
 */
public class LayoutUtils {
    /**
     * Measures the child to exactly width x height pixels.
     */
    public static void measureChildExactly(View child, int width, int height) {
        child.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    /**
     * Lays the child out at left, top with its measured size.
     */
    public static void layoutChild(View child, int left, int top) {
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }
}
