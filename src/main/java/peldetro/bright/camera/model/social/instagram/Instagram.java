package peldetro.bright.camera.model.social.instagram;

import android.content.Context;

import peldetro.bright.camera.model.auth.InstagramAuthData;

/**
 * The Instagram login of this app: one per application, its token kept in preferences through
 * InstagramAuthData.
 */
public class Instagram {
    /**
     * Auth's preferences file, where Auth.hasAuthData and clearAuthData look for the token too.
     */
    private static final String PREFERENCES_FILE_NAME = "model.auth_prefs";
    private static Instagram instance;

    private final Context context;
    private final InstagramAuthData authData;

    private Instagram(Context context) {
        this.context = context;
        authData = InstagramAuthData.create(context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE));
    }

    public static synchronized Instagram instance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new Instagram(application);
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return authData.isValid();
    }

    public void login(String token) {
        authData.accessToken = token;
        authData.persist(context, PREFERENCES_FILE_NAME);
    }

    public String getToken() {
        return authData.accessToken;
    }

    public void logout() {
        authData.clear(context, PREFERENCES_FILE_NAME);
    }
}
