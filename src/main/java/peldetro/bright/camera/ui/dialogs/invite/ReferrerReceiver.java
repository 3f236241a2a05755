package peldetro.bright.camera.ui.dialogs.invite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the referrer that Google Play hands over after an install; the next login sends it.
 */
public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            InviteUtils.saveReferrer(context, referrer);
        }
    }
}
