/*
 * Keeps Odnoklassniki OAuth tokens in a preferences file of its own: a short-lived access token
 * with its type, and a refresh token, each with an expiry worked out locally. The constructor
 * loads all five values. setAuthData stores a new set and stamps both expiries from now.
 * obtainAccessToken returns the cached access token while it is unexpired and otherwise trades the
 * refresh token for a new one over HTTP, saving the result. Being logged in depends only on the
 * refresh token, so an expired access token does not log the user out.
 */
package peldetro.bright.camera.model.auth;

import android.content.Context;
import android.content.SharedPreferences;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.model.social.odnoklasniki.OdnoklasnikiResponseException;

import java.io.IOException;

import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.http.results.StringResult;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public final class OdnoklasnikiAuthData {
	private static final String PREFERENCES_FILE_NAME = "model.odnoklasniki_prefs";
	
	private static final String ACCESS_TOKEN_KEY = "access_token";
	private static final String ACCESS_TOKEN_EXPIRATION_KEY = "access_token_expiration";
    /**
     * 29 * 60 * 1000 = 1,740,000 ms; the expiry is counted from when the token is stored, not
     * taken from the server reply.
     */
    private static final long ACCESS_TOKEN_LIFETIME = 29 * 60 * 1000;  // 29 minutes

    private static final String TOKEN_TYPE_KEY = "token_type";

	private static final String REFRESH_TOKEN_KEY = "refresh_token";
	private static final String REFRESH_TOKEN_EXPIRATION_KEY = "refresh_token_expiration";
    /**
     * 29 * 24 * 60 * 60 * 1000 = 2,505,600,000 ms, above the int maximum of 2,147,483,647, so the
     * L suffix is needed to keep the product from overflowing.
     */
    private static final long REFRESH_TOKEN_LIFETIME = 29 * 24 * 60 * 60 * 1000L;  // 29 days

	/**
	 * Guards only the refresh request; the cached-token check before it reads the fields without
	 * locking.
	 */
	private final Object obtainAccessTokenLock = new Object();
	
	private String accessToken;
	private long accessTokenExpiration;
    private String tokenType;
    private String refreshToken;
	private long refreshTokenExpiration;

	private final Context context;

	public OdnoklasnikiAuthData(Context context) {
		this.context = context.getApplicationContext();

		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        accessToken = preferences.getString(ACCESS_TOKEN_KEY, null);
        tokenType = preferences.getString(TOKEN_TYPE_KEY, null);
        refreshToken = preferences.getString(REFRESH_TOKEN_KEY, null);
        accessTokenExpiration = preferences.getLong(ACCESS_TOKEN_EXPIRATION_KEY, 0);
        refreshTokenExpiration = preferences.getLong(REFRESH_TOKEN_EXPIRATION_KEY, 0);
	}

	public boolean isLoggedIn() {
		// Requires a refresh token whose locally stamped expiry is still in the future.
		return refreshToken != null && refreshTokenExpiration > System.currentTimeMillis();
	}

	/**
	 * Removes all five keys and resets the fields, so isLoggedIn turns false at once.
	 */
	public void clear(Context context) {
		SharedPreferences preferences =
                context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(ACCESS_TOKEN_KEY);
		editor.remove(TOKEN_TYPE_KEY);
        editor.remove(REFRESH_TOKEN_KEY);
		editor.remove(ACCESS_TOKEN_EXPIRATION_KEY);
        editor.remove(REFRESH_TOKEN_EXPIRATION_KEY);
		editor.apply();

		accessToken = null;
        tokenType = null;
		refreshToken = null;
		accessTokenExpiration = 0;
		refreshTokenExpiration = 0;
	}

	public void setAuthData(String accessToken, String tokenType, String refreshToken) {
		this.accessToken = accessToken;
		this.tokenType = tokenType;
		this.refreshToken = refreshToken;
		// For example, stored at time t, the access token expires at t + 1,740,000 and the refresh
		// token at t + 2,505,600,000.
		this.accessTokenExpiration = System.currentTimeMillis() + ACCESS_TOKEN_LIFETIME;
		this.refreshTokenExpiration = System.currentTimeMillis() + REFRESH_TOKEN_LIFETIME;
		
		SharedPreferences preferences =
                context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(ACCESS_TOKEN_KEY, accessToken);
		editor.putString(TOKEN_TYPE_KEY, tokenType);
		editor.putString(REFRESH_TOKEN_KEY, refreshToken);
		editor.putLong(ACCESS_TOKEN_EXPIRATION_KEY, accessTokenExpiration);
		editor.putLong(REFRESH_TOKEN_EXPIRATION_KEY, refreshTokenExpiration);
		editor.apply();
	}

	public String obtainAccessToken(boolean forceRefresh) throws IOException {
		if (refreshToken == null) {
			// Callers must have a refresh token first; its expiry is not checked here.
			throw new IllegalStateException();
		}
		
		// forceRefresh skips the cache even when the access token has not expired.
		if (!forceRefresh && accessToken != null && accessTokenExpiration > System.currentTimeMillis()) {
			return accessToken;
		}
		
		synchronized (obtainAccessTokenLock) {
			String urlString = "https://api.odnoklassniki.ru/oauth/token.do?" +
                               "refresh_token=" + refreshToken +
                               "&grant_type=refresh_token" +
                               "&client_id=YOUR_CLIENT_ID" +
                               "&client_secret=YOUR_CLIENT_SECRET";
			
			HttpUriRequest request = new HttpPost(urlString);
			HttpClient httpClient = AppImpl.from(context).httpClient();
			String result = httpClient.execute(request, new StringResult());
			
			String accessToken = null;
            String tokenType = null;
            String error = null;
            String errorDescription = null;
			
			JsonParser jp = new JsonFactory().createJsonParser(result);
			// A reply that is not a JSON object throws OdnoklasnikiResponseException with code -1.
			if (jp.nextToken() != JsonToken.START_OBJECT) {
				throw new OdnoklasnikiResponseException("OdnoklasnikiAuthData refresh token corrupted response", -1);
			}
			while (jp.nextValue() != JsonToken.END_OBJECT) {
				String fieldname = jp.getCurrentName();
				if (fieldname.equals("access_token")) {
					accessToken = jp.getText();
                } else if (fieldname.equals("token_type")) {
                    tokenType = jp.getText();
                } else if (fieldname.equals("error")) {
					error = jp.getText();
				} else if(fieldname.equals("error_description")) {
                    errorDescription = jp.getText();
                } else {
					jp.skipChildren();
				}
			}
			jp.close();

            // An "error" field takes precedence over any tokens; the message joins error and
            // description, and the description may be absent and print as null.
            if (error != null) {
                throw new OdnoklasnikiResponseException(error + ", " + errorDescription);
            }

			// A reply needs both access_token and token_type; if either is missing it counts as
			// corrupted.
			if (accessToken == null || tokenType == null) {
				throw new OdnoklasnikiResponseException("OdnoklasnikiAuthData refresh token corrupted response", -1);
			}
			
			// The refresh token and its expiry stay unchanged; only the access token, type and
			// access expiry are updated and saved.
			this.accessToken = accessToken;
            this.tokenType = tokenType;
			this.accessTokenExpiration = System.currentTimeMillis() + ACCESS_TOKEN_LIFETIME;
			
			SharedPreferences preferences =
                    context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(ACCESS_TOKEN_KEY, accessToken);
			editor.putString(TOKEN_TYPE_KEY, tokenType);
			editor.putLong(ACCESS_TOKEN_EXPIRATION_KEY, accessTokenExpiration);
			editor.apply();
			
			return this.accessToken;
		}
	}
	
	public boolean isValid() {
		// Same test as isLoggedIn: only the refresh token decides.
		return isLoggedIn();
	}
	
}
