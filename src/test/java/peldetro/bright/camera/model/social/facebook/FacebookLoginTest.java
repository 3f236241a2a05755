/*
 * Tests the Facebook login flow under Robolectric. FacebookUtils.showLoginDialog opens the SDK's
 * FacebookActivity, and the outcome reaches FacebookSessionStatusCallback either through the app's
 * callback manager or by a direct call. Each outcome arrives as a FacebookSessionStatusBroadcast,
 * which the handler field appends to broadcasts, so the test waits on the size of that list. A
 * successful login also logs the app's Auth in with Facebook data, and FacebookUtils.clearData
 * removes the SDK's current token. A StubServer runs for the whole test.
 */
package peldetro.bright.camera.model.social.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static peldetro.bright.camera.Waits.waitUntil;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import mobi.bcam.common.message.Handler;
import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.model.auth.Auth;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    private StubServer stub;
    private final List<FacebookSessionStatusBroadcast> broadcasts = new ArrayList<>();
    /**
     * The Handler is bound to the message class, and messages are appended in arrival order, so
     * index 0 holds the first outcome.
     */
    private final Handler<FacebookSessionStatusBroadcast> handler = new Handler<FacebookSessionStatusBroadcast>(FacebookSessionStatusBroadcast.class) {
        @Override
        protected void handle(FacebookSessionStatusBroadcast message) {
            broadcasts.add(message);
        }
    };

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start(0);
        // No Play services here: the SDK's advertising-id lookup must find no service rather than
        // a null binder.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void theLoginDialogsOutcomeLogsTheAppInOrIsBroadcastAndLogoutClearsTheToken() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Auth auth = AppImpl.from(activity).auth();
        FacebookSessionStatusCallback callback = new FacebookSessionStatusCallback(auth, "test");

        FacebookUtils.showLoginDialog(activity, callback);
        // showLoginDialog starts the SDK's own FacebookActivity and does not return a result
        // directly.
        assertEquals(FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The user backs out of the SDK's dialog: the result comes back through the callback manager.
        AppImpl.from(activity).getCallbackManager().onActivityResult(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_CANCELED, null);
        // waitUntil polls until the cancellation has been broadcast, because it is delivered
        // asynchronously.
        waitUntil(() -> broadcasts.size() == 1);
        // A cancelled dialog arrives as a FacebookOperationCanceledException on the broadcast
        // instead of a login result.
        assertTrue(broadcasts.get(0).exception instanceof FacebookOperationCanceledException);

        // The SDK reports a login.
        AccessToken token = new AccessToken("fb-token-9", FacebookSdk.getApplicationId(), "9",
                Arrays.asList("public_profile", "user_photos"), Collections.<String>emptyList(),
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000), new Date());
        // The token is valid for an hour from now and is made current before the callback runs, as
        // after a real SDK login.
        AccessToken.setCurrentAccessToken(token);
        // The granted permissions are the token's own, and the declined set is empty.
        LoginResult login = new LoginResult(token, new HashSet<>(token.getPermissions()), new HashSet<String>());
        callback.onSuccess(login);
        // The login work completes asynchronously, so the wait requires both the second broadcast
        // and Auth reporting a non-phantom login.
        waitUntil(() -> broadcasts.size() == 2 && auth.isLoggedInNotPhantom());
        // The broadcast carries the same LoginResult object that was passed to onSuccess.
        assertSame(login, broadcasts.get(1).loginResult);
        assertTrue(auth.hasAuthData(Auth.LoginType.FACEBOOK));

        // clearData logs the SDK out, which leaves no current access token.
        FacebookUtils.clearData(activity);
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
