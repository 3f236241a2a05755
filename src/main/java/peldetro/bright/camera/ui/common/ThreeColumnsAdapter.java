package peldetro.bright.camera.ui.common;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * GridAdapter with three columns.
 */
public class ThreeColumnsAdapter extends GridAdapter {
    private static final int COLUMNS = 3;

    public ThreeColumnsAdapter(Context context) {
        super(context, COLUMNS);
    }

    public ThreeColumnsAdapter(Context context, int cellWidth, int padding) {
        super(context, COLUMNS, cellWidth, padding);
    }

    /**
     * The cell width a screen-wide ThreeColumnsAdapter with the default padding gives, for sizing
     * pictures before any view exists.
     */
    public static int estimateCellSize(DisplayMetrics displayMetrics) {
        int padding = Math.round(DEFAULT_PADDING_DIPS * displayMetrics.density);
        return (displayMetrics.widthPixels - padding * (COLUMNS + 1)) / COLUMNS;
    }
}
