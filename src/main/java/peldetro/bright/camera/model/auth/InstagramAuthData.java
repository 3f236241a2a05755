/*
 * Keeps one Instagram access token in a SharedPreferences file named by the caller. create reads
 * it, persist writes it and clear removes it and nulls the field.
 */
package peldetro.bright.camera.model.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class InstagramAuthData {
	private static final String INSTAGRAM_ACCESS_TOKEN_KEY = "instagram_token";

	public String accessToken;

	public InstagramAuthData(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * An absent key yields an object with a null token, not a null object, so callers test
	 * isValid.
	 */
	public static InstagramAuthData create(SharedPreferences preferences) {
		String accessToken = preferences.getString(INSTAGRAM_ACCESS_TOKEN_KEY, null);
		return new InstagramAuthData(accessToken);
	}

	public void persist(Context context, String preferencesFileName) {
		SharedPreferences preferences = context.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(INSTAGRAM_ACCESS_TOKEN_KEY, accessToken);
		editor.apply();
	}

	public boolean isValid() {
		// Only emptiness is checked; a null token and an empty one both count as invalid.
		return !TextUtils.isEmpty(accessToken);
	}
	
	public void clear(Context context, String preferencesFileName) {
		SharedPreferences preferences = context.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(INSTAGRAM_ACCESS_TOKEN_KEY);
		editor.apply();

		accessToken = null;
	}
}
