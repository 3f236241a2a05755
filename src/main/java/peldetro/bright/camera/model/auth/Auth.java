package peldetro.bright.camera.model.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.UUID;

import mobi.bcam.common.Log;
import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.http.HttpClient;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import peldetro.bright.camera.model.social.facebook.FacebookUtils;

/**
 * The sign-in state against the app API: who is logged in (user id, login type) and the session
 * cookie, kept in the "model.auth_prefs" preferences file, plus each service's tokens. A login
 * runs LogInTask; every change is posted as StateChanged, LoggedInChanged and LoggingInChanged.
 */
public class Auth {
    public enum LoginType {
        FACEBOOK, ODNOKLASNIKI, INSTAGRAM, PHANTOM
    }

    /** What a login by profile sends: a display name and an avatar picture, either may be null. */
    public static class ProfileValues {
        public String userName;
        public Uri avatarUri;
    }

    private static final String PREFERENCES_FILE_NAME = "model.auth_prefs";
    private static final String KEY_PHANTOM_ID = "phantom_id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_SESSION = "session";
    private static final String SESSION_COOKIE = "PHPSESSID";
    private static final String[] API_HOSTS = {"api.photoapp.example", "photoapp.example", "sharing.example",
            "api.photo-service.example", "photos.example"};

    private final Context context;
    private final HttpClient httpClient;

    private long userId;
    private LoginType loginType;
    private boolean loggingIn;
    private String facebookTokenLoggingIn;

    public Auth(Context context, HttpClient httpClient) {
        this.context = context.getApplicationContext();
        this.httpClient = httpClient;

        SharedPreferences preferences = preferences();
        String type = preferences.getString(KEY_LOGIN_TYPE, null);
        String session = preferences.getString(KEY_SESSION, null);
        if (type != null) {
            loginType = LoginType.valueOf(type);
            userId = preferences.getLong(KEY_USER_ID, 0);
        }
        if (session != null) {
            // The session goes back into the client's cookie store, so requests carry it again.
            setSessionCookie(session);
        }
    }

    /**
     * The app API answers under several hosts, and a cookie is sent back only to the host that
     * set it, so the session cookie is put in the store for each of them.
     */
    private void setSessionCookie(String session) {
        for (String host : API_HOSTS) {
            BasicClientCookie cookie = new BasicClientCookie(SESSION_COOKIE, session);
            cookie.setDomain(host);
            cookie.setPath("/");
            httpClient.client().getCookieStore().addCookie(cookie);
        }
    }

    /**
     * This device's id for the phantom (device) login: made once at random and kept.
     */
    public static String getPhandomId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_PHANTOM_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_PHANTOM_ID, id).commit();
        }
        return id;
    }

    public synchronized boolean isLoggedInNotPhantom() {
        return loginType != null && loginType != LoginType.PHANTOM;
    }

    public synchronized boolean isPhantomLoggedIn() {
        return loginType == LoginType.PHANTOM;
    }

    public synchronized boolean isLoggingIn() {
        return loggingIn;
    }

    public synchronized long getUserId() {
        return userId;
    }

    /**
     * Logs in by this device's id, blocking; for worker threads. Throws what the login threw.
     */
    public void doPhantomLogIn() throws Exception {
        LogInTask task = new LogInTask(httpClient, context, null, "phantom", LoginType.PHANTOM);
        setLoggingIn(true);
        LogInTask.Result result;
        try {
            result = task.doTask();
        } catch (Exception e) {
            setLoggingIn(false);
            throw e;
        }
        onLoggedIn(LoginType.PHANTOM, result);
    }

    /**
     * Keeps the Facebook token and logs in with it in the background. The SDK's callback and
     * MainActivity may both report one login: a token already logging in is not sent again.
     */
    public void facebookLogIn(String token, long expires, String origin) {
        synchronized (this) {
            if (loggingIn && token.equals(facebookTokenLoggingIn)) return;
            facebookTokenLoggingIn = token;
        }
        new FacebookAuthData(token, expires).persist(context, PREFERENCES_FILE_NAME);
        setLoggingIn(true);
        new LogInTask(httpClient, context, token, origin, LoginType.FACEBOOK).execute(logInCallback);
    }

    private final CallbackAsyncTask.Callback<LogInTask.Result> logInCallback = new CallbackAsyncTask.Callback<LogInTask.Result>() {
        @Override
        public void onFinish(CallbackAsyncTask<LogInTask.Result> task, LogInTask.Result result, Throwable error) {
            LoginType type = ((LogInTask) task).getLoginType();
            if (error == null) {
                onLoggedIn(type, result);
            } else {
                Log.e(error);
                // A token the app API refused is not kept.
                clearAuthData(type);
                setLoggingIn(false);
            }
        }
    };

    public boolean hasAuthData(LoginType type) {
        switch (type) {
            case FACEBOOK:
                return new FacebookAuthData(preferences()).isValid();
            case INSTAGRAM:
                return InstagramAuthData.create(preferences()).isValid();
            case ODNOKLASNIKI:
                return new OdnoklasnikiAuthData(context).isValid();
            default:
                return true;
        }
    }

    /**
     * Forgets that service's token; when it is the service logged in with, also logs out.
     */
    public void clearAuthData(LoginType type) {
        switch (type) {
            case FACEBOOK:
                new FacebookAuthData(null, 0).clear(context, PREFERENCES_FILE_NAME);
                // The SDK's token goes too, or MainActivity would log in with it again.
                FacebookUtils.clearData(context);
                break;
            case INSTAGRAM:
                new InstagramAuthData(null).clear(context, PREFERENCES_FILE_NAME);
                break;
            case ODNOKLASNIKI:
                new OdnoklasnikiAuthData(context).clear(context);
                break;
            default:
                break;
        }
        boolean current;
        synchronized (this) {
            current = loginType == type;
        }
        if (current) {
            logout();
        }
    }

    /**
     * Ends the session and forgets the token of the service logged in with.
     */
    public void logout() {
        LoginType type;
        synchronized (this) {
            type = loginType;
            if (type == null) {
                return;
            }
            loginType = null;
            userId = 0;
        }
        preferences().edit()
                .remove(KEY_LOGIN_TYPE).remove(KEY_USER_ID)
                .remove(KEY_SESSION)
                .commit();
        httpClient.client().getCookieStore().clear();
        clearAuthData(type);
        postState();
    }

    private void onLoggedIn(LoginType type, LogInTask.Result result) {
        synchronized (this) {
            loginType = type;
            userId = result.userId;
            loggingIn = false;
        }
        SharedPreferences.Editor editor = preferences().edit()
                .putString(KEY_LOGIN_TYPE, type.name())
                .putLong(KEY_USER_ID, result.userId);
        Cookie cookie = result.cookie;
        if (cookie != null) {
            setSessionCookie(cookie.getValue());
            editor.putString(KEY_SESSION, cookie.getValue());
        }
        editor.commit();
        new LoggingInChanged(false).post();
        postState();
    }

    private void setLoggingIn(boolean loggingIn) {
        synchronized (this) {
            this.loggingIn = loggingIn;
        }
        new LoggingInChanged(loggingIn).post();
        new StateChanged(isLoggedInNotPhantom(), loggingIn).post();
    }

    private void postState() {
        boolean loggedIn = isLoggedInNotPhantom();
        new LoggedInChanged(loggedIn).post();
        new StateChanged(loggedIn, isLoggingIn()).post();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }
}
