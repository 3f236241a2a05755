/*
 * Exercises the Facebook albums and photos screens against StubServer's Graph replies, with an SDK
 * access token set in setUp and cleared in tearDown. The first test walks from the albums segment
 * to the photos activity, then to the full-screen picture, and finally to the edit intent. The
 * other tests check the error text and a pull-to-refresh made while a later page is held
 * unanswered. count() and childShowing() are shared helpers: count() unwraps header adapters so
 * header and footer rows aren't counted.
 */
package peldetro.bright.camera.ui.social.facebook;

import static peldetro.bright.camera.Waits.waitFor;
import static peldetro.bright.camera.ui.conversation.SentLinksActivityTest.pull;
import static peldetro.bright.camera.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import mobi.bcam.common.http.results.StringResult;

import org.apache.http.client.methods.HttpGet;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.R;
import peldetro.bright.camera.model.card.CardData;
import peldetro.bright.camera.model.social.facebook.FacebookAlbum;
import peldetro.bright.camera.model.social.facebook.FacebookPhoto;
import peldetro.bright.camera.ui.common.PictureFullScreenGenericActivity;
import peldetro.bright.camera.ui.edit.EditPictureActivity;
import peldetro.bright.camera.ui.social.facebook.gridview.FacebookPhotosActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookPhotosTest {
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start(0);
        // The token string is the one the Graph requests in these tests carry, and it stays valid
        // for one hour from now.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-1", FacebookSdk.getApplicationId(), "1",
                Arrays.asList("public_profile", "user_photos"), Collections.<String>emptyList(),
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000), new Date()));
    }

    @After
    public void tearDown() {
        // The SDK keeps the token for the whole run: a later MainActivity would log in with it.
        AccessToken.setCurrentAccessToken(null);
        stub.stop();
    }

    public static int count(AdapterView<?> view) {
        Adapter adapter = view.getAdapter();
        // Pull-to-refresh lists wrap their adapter in a HeaderViewListAdapter whose count includes
        // header and footer views, e.g. 3 albums plus one footer give 4; the wrapped adapter gives
        // 3.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter.getCount();
    }

    /** The visible row or cell (a direct child of the list) whose text view with this id shows text. */
    static View childShowing(AdapterView<?> view, int textId, String text) {
        // Only laid-out children are searched, so a row scrolled out of view yields null.
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView title = (TextView) view.getChildAt(i).findViewById(textId);
            if (title != null && text.equals(title.getText().toString())) return view.getChildAt(i);
        }
        return null;
    }

    @Test
    public void albumsLoadAndPageAnAlbumOpensItsPhotosWhichPageAndAPhotoOpensFullScreenForEditing() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookAlbumsSegment segment = new FacebookAlbumsSegment();
        // The segment's view is hosted in a plain Activity, so the album click's intent shows up
        // as that host's started activity.
        host.setContentView(segment.createView(host, host.getLayoutInflater()));
        final AdapterView<?> albums = ((PullToRefreshListView) host.findViewById(R.id.albums_list)).getRefreshableView();

        // Two albums come in the first Graph page; the list at its bottom asks for the third.
        waitUntil(() -> count(albums) == 3);
        assertEquals(View.VISIBLE, host.findViewById(R.id.content).getVisibility());
        waitUntil(() -> childShowing(albums, R.id.title, "Mobile Uploads") != null);
        childShowing(albums, R.id.title, "Mobile Uploads").performClick();

        Intent photosIntent = shadowOf(host).getNextStartedActivity();
        FacebookAlbum album = (FacebookAlbum) photosIntent.getSerializableExtra(FacebookPhotosActivity.EXTRA_ALBUM);
        assertEquals("Mobile Uploads", album.name);
        FacebookPhotosActivity photos = Robolectric.buildActivity(FacebookPhotosActivity.class, photosIntent).setup().get();
        final AdapterView<?> grid = ((PullToRefreshGridView) photos.findViewById(R.id.gridview)).getRefreshableView();
        // All five photos must arrive across pages, and the fourth cell's image must be set,
        // before that cell is clicked.
        waitUntil(() -> count(grid) == 5);
        waitUntil(() -> grid.getChildCount() == 5 && ((ImageView) grid.getChildAt(3).findViewById(R.id.shadow_content)).getDrawable() != null);

        // Position 3 is the fourth photo: its source becomes the full-screen image_url, and its id
        // becomes the card's sourceServiceShareId.
        FacebookPhoto fourth = (FacebookPhoto) grid.getItemAtPosition(3);
        grid.getChildAt(3).findViewById(R.id.shadow_content).performClick();
        Intent fullScreenIntent = shadowOf(photos).getNextStartedActivity();
        assertEquals(PictureFullScreenGenericActivity.class.getName(), fullScreenIntent.getComponent().getClassName());
        assertEquals(fourth.source, fullScreenIntent.getStringExtra("image_url"));

        PictureFullScreenGenericActivity fullScreen = Robolectric.buildActivity(PictureFullScreenGenericActivity.class, fullScreenIntent).setup().get();
        final ImageView image = (ImageView) fullScreen.findViewById(R.id.image);
        waitUntil(() -> image.getDrawable() != null);
        fullScreen.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(fullScreen).getNextStartedActivity();
        assertEquals(EditPictureActivity.class.getName(), edit.getComponent().getClassName());
        CardData card = (CardData) edit.getSerializableExtra("card_data");
        assertEquals(fourth.id, card.sourceServiceShareId);
        assertEquals(11, card.origin);
        // The edit screen is given a local file that the full-screen step has already written.
        assertTrue(new java.io.File(card.source.getPath()).exists());
    }

    @Test
    public void aGraphErrorReplyShowsTheScreensErrorText() throws Exception {
        // albumNamed builds an album whose id the server doesn't know, so its photo request gets a
        // Graph error reply.
        Intent intent = new Intent().putExtra(FacebookPhotosActivity.EXTRA_ALBUM, albumNamed("no-such-album"));
        FacebookPhotosActivity photos = Robolectric.buildActivity(FacebookPhotosActivity.class, intent).setup().get();
        final TextView errorText = (TextView) photos.findViewById(R.id.listEmptyText);

        waitUntil(() -> errorText.getVisibility() == View.VISIBLE);
        assertEquals("Couldn't load the photos", errorText.getText().toString());
        assertEquals(View.GONE, photos.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void aPullWhileALaterPageLoadsShowsTheAlbumFromItsFirstPage() throws Exception {
        // Mobile Uploads, the token's second album: five photos, two to a page.
        AppImpl.from(RuntimeEnvironment.getApplication()).httpClient().execute(
                new HttpGet("https://graph.facebook.com/me/albums?access_token=fb-token-1"), new StringResult());
        Intent intent = new Intent().putExtra(FacebookPhotosActivity.EXTRA_ALBUM, albumNamed("5003"));
        // Only create() runs, so the grid isn't shown yet and loads just the first page, two
        // photos.
        ActivityController<FacebookPhotosActivity> controller = Robolectric.buildActivity(FacebookPhotosActivity.class, intent).create();
        PullToRefreshGridView refresh = (PullToRefreshGridView) controller.get().findViewById(R.id.gridview);
        final AdapterView<?> grid = refresh.getRefreshableView();
        waitFor(() -> count(grid) == 2);
        // The stub server address is saved so it can be restored once the held request is
        // accepted.
        String server = System.getProperty(StubServer.PROPERTY);
        // This socket accepts but never answers, so the grid's request for the second page stays
        // pending for as long as the socket is held open.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Shown, the grid asks for the second page, which a server holds unanswered while the user pulls.
            System.setProperty(StubServer.PROPERTY, "127.0.0.1:" + silent.getLocalPort());
            controller.start().resume().visible();
            // The accept waits at most 30 seconds, so the test fails instead of hanging if the
            // grid never asks.
            silent.setSoTimeout(30000);
            try (Socket held = silent.accept()) {
                // The address is restored before the pull, so the refresh reaches the stub server
                // while the old request is still held.
                System.setProperty(StubServer.PROPERTY, server);
                pull(refresh);
                assertTrue(refresh.isRefreshing());
                waitUntil(() -> !refresh.isRefreshing());
            }
        }
        waitUntil(() -> count(grid) == 5);
        // The first item is the first page's photo, which shows that the pull restarted the album
        // rather than appending after the held page.
        assertEquals("5004", ((FacebookPhoto) grid.getItemAtPosition(0)).id);
    }

    private static FacebookAlbum albumNamed(String id) throws Exception {
        JsonParser parser = new JsonFactory().createJsonParser("{\"id\":\"" + id + "\",\"name\":\"x\",\"count\":1}");
        // Moves the parser onto the object's opening token before the constructor reads it.
        parser.nextToken();
        return new FacebookAlbum(parser);
    }
}
