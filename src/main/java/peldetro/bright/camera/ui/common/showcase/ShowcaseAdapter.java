package peldetro.bright.camera.ui.common.showcase;

import android.content.Context;

import peldetro.bright.camera.ui.common.GridAdapter;

/**
 * Shows each item of the source adapter as one screen-wide square row.
 */
public class ShowcaseAdapter extends GridAdapter {

    public ShowcaseAdapter(Context context) {
        super(context, 1);
    }
}
