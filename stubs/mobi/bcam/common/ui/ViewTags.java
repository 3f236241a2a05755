// Stand-in for the maker's shared library (mobi.bcam.common), which is not available; written from
// the app's callers.
package mobi.bcam.common.ui;

import android.view.View;

/**
 * Several tags on one view, each under its own key; the keys are resource ids (R.id values).
 */
public class ViewTags {
    public static void setTag(View view, int key, Object tag) {
        view.setTag(key, tag);
    }

    public static Object getTag(View view, int key) {
        return view.getTag(key);
    }
}
