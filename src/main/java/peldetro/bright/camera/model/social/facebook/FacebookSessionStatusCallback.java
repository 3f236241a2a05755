/*
 * Turns the Facebook SDK's login outcome into app state and a broadcast. onSuccess hands the token
 * and its expiry to Auth.facebookLogIn, with the origin given at construction, then posts the
 * LoginResult. A cancel is routed through onError as a FacebookOperationCanceledException, so
 * listeners see the same exception-carrying broadcast for both failure kinds.
 */
package peldetro.bright.camera.model.social.facebook;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.login.LoginResult;

import peldetro.bright.camera.model.auth.Auth;

/**
 * Ends a Facebook login: on success the app logs in through Auth with the new token. Every outcome
 * is posted as a FacebookSessionStatusBroadcast.
 */
public class FacebookSessionStatusCallback implements FacebookCallback<LoginResult> {
    private final Auth auth;
    private final String origin;

    public FacebookSessionStatusCallback(Auth auth, String origin) {
        this.auth = auth;
        this.origin = origin;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        AccessToken token = loginResult.getAccessToken();
        // The expiry goes over as epoch milliseconds from Date.getTime, and Auth is called before
        // the broadcast is posted.
        auth.facebookLogIn(token.getToken(), token.getExpires().getTime(), origin);
        FacebookSessionStatusBroadcast broadcast = new FacebookSessionStatusBroadcast();
        broadcast.loginResult = loginResult;
        broadcast.post();
    }

    @Override
    public void onCancel() {
        onError(new FacebookOperationCanceledException("Facebook login cancelled"));
    }

    @Override
    public void onError(FacebookException exception) {
        FacebookSessionStatusBroadcast broadcast = new FacebookSessionStatusBroadcast();
        broadcast.exception = exception;
        broadcast.post();
    }
}
