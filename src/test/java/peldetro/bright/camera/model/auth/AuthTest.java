/*
 * Tests login state kept by Auth against a local StubServer: a phantom login from a worker thread,
 * a Facebook login that persists into a new Auth, logout, a Facebook login the server cannot
 * confirm, and the install referrer sent with a login. StateChanged messages gather in states
 * through the handler field. The helpers check that the HTTP client's PHPSESSID cookie is a
 * session the server knows for the logged-in user.
 */
package peldetro.bright.camera.model.auth;

import static peldetro.bright.camera.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.CommonApp;
import peldetro.bright.camera.ui.dialogs.invite.InviteUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.message.Handler;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;

import org.apache.http.cookie.Cookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    private StubServer server;
    private Application context;
    private CommonApp app;
    private final List<StateChanged> states = new ArrayList<StateChanged>();
    private final Handler<StateChanged> stateHandler = new Handler<StateChanged>(StateChanged.class) {
        @Override
        protected void handle(StateChanged message) {
            states.add(message);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        app = AppImpl.from(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void phantomLogInOnWorkerThreadEndsLoggedInWithSession() throws Exception {
        final Auth auth = app.auth();
        final Exception[] failure = new Exception[1];
        // ShareLinkTask logs in this way, blocking on its worker thread.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    auth.doPhantomLogIn();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        worker.start();
        worker.join(30000);
        // Any exception the worker caught fails the test here.
        assertNull(failure[0]);
        // The phantom login has ended once the latest recorded state is no longer logging in.
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !states.isEmpty() && !states.get(states.size() - 1).isLoggingIn;
            }
        });

        assertTrue(auth.isPhantomLoggedIn());
        assertFalse(auth.isLoggedInNotPhantom());
        assertSessionOf(auth.getUserId());
    }

    @Test
    public void facebookLogInEndsLoggedInAndSurvivesRestart() throws Exception {
        final Auth auth = app.auth();
        // The expiry is an hour from now in milliseconds; the call returns at once with the login
        // in progress, and it finishes later.
        auth.facebookLogIn("fb-token-1", System.currentTimeMillis() + 3600000, "test");
        assertTrue(auth.isLoggingIn());
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !auth.isLoggingIn();
            }
        });
        // One more idle delivers messages posted as the login ended, so the last recorded state is
        // the final one.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(auth.isLoggedInNotPhantom());
        assertTrue(auth.hasAuthData(Auth.LoginType.FACEBOOK));
        assertSessionOf(auth.getUserId());
        // The first state marks the start of logging in and the last the logged-in end.
        assertTrue(states.get(0).isLoggingIn);
        StateChanged last = states.get(states.size() - 1);
        assertTrue(last.isLoggedIn);
        assertFalse(last.isLoggingIn);

        // A new start reads the login back and carries the same session.
        HttpClient httpClient = new HttpClient();
        Auth restarted = new Auth(context, httpClient);
        assertTrue(restarted.isLoggedInNotPhantom());
        assertEquals(auth.getUserId(), restarted.getUserId());
        assertEquals(sessionCookie(app.httpClient()).getValue(), sessionCookie(httpClient).getValue());
    }

    @Test
    public void logoutForgetsLoginTokenAndSession() throws Exception {
        final Auth auth = app.auth();
        auth.facebookLogIn("fb-token-2", System.currentTimeMillis() + 3600000, "test");
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return auth.isLoggedInNotPhantom();
            }
        });
        // Clears the login's states, so the last one checked after logout is logout's own.
        states.clear();

        auth.logout();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(auth.isLoggedInNotPhantom());
        // A logged-out Auth reports user id 0.
        assertEquals(0, auth.getUserId());
        assertFalse(auth.hasAuthData(Auth.LoginType.FACEBOOK));
        assertNull(sessionCookie(app.httpClient()));
        assertFalse(states.get(states.size() - 1).isLoggedIn);
        // A new Auth finds no saved login either.
        assertFalse(new Auth(context, new HttpClient()).isLoggedInNotPhantom());
    }

    @Test
    public void aRefusedFacebookLoginForgetsTheTokenInTheSdkToo() throws Exception {
        // A current SDK token is set first, so the test can check that a failed login clears it.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-3", FacebookSdk.getApplicationId(), "3",
                Collections.singletonList("user_photos"), Collections.<String>emptyList(),
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000), new Date()));
        // The app API can't confirm the token: a loopback port nobody listens on.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        // The StubServer.PROPERTY system property is pointed at a loopback port whose socket is
        // closed right after, so requests to it are refused.
        System.setProperty(StubServer.PROPERTY, "127.0.0.1:" + closed.getLocalPort());
        closed.close();

        final Auth auth = app.auth();
        auth.facebookLogIn("fb-token-3", System.currentTimeMillis() + 3600000, "test");
        waitFor(() -> !auth.isLoggingIn());
        // A login the server refuses leaves no saved Facebook data.
        assertFalse(auth.hasAuthData(Auth.LoginType.FACEBOOK));
        // MainActivity logs in with the SDK's token on every activity result while logged out.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void installReferrerGoesWithTheNextLoginOnly() throws Exception {
        // Sends an install referrer broadcast to this package, then idles the main looper so the
        // receiver runs before the login.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName()).putExtra("referrer", "utm_source=invite"));
        shadowOf(Looper.getMainLooper()).idle();

        // Runs on the test thread and returns only after the login, so the server's session can be
        // read at once.
        app.auth().doPhantomLogIn();

        // The server's session for the new cookie must carry the referrer, and the app must no
        // longer hold its stored copy.
        assertEquals("utm_source=invite", server.app.session(sessionCookie(app.httpClient()).getValue()).referrer);
        assertFalse(InviteUtils.hasReferrer(context));
    }

    /** The client holds a PHPSESSID that the server knows as this user's session. */
    private void assertSessionOf(long userId) {
        Cookie cookie = sessionCookie(app.httpClient());
        assertNotNull(cookie);
        assertNotNull(server.app.session(cookie.getValue()));
        assertEquals(userId, server.app.session(cookie.getValue()).id);
    }

    /**
     * Returns the client's PHPSESSID cookie, or null when it holds none; other cookies are
     * ignored.
     */
    private static Cookie sessionCookie(HttpClient httpClient) {
        for (Cookie cookie : httpClient.client().getCookieStore().getCookies()) {
            if (cookie.getName().equals("PHPSESSID")) {
                return cookie;
            }
        }
        return null;
    }
}
