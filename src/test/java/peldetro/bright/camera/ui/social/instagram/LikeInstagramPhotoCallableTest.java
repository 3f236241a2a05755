/*
 * Checks LikeInstagramPhotoCallable against the stub server, through the app's own HttpClient. The
 * test reads the recent-media feed, takes the first media id it finds, likes that media, then
 * unlikes it. After each call it reads the feed again and expects the first user_has_liked value
 * to have flipped.
 */
package peldetro.bright.camera.ui.social.instagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import peldetro.bright.camera.common.AppImpl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.http.results.StringResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LikeInstagramPhotoCallableTest {
    private static final String RECENT = "https://api.instagram.com/v1/users/self/media/recent/?access_token=ig-token";
    private StubServer server;
    private HttpClient httpClient;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // This is the HttpClient the app itself uses, taken from the Robolectric application, so
        // requests go the way the app's would.
        httpClient = AppImpl.from(RuntimeEnvironment.getApplication()).httpClient();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void likesAndUnlikesTheMedia() throws Exception {
        // The first quoted id value in the raw JSON is taken as the media to like; the response is
        // matched as text, not parsed.
        Matcher id = Pattern.compile("\"id\":\"(\\w+)\"").matcher(httpClient.execute(RECENT, new StringResult()));
        assertTrue(id.find());
        String mediaId = id.group(1);

        new LikeInstagramPhotoCallable(httpClient, mediaId, "ig-token", true).call();
        assertEquals("true", firstLiked());
        new LikeInstagramPhotoCallable(httpClient, mediaId, "ig-token", false).call();
        assertEquals("false", firstLiked());
    }

    /**
     * Each call fetches a fresh copy of the feed, so it sees the effect of the last like or
     * unlike.
     */
    private String firstLiked() throws Exception {
        // The pattern matches only unquoted word values such as true or false, and the assertion
        // fails when the field is absent.
        Matcher liked = Pattern.compile("\"user_has_liked\":(\\w+)").matcher(httpClient.execute(RECENT, new StringResult()));
        assertTrue(liked.find());
        return liked.group(1);
    }
}
