/*
 * Static helpers that pair each activity start or finish with a fixed transition: a slide in from
 * the right over a fade on entry, and a fade in with a slide out to the right on exit.
 */
package peldetro.bright.camera.ui.common;

import android.app.Activity;
import android.content.Intent;

import peldetro.bright.camera.common.R;

public final class Activities {

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.pull_in_from_right, R.anim.fade_out);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.pull_in_from_right, R.anim.fade_out);
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.fade_in, R.anim.pull_out_to_right);
    }

    public static void startActivityNoAnimation(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // Zero resource ids turn off both the enter and the exit animation.
        activity.overridePendingTransition(0, 0);
    }

}
