// Stand-in for the maker's shared library (mobi.bcam.common), which is not available; written from
// the app's callers.
package mobi.bcam.common.segment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

/**
 * The activity base of the app's screens (BcamDefaultActivity and its subclasses).
 */
public class SegmentedActivity extends Activity {

    /**
     * Closes the screen; subclasses add their closing transition.
     */
    protected void finishWithAnimation() {
        finish();
    }

    /**
     * Whether this screen closes itself, freeing what it holds, once it has started one of the
     * app's own screens by the intent; other apps (a share target) are returned from. No by
     * default; a screen holding large pictures (the gallery detail view) says yes.
     */
    protected boolean isNeedFreeSelf(Intent intent) {
        return false;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        ComponentName component = intent.getComponent();
        if (component != null && getPackageName().equals(component.getPackageName()) && isNeedFreeSelf(intent)) {
            finish();
        }
    }
}
