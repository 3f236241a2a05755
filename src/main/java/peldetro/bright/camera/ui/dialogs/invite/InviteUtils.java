/*
 * Builds the plain-text share intent that the invite dialogs forward to apps, and keeps a single
 * referrer string in the private preference file model.auth_prefs. saveReferrer, hasReferrer,
 * getReferrer and removeReferrer all read or write the same file and key.
 */
package peldetro.bright.camera.ui.dialogs.invite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import peldetro.bright.camera.common.R;

public class InviteUtils {

    private static final String PREFERENCES_FILE_NAME = "model.auth_prefs";
    private static final String KEY_REFERRER = "referrer";

    public static Intent createInviteIntent(Context context, String uid) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The store link is built from the application context's package name, so each build links
        // to its own listing.
        String inviteLink = "https://play.google.com/store/apps/details?id=" + context.getApplicationContext().getPackageName();
        // The localized message and the link are joined with a space and a newline, so the link
        // starts on its own line.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.invite_dialog_messsage) + " \n" + inviteLink);
        return intent;
    }

    public static void saveReferrer(Context context, String referrer) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_REFERRER, referrer).apply();
    }

    public static boolean hasReferrer(Context context) {
        // Checks only whether the key exists, not its value, so it stays true from saveReferrer
        // until removeReferrer runs.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(KEY_REFERRER);
    }

    public static String getReferrer(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        // Returns "" when no referrer has been saved.
        return sp.getString(KEY_REFERRER, "");
    }

    public static void removeReferrer(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().remove(KEY_REFERRER).apply();
    }
}
