package peldetro.bright.camera.common;

import android.database.sqlite.SQLiteDatabase;

import peldetro.bright.camera.model.auth.Auth;

import mobi.bcam.common.http.HttpClient;

import com.facebook.CallbackManager;

/**
 * The app-wide objects every screen reaches through AppImpl.from(context).
 */
public interface CommonApp {
    HttpClient httpClient();

    Auth auth();

    /** The app's database "app.db"; each area creates its own tables in it. */
    SQLiteDatabase db();

    CallbackManager getCallbackManager();

    /** The Play licence key that purchases are verified with. */
    String getPublicKey();

    /** Authority of the queued-cards content provider. */
    String getContentProviderAuthority();
}
