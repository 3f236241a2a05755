// Stand-in for the maker's shared library (mobi.bcam.common), which is not available; written from
// the app's callers.
package mobi.bcam.common;

import android.content.Context;

public class Ui {
    /**
     * Density-independent pixels to whole pixels, rounded, e.g. 20 dips at density 2.0 is 40 px.
     */
    public static int toPixels(Context context, float dips) {
        return Math.round(dips * context.getResources().getDisplayMetrics().density);
    }
}
