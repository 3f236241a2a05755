/*
 * Runs CommonLoadFollowRelationTask against a local StubServer and checks two things: the relation
 * the server records for the app's user, and the integer code the task hands to its callback.
 * setUp starts a fresh server for each test and tearDown stops it. run() executes the task, pumps
 * the main looper until the callback has fired, and returns the code. sessionCookie() reads the
 * app client's session cookie, so the test can fetch the server's own record for that user and
 * inspect its relationships map after each call.
 */
package peldetro.bright.camera.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.CommonApp;
import peldetro.bright.camera.ui.profile.CommonLoadFollowRelationTask.RelationAction;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.http.results.StringResult;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppApiRoute;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommonLoadFollowRelationTaskTest {
    private StubServer server;
    private Application context;
    private CommonApp app;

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
    public void followsUnfollowsBlocksAndUnblocksOnTheServer() throws Exception {
        // Another device's user, made by its own client so the app's session stays the app user's.
        String reply = new HttpClient().execute(
                new HttpPost("https://api.photoapp.example/api/v4/service/device/login/other-device"), new StringResult());
        // Takes the first numeric "id" field of the raw reply as the other user's id; assertTrue
        // fails the test if the reply has none.
        Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(reply);
        assertTrue(id.find());
        long otherId = Long.parseLong(id.group(1));
        // The phantom login runs on the app's own client, after the other device's login, so the
        // session cookie read below belongs to the app user.
        app.auth().doPhantomLogIn();
        // me is the server's record for the app user; the assertions below read its relationships
        // map, keyed by the other user's id, where null means no relation.
        AppApiRoute.User me = server.app.session(sessionCookie().getValue());

        // Each action returns 0 on success; the follow, unfollow, block, unblock order checks that
        // each call sets or clears the single entry the call before it left.
        assertEquals(0, run(String.valueOf(otherId), RelationAction.RELATION_FOLLOW));
        assertEquals("follow", me.relationships.get(otherId));
        assertEquals(0, run(String.valueOf(otherId), RelationAction.RELATION_UNFOLLOW));
        assertNull(me.relationships.get(otherId));
        assertEquals(0, run(String.valueOf(otherId), RelationAction.RELATION_BLOCK));
        assertEquals("block", me.relationships.get(otherId));
        assertEquals(0, run(String.valueOf(otherId), RelationAction.RELATION_UNBLOCK));
        assertNull(me.relationships.get(otherId));
    }

    @Test
    public void returnsTheServersErrorCode() throws Exception {
        // No user 1 on the server.
        assertEquals(404, run("1", RelationAction.RELATION_FOLLOW));
    }

    private int run(String userId, RelationAction action) throws Exception {
        // outcome[0] holds the result and outcome[1] a marker: "done" on success or the Throwable,
        // so a null marker means the callback hasn't run even when the result itself is null.
        final Object[] outcome = new Object[2];
        new CommonLoadFollowRelationTask(context, userId, action).execute(new CallbackAsyncTask.Callback<Integer>() {
            @Override
            public void onFinish(CallbackAsyncTask<Integer> task, Integer result, Throwable error) {
                outcome[0] = result;
                outcome[1] = error == null ? "done" : error;
            }
        });
        // The callback is delivered through the main looper, which runs queued work here only when
        // idled, so the loop sleeps, idles and retries for up to 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (outcome[1] == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the task failed, this fails with the Throwable shown as the actual value.
        assertEquals("done", outcome[1]);
        return (Integer) outcome[0];
    }

    /**
     * Returns null when no session cookie is stored, in which case the lookup in the test throws.
     */
    private Cookie sessionCookie() {
        for (Cookie cookie : app.httpClient().client().getCookieStore().getCookies()) {
            if (cookie.getName().equals("PHPSESSID")) {
                return cookie;
            }
        }
        return null;
    }
}
