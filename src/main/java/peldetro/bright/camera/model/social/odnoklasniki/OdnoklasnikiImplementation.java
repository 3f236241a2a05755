/*
 * Keeps the OAuth tokens in memory and mirrors them into a private SharedPreferences file. The
 * constructor loads whatever was saved, and setAuthData stores a fresh login. obtainAccessToken
 * uses the refresh token to fetch a new access token from the token endpoint once the cached one
 * has expired, and saves it. clearAuthData wipes both the fields and the file. setAuthData must
 * run before obtainAccessToken, or that method throws IllegalStateException.
 */
package peldetro.bright.camera.model.social.odnoklasniki;

import android.content.Context;
import android.content.SharedPreferences;

import peldetro.bright.camera.common.AppImpl;

import java.io.IOException;

import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.http.results.StringResult;

import org.apache.http.client.methods.HttpPost;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class OdnoklasnikiImplementation {
    private static final String PREFERENCES_FILE_NAME = "model.odnoklasniki_prefs";
    private static final String ACCESS_TOKEN_KEY = "access_token";
    private static final String REFRESH_TOKEN_KEY = "refresh_token";
    private static final String TOKEN_TYPE_KEY = "token_type";
    private static final String ACCESS_TOKEN_EXPIRATION_KEY = "access_token_expiration";
    private static final String REFRESH_TOKEN_EXPIRATION_KEY = "refresh_token_expiration";

    /**
     * Twenty-nine days is 2,505,600,000 ms, which is more than Integer.MAX_VALUE. The 29L makes
     * the whole product long so it does not overflow.
     */
    private static final long REFRESH_TOKEN_LIFETIME = 29L * 24 * 60 * 60 * 1000;
    /**
     * Twenty-nine minutes, which is 1,740,000 ms.
     */
    private static final long ACCESS_TOKEN_LIFETIME = 29L * 60 * 1000;

    private final Context context;
    private final HttpClient httplClient;

    /**
     * Serializes refreshes, so threads that call concurrently send one token request rather than
     * several.
     */
    private final Object obtainAccessTokenLock = new Object();

    private String accessToken;
    private String tokenType;
    private String refreshToken;
    private long accessTokenExpiration;
    private long refreshTokenExpiration;

    public OdnoklasnikiImplementation(Context context) {
        // The application context is kept, so this long-lived singleton holds no reference to
        // whichever Activity created it.
        this.context = context.getApplicationContext();

        httplClient = AppImpl.from(context).httpClient();

        // Missing keys read as null and 0. On a first run isLoggedIn is therefore false, and any
        // access token counts as expired.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        accessToken = preferences.getString(ACCESS_TOKEN_KEY, null);
        tokenType = preferences.getString(TOKEN_TYPE_KEY, null);
        refreshToken = preferences.getString(REFRESH_TOKEN_KEY, null);
        accessTokenExpiration = preferences.getLong(ACCESS_TOKEN_EXPIRATION_KEY, 0);
        refreshTokenExpiration = preferences.getLong(REFRESH_TOKEN_EXPIRATION_KEY, 0);
    }

    public boolean isLoggedIn() {
        // Only the refresh token decides the login state. An expired access token is fine because
        // obtainAccessToken can renew it.
        return refreshToken != null && refreshTokenExpiration > System.currentTimeMillis();
    }

    public void setAuthData(String accessToken, String tokenType, String refreshToken) {
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.refreshToken = refreshToken;

        // Expiry times are counted locally from the moment of this call. No server-supplied
        // lifetime is used.
        accessTokenExpiration = System.currentTimeMillis() + ACCESS_TOKEN_LIFETIME;
        refreshTokenExpiration = System.currentTimeMillis() + REFRESH_TOKEN_LIFETIME;

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ACCESS_TOKEN_KEY, accessToken);
        editor.putString(TOKEN_TYPE_KEY, tokenType);
        editor.putString(REFRESH_TOKEN_KEY, refreshToken);
        editor.putLong(ACCESS_TOKEN_EXPIRATION_KEY, accessTokenExpiration);
        editor.putLong(REFRESH_TOKEN_EXPIRATION_KEY, refreshTokenExpiration);
        // apply writes in the background. The fields were set first, so readers in this process
        // see the new values at once.
        editor.apply();
    }

    public void clearAuthData() {
        accessToken = null;
        tokenType = null;
        refreshToken = null;
        accessTokenExpiration = 0;
        refreshTokenExpiration = 0;

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Removes every key in this preferences file.
        editor.clear();
        editor.apply();
    }

    public String obtainAccessToken() throws IOException {
        // When no refresh token exists, the method throws IllegalStateException instead of making
        // a request.
        if (refreshToken != null) {
            synchronized (obtainAccessTokenLock) {
                // This is checked again inside the lock. A thread that waited may find the token
                // already renewed by the one before it, and then it skips the request.
                if (accessToken == null || accessTokenExpiration <= System.currentTimeMillis()) {
                    String url = "https://api.odnoklassniki.ru/oauth/token.do?"
                            + "refresh_token=" + refreshToken
                            + "&grant_type=refresh_token"
                            + "&client_id=" + Odnoklasniki.APP_ID
                            + "&client_secret=" + Odnoklasniki.CLIENT_SECRET;
                    HttpPost request = new HttpPost(url);
                    // Network and HTTP failures propagate as IOException.
                    String response = httplClient.execute(request, new StringResult());

                    String accessToken = null;
                    String tokenType = null;
                    String error = null;
                    String error_description = null;

                    JsonParser parser = new JsonFactory().createJsonParser(response);
                    // The response must begin with a JSON object, or an exception with code -1 is
                    // thrown.
                    if (parser.nextToken() != JsonToken.START_OBJECT) {
                        throw new OdnoklasnikiResponseException("Odnoklasniki refresh token corrupted response", -1);
                    }
                    // nextValue moves to each top-level value, and getCurrentName gives its field.
                    // skipChildren consumes unknown nested objects or arrays whole, so the loop
                    // stays at the top level.
                    while (parser.nextValue() != JsonToken.END_OBJECT) {
                        String valueName = parser.getCurrentName();
                        if (valueName.equals("access_token")) {
                            accessToken = parser.getText();
                        } else if (valueName.equals("token_type")) {
                            tokenType = parser.getText();
                        } else if (valueName.equals("error")) {
                            error = parser.getText();
                        } else if (valueName.equals("error_description")) {
                            error_description = parser.getText();
                        } else {
                            parser.skipChildren();
                        }
                    }
                    // An error field wins even if a token is also present. A missing description
                    // appears as "null" in the message.
                    if (error != null) {
                        throw new OdnoklasnikiResponseException(error + ", " + error_description);
                    } else {
                        if (accessToken == null || tokenType == null) {
                            throw new OdnoklasnikiResponseException("Odnoklasniki refresh token corrupted response", -1);
                        }
                        // Fully filled response
                        this.accessToken = accessToken;
                        this.tokenType = tokenType;

                        // Only the access token and its expiry are renewed. The refresh token and
                        // its 29-day expiry stay as setAuthData left them.
                        accessTokenExpiration = System.currentTimeMillis() + ACCESS_TOKEN_LIFETIME;

                        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(ACCESS_TOKEN_KEY, accessToken);
                        editor.putString(TOKEN_TYPE_KEY, tokenType);
                        editor.putLong(ACCESS_TOKEN_EXPIRATION_KEY, accessTokenExpiration);
                        editor.apply();
                    }
                }
            }
            // Returns the cached field, which is either still valid or was just refreshed.
            return accessToken;
        } else {
            throw new IllegalStateException();
        }
    }
}
