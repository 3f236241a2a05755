/*
 * Robolectric tests drive the Instagram pictures segment through a simulated login and check what
 * its list shows, against a StubServer started before each test and stopped after it. logIn hands
 * the auth activity's WebViewClient a redirect URL whose fragment carries the access token, then
 * feeds the finished activity's result code and intent into the segment's callback. The second
 * test stops the stub before logging in so that the first load fails, then starts a new stub and
 * refreshes by pulling the list.
 */
package peldetro.bright.camera.ui.social.instagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static peldetro.bright.camera.ui.social.facebook.FacebookPhotosTest.count;
import static peldetro.bright.camera.ui.conversation.SentLinksActivityTest.pull;
import static peldetro.bright.camera.Waits.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.model.social.instagram.Instagram;
import peldetro.bright.camera.ui.common.PictureFullScreenGenericActivity;
import peldetro.bright.camera.ui.social.Social;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InstagramPicturesTest {
    private StubServer stub;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start(0);
        // A bare Activity hosts the segment's view, so the test can find its views and read the
        // intents it starts from the activity's shadow.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** Logs in as Instagram's redirect would, and hands the result on as MainActivity does. */
    private void logIn(InstagramPicturesSegment segment, String token) {
        InstagramAuthWebActivity auth = Robolectric.buildActivity(InstagramAuthWebActivity.class).setup().get();
        WebView webView = (WebView) auth.findViewById(R.id.webView);
        // Calling shouldOverrideUrlLoading directly stands in for the WebView reaching Instagram's
        // redirect, with the token after access_token= in the fragment.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "http://app-redirect.example/instagram/login-redirect-android#access_token=" + token);
        // The auth activity must have finished on that URL, or it would have no result to pass on.
        assertTrue(auth.isFinishing());
        // The request code 2000 is passed as given; the result code and intent come from the
        // finished auth activity's shadow.
        segment.processInstagramCallback(2000, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
    }

    @Test
    public void afterLoginThePicturesLoadAndPageAndAPictureOpensFullScreen() throws Exception {
        InstagramPicturesSegment segment = new InstagramPicturesSegment();
        host.setContentView(segment.createView(host, host.getLayoutInflater()));
        // Before login, the login button holder is what shows.
        assertEquals(View.VISIBLE, host.findViewById(R.id.login_button_holder).getVisibility());

        logIn(segment, "ig-token-1");
        assertTrue(Instagram.instance(host).isLoggedIn());
        assertEquals(View.VISIBLE, host.findViewById(R.id.content).getVisibility());

        // Seven pictures come three to a page, and three to a row.
        final ListView list = ((PullToRefreshListView) host.findViewById(R.id.listView)).getRefreshableView();
        // Loading is asynchronous, so the test polls until three rows are there rather than
        // asserting at once.
        waitUntil(() -> count(list) == 3);
        // Children are offset by the header view count because the pull-to-refresh list puts its
        // header views first.
        final ViewGroup firstRow = (ViewGroup) list.getChildAt(list.getHeaderViewsCount());
        // The click waits until the row's image has a drawable.
        waitUntil(() -> ((ImageView) firstRow.findViewById(R.id.shadow_content)).getDrawable() != null);
        firstRow.findViewById(R.id.shadow_content).performClick();

        // The click does not launch anything here; the intent it started is read back from the
        // host's shadow.
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(Social.ACTION_OPEN_INSTAGRAM_PICTURE_FULLSREEN, open.getAction());
        // Resolving the intent checks that the action is routed to
        // PictureFullScreenGenericActivity.
        assertEquals(PictureFullScreenGenericActivity.class.getName(),
                host.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        assertTrue(open.getStringExtra("image_url").endsWith("_640x640.jpg"));
        assertEquals(5, open.getIntExtra("origin", 0));
    }

    @Test
    public void picturesLoadedAfterAFailedLoadHideItsErrorText() throws Exception {
        InstagramPicturesSegment segment = new InstagramPicturesSegment();
        host.setContentView(segment.createView(host, host.getLayoutInflater()));
        // Stopping the stub before login makes the first load fail.
        stub.stop();
        logIn(segment, "ig-token-1");
        final TextView emptyText = (TextView) host.findViewById(R.id.listEmptyText);
        waitUntil(() -> emptyText.getVisibility() == View.VISIBLE);
        assertEquals("Couldn't load the photos", emptyText.getText().toString());

        // The new server is stored back in the field, so tearDown stops this one rather than the
        // one already stopped.
        stub = StubServer.start(0);
        PullToRefreshListView refresh = (PullToRefreshListView) host.findViewById(R.id.listView);
        pull(refresh);
        waitUntil(() -> count(refresh.getRefreshableView()) == 3);
        // Rows arriving after the failure must hide the error text shown earlier.
        assertEquals(View.GONE, emptyText.getVisibility());
    }
}
