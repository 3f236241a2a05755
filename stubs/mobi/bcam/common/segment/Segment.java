// Stand-in for the maker's shared library (mobi.bcam.common), which is not available; written from
// the app's callers.
package mobi.bcam.common.segment;

import android.app.Activity;
import android.os.Bundle;

/**
 * A part of a screen with the activity's lifecycle, which the hosting activity forwards to it
 * (MainActivity: onAttach when added, then onRestart, onResume, onPause, onSaveInstanceState,
 * onDestroy). getActivity() is the activity from onAttach until onDestroy, null otherwise.
 */
public class Segment {
    private Activity activity;

    public void onAttach(Activity activity) {
        this.activity = activity;
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        activity = null;
    }

    public Activity getActivity() {
        return activity;
    }
}
