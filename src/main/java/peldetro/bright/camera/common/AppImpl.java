/*
 * Builds the app-wide objects once in onCreate and hands them out through CommonApp, both to code
 * with a Context (via from) and, through App.set, to code without one. Only the database is left
 * for later: it is opened on the first db() call.
 */
package peldetro.bright.camera.common;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import peldetro.bright.camera.model.auth.Auth;

import mobi.bcam.common.FileDir;
import mobi.bcam.common.http.HttpClient;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

/**
 * The Application named in the manifest; holds one of each app-wide object.
 */
public class AppImpl extends Application implements CommonApp {
    private static final String DATABASE_NAME = "app.db";
    private static final String CONTENT_PROVIDER_AUTHORITY = "peldetro.bright.camera.cards";
    // The Play licence key can't be had; purchases stay unverified until the real one is set here.
    private static final String PUBLIC_KEY = "YOUR_PLAY_LICENSE_KEY";

    private HttpClient httpClient;
    private Auth auth;
    private SQLiteDatabase db;
    private CallbackManager callbackManager;

    /**
     * The cast works only because this class is the Application, so every Context leads to this
     * same instance.
     */
    public static CommonApp from(Context context) {
        return (CommonApp) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // App.set runs first so that static callers can reach this instance; Auth is built last
        // because it needs the HTTP client created just before it.
        App.set(this);
        FileDir.init(this);
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        httpClient = new HttpClient();
        auth = new Auth(this, httpClient);
    }

    @Override
    public HttpClient httpClient() {
        return httpClient;
    }

    @Override
    public Auth auth() {
        return auth;
    }

    @Override
    public synchronized SQLiteDatabase db() {
        if (db == null) {
            db = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);
        }
        return db;
    }

    @Override
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    @Override
    public String getPublicKey() {
        return PUBLIC_KEY;
    }

    @Override
    public String getContentProviderAuthority() {
        return CONTENT_PROVIDER_AUTHORITY;
    }
}
