/*
 * Decides which engagement prompt to show after pictures are taken, with every counter kept in
 * default SharedPreferences. rateCounter adds to a float picture count. rate compares that count
 * with a per-prompt threshold and a "shown" flag, and it needs network access. It then starts at
 * most one prompt, checked in a fixed order: invite, then rate, then plus. Each prompt's activity
 * raises its own threshold by IMAGES_SKIPED when dismissed, so a prompt the user dismissed comes
 * back later instead of blocking the prompts after it.
 */
package peldetro.bright.camera.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import mobi.bcam.common.Utils;

public class RateUtils {

    //DIALOGS ID's
    public static final int DIALOG_INVITE_1 = 11;
    public static final int DIALOG_INVITE_2 = 12;

    //KEYS
    public static final String KEY_IMAGES_TO_SHOW_RATE = "rate_dialog_cnt";
    public static final String KEY_IMAGES_TO_SHOW_INVITE = "invite_dialog_cnt";
    public static final String KEY_IS_RATE_SHOWN = "rate_dialog_shown";
    public static final String KEY_IS_INVITE_SHOWN = "invite_dialog_shown";
    public static final String PICTURES_COUNT_KEY = "pictures_created_count";

    /**
     * Thresholds used until a prompt's activity stores its own value; comparisons use the current
     * picture count, which is at least these numbers.
     */
    public static final int DEFAULT_IMAGES_RATE = 3;
    public static final int DEFAULT_IMAGES_INVITE = 7;
    public static final int DEFAULT_IMAGES_PLUS = 5;


    public static final String KEY_IMAGES_TO_SHOW_PLUS = "plus_dialog_cnt";
    public static final String KEY_IS_PLUS_SHOWN = "plus_dialog_shown";

    /**
     * Added to a prompt's threshold each time it is dismissed.
     */
    public static final int IMAGES_SKIPED = 7;

    public static void rate(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A float, so callers can add fractional amounts through rateCounter.
        float pictureCount = getCount(prefs, 0);
        boolean isShownRate = prefs.getBoolean(KEY_IS_RATE_SHOWN, false);
        boolean isShownPlus = prefs.getBoolean(KEY_IS_PLUS_SHOWN, false);
        boolean isShownInvite = prefs.getBoolean(KEY_IS_INVITE_SHOWN, false);
        int inviteCount = prefs.getInt(KEY_IMAGES_TO_SHOW_INVITE, DEFAULT_IMAGES_INVITE);
        int rateCount = prefs.getInt(KEY_IMAGES_TO_SHOW_RATE, DEFAULT_IMAGES_RATE);
        int plusCount = prefs.getInt(KEY_IMAGES_TO_SHOW_PLUS, DEFAULT_IMAGES_PLUS);

        // Order matters: with 8 pictures and default thresholds, invite (7) wins over rate (3).
        // After invite has been dismissed once, its threshold is 14, and then rate is shown
        // instead.
        if (pictureCount >= inviteCount && !isShownInvite && Utils.isNetworkAvailable(activity)) {
            Intent intent = new Intent(activity, DialogProxyActivity.class);
            // invite dialog
            intent.putExtra("dialogId", 7);
            activity.startActivity(intent);
        } else if (pictureCount >= rateCount && !isShownRate && Utils.isNetworkAvailable(activity)) {
            Intent intent = new Intent(activity, DialogProxyActivity.class);
            // rate dialog
            intent.putExtra("dialogId", 3);
            activity.startActivity(intent);
        } else if (pictureCount >= plusCount && !isShownPlus && Utils.isNetworkAvailable(activity)) {
            Intent intent = new Intent(activity, PlusDialogActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Reads the current count with the same tolerant getCount used by rate and writes back a
     * float, turning a value once stored as a string into a float.
     */
    public static void rateCounter(Activity activity, float addToCounter) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        float pictureCount = getCount(prefs, 0);
        prefs.edit().putFloat(PICTURES_COUNT_KEY, pictureCount + addToCounter).apply();
    }

    /**
     * Returns the picture count as a float. If the key holds another type, getFloat throws
     * ClassCastException, so the value is read as a string and parsed, e.g. "12" gives 12.0. Any
     * further failure returns def.
     */
    private static float getCount(SharedPreferences prefs, float def) {
        try {
            return prefs.getFloat(RateUtils.PICTURES_COUNT_KEY, def);
        } catch (ClassCastException cce) {
            try {
                String str = prefs.getString(RateUtils.PICTURES_COUNT_KEY, def + "");
                return Float.parseFloat(str);
            } catch (Exception e) {
                return def;
            }
        }
    }
}
