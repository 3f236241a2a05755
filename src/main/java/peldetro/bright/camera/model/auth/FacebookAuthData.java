/*
 * Holds a Facebook access token and its expiry, read from and written to a SharedPreferences file
 * whose name the caller supplies. The preferences constructor reads the same two keys that persist
 * writes and clear removes, so callers must pass the same file name to each.
 */
package peldetro.bright.camera.model.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class FacebookAuthData {
    private static final String FACEBOOK_ACCESS_TOKEN_KEY = "facebook_token";
    private static final String FACEBOOK_ACCESS_EXPIRES_KEY = "facebook_expires";

    public String accessToken;
    public long accesExpires;

    public FacebookAuthData(String accessToken, long accessExpires) {
        this.accessToken = accessToken;
        this.accesExpires = accessExpires;
    }

    /**
     * Missing keys give a null token and an expiry of 0, which isValid reports as invalid.
     */
    public FacebookAuthData(SharedPreferences preferences) {
        this.accessToken = preferences.getString(FACEBOOK_ACCESS_TOKEN_KEY, null);
        this.accesExpires = preferences.getLong(FACEBOOK_ACCESS_EXPIRES_KEY, 0);
    }

    public void persist(Context context, String preferencesFileName) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(FACEBOOK_ACCESS_TOKEN_KEY, accessToken);
        editor.putLong(FACEBOOK_ACCESS_EXPIRES_KEY, accesExpires);
        // apply saves in the background; the fields in memory already hold the values.
        editor.apply();
    }

    public void clear(Context context, String preferencesFileName) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(FACEBOOK_ACCESS_TOKEN_KEY);
        editor.remove(FACEBOOK_ACCESS_EXPIRES_KEY);
        editor.apply();

        // Resetting the fields makes isValid false at once, without reloading from preferences.
        accessToken = null;
        accesExpires = 0;
    }

    public boolean isValid() {
        // accesExpires is only checked for being positive; it is not compared with the current
        // time.
        return !TextUtils.isEmpty(accessToken) && accesExpires > 0;
    }
}
