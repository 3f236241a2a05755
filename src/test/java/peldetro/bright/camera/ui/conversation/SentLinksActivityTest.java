/*
 * Robolectric tests for the sent-links screen. Each test starts a stub server and logs in with a
 * non-phantom login in setUp. It then seeds conversations with multipart POSTs sent through the
 * app's own HTTP client, builds SentLinksActivity and polls its adapter until the expected state
 * appears. The helpers read the private fields listAdapter and conversationsListLoader by
 * reflection, so renaming those fields breaks these tests. The tests cover paging by ten,
 * pull-to-refresh, opening the gallery on tap, connection-lost retry, notification broadcasts and
 * deletion. The static jpeg and createConversation helpers are public because the gallery test
 * reuses them.
 */
package peldetro.bright.camera.ui.conversation;

import static peldetro.bright.camera.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import peldetro.bright.camera.R;
import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.CommonApp;
import peldetro.bright.camera.model.api.ApiResponseHandler;
import peldetro.bright.camera.model.social.bcam.BCConversation;
import peldetro.bright.camera.ui.conversation.conversations.ConversationListAdapter;
import peldetro.bright.camera.ui.conversation.gallery.PicturesGalleryActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;

import mobi.bcam.common.http.results.StringResult;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SentLinksActivityTest {
    /**
     * The same endpoint takes the POSTs that create conversations and, in the delete test, the GET
     * that reads back what the server still holds.
     */
    private static final String CONVERSATIONS = "http://api.photo-service.example/api/v4/conversations";

    private StubServer stub;
    private CommonApp app;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // A server is started for each test, and tearDown stops it.
        stub = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        app = AppImpl.from(context);
        // The expiry is the current time plus 3600000 ms, one hour, so the token stays valid for
        // the whole test.
        app.auth().facebookLogIn("facebook-token", System.currentTimeMillis() + 3600000, "test");
        // The login state may not be set when the call returns, so requests wait until a full,
        // non-phantom login is reported.
        waitUntil(() -> app.auth().isLoggedInNotPhantom());
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Builds a 16x16 bitmap filled with one color and encodes it as a JPEG at quality 90, giving
     * decodable bytes to upload as a card image.
     */
    public static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A share-link upload, as the app makes one: a new conversation of the user, with one card. */
    public static void createConversation(CommonApp app, String id) throws Exception {
        // The invite_key text part carries the id; the tests later find the conversation by a uid
        // equal to it. The single card[file] part makes a conversation with one card, which the
        // list then shows as its cover.
        HttpPost post = new HttpPost(CONVERSATIONS);
        post.setEntity(MultipartEntityBuilder.create().addTextBody("invite_key", id)
                .addBinaryBody("card[file]", jpeg(), ContentType.DEFAULT_BINARY, "card.jpg").build());
        // ApiResponseHandler<Void> means the response body is not used; the call blocks until the
        // upload finishes.
        app.httpClient().execute(post, new ApiResponseHandler<Void>());
    }

    private static ConversationListAdapter adapter(SentLinksActivity activity) {
        return ReflectionHelpers.getField(activity, "listAdapter");
    }

    /** The list loads a further page on its own after each; a refresh asked for meanwhile is dropped. */
    private static void waitForLoads(SentLinksActivity activity) throws InterruptedException {
        final ConversationsListLoader loader = ReflectionHelpers.getField(activity, "conversationsListLoader");
        waitUntil(() -> !loader.isLoading());
    }

    /**
     * Scans the adapter linearly and returns false for an empty adapter.
     */
    private static boolean listed(SentLinksActivity activity, String id) {
        ConversationListAdapter adapter = adapter(activity);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).uid.equals(id)) return true;
        }
        return false;
    }

    /** A finger's pull down a pull-to-refresh view, from its top. */
    public static void pull(View view) {
        // Every event shares the down time, and event times rise to 700 ms after it. The finger
        // sits at the horizontal center, goes down at y=10, then makes 30 moves from y=20 to y=600
        // in steps of 20 before lifting at y=600.
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 700, MotionEvent.ACTION_UP, x, 600, 0));
    }

    @Test
    public void listsConversationsWithDateAndCoverRefreshesByPullAndLoadsTheNextPage() throws Exception {
        // Eleven conversations make one more than a page of ten, so c1 can only come with the
        // second page.
        for (int i = 1; i <= 11; i++) {
            createConversation(app, "c" + i);
        }
        final SentLinksActivity activity = Robolectric.buildActivity(SentLinksActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.feed_pullToRefresh)).getRefreshableView();

        // The newest page of ten, newest first.
        waitUntil(() -> adapter(activity).getCount() == 10);
        assertEquals("c11", adapter(activity).getItem(0).uid);
        // List children include header views, so with the list at its top the first data row is
        // the child at index getHeaderViewsCount().
        final View row = list.getChildAt(list.getHeaderViewsCount());
        BCConversation first = adapter(activity).getItem(0);
        assertEquals(DateFormat.format("MMM dd, yyyy", first.createdOn).toString(),
                ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The cover loads asynchronously, so the test polls until the ImageView holds a drawable
        // with a bitmap.
        waitUntil(() -> {
            BitmapDrawable cover = (BitmapDrawable) ((ImageView) row.findViewById(R.id.coverPhoto)).getDrawable();
            return cover != null && cover.getBitmap() != null;
        });
        assertEquals(View.GONE, row.findViewById(R.id.progress).getVisibility());

        // Scrolled to the end, the next (last) page comes.
        list.setSelection(list.getHeaderViewsCount() + 9);
        waitUntil(() -> adapter(activity).getCount() == 11);

        // A pull reloads: a conversation made meanwhile shows first.
        waitForLoads(activity);
        createConversation(app, "c12");
        list.setSelection(0);
        // Pull-to-refresh starts only from the top, so the test waits until the list is scrolled
        // up and its first child is not cut off above.
        waitUntil(() -> list.getFirstVisiblePosition() <= 1 && list.getChildAt(0).getTop() >= 0);
        pull((PullToRefreshListView) activity.findViewById(R.id.feed_pullToRefresh));
        waitUntil(() -> adapter(activity).getCount() > 0 && adapter(activity).getItem(0).uid.equals("c12"));

        // A tap on a conversation opens its pictures.
        waitUntil(() -> !list.isLayoutRequested());
        // The child index is the first data row's position minus the first visible position. For
        // example, with one header and the first visible position at 0, child 1 is the c12 row.
        list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).performClick();
        // Under Robolectric the started intent is recorded, not launched, so it can be read back
        // here.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicturesGalleryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("c12", opened.getStringExtra("conversation_id"));
    }

    @Test
    public void linksSharedWithoutSigningInPageToo() throws Exception {
        // Sharing without signing in logs in a phantom user, as ShareLinkTask does on its worker thread.
        app.auth().logout();
        // The phantom login runs on its own thread. join waits up to 30 s; if it times out, the
        // following assertion fails.
        Thread phantom = new Thread(() -> {
            try {
                app.auth().doPhantomLogIn();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        phantom.start();
        phantom.join(30000);
        assertTrue(app.auth().isPhantomLoggedIn());
        // Twelve conversations give a first page of ten and a second page of two.
        for (int i = 1; i <= 12; i++) {
            createConversation(app, "p" + i);
        }
        final SentLinksActivity activity = Robolectric.buildActivity(SentLinksActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.feed_pullToRefresh)).getRefreshableView();
        waitUntil(() -> adapter(activity).getCount() == 10);
        list.setSelection(list.getHeaderViewsCount() + 9);
        waitUntil(() -> adapter(activity).getCount() == 12);
    }

    @Test
    public void showsConnectionLostWhileTheServerIsUnreachableAndRetriesOnTap() throws Exception {
        createConversation(app, "c1");
        // Saves the server address so it can be restored for the retry.
        String server = System.getProperty(StubServer.PROPERTY);
        // A loopback port nobody listens on.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        System.setProperty(StubServer.PROPERTY, "127.0.0.1:" + closed.getLocalPort());
        closed.close();

        final SentLinksActivity activity = Robolectric.buildActivity(SentLinksActivity.class).setup().get();
        final View connectionLost = activity.findViewById(R.id.connectionLostLayout);
        waitUntil(() -> connectionLost.getVisibility() == View.VISIBLE);

        // The address is restored before the tap, so the retry reaches the stub server.
        System.setProperty(StubServer.PROPERTY, server);
        connectionLost.performClick();
        waitUntil(() -> adapter(activity).getCount() == 1);
        // The layout is made INVISIBLE, not GONE, once the retry succeeds.
        assertEquals(View.INVISIBLE, connectionLost.getVisibility());
    }

    @Test
    public void aNotificationBumpsTheCountOrRefreshesForANewConversation() throws Exception {
        createConversation(app, "c1");
        final SentLinksActivity activity = Robolectric.buildActivity(SentLinksActivity.class).setup().get();
        waitUntil(() -> adapter(activity).getCount() == 1);

        // This broadcast has no NOTIFICATION_TYPE extra and names a conversation already listed,
        // so its new-message count rises to 1 and no reload is needed.
        activity.sendBroadcast(new Intent("CONVERSATION_NOTIFICATION").putExtra("CONVERSATION_ID", "c1")
                .putExtra("NOTIFICATION_MESSAGE", "A new picture"));
        // Idling the main looper delivers the broadcast before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter(activity).getItem(0).newMessagesCount);

        // The broadcast below triggers a refresh, so any load still in flight must end first or
        // the refresh is dropped.
        waitForLoads(activity);
        createConversation(app, "c2");
        // The conversation_new_invitation type makes the list reload instead of bumping a count,
        // which brings in c2.
        activity.sendBroadcast(new Intent("CONVERSATION_NOTIFICATION").putExtra("CONVERSATION_ID", "c2")
                .putExtra(SentLinksActivity.NOTIFICATION_TYPE, "conversation_new_invitation")
                .putExtra("NOTIFICATION_MESSAGE", "A new conversation"));
        waitUntil(() -> listed(activity, "c2"));
    }

    @Test
    public void deleteRemovesTheConversationFromTheServerAndTheList() throws Exception {
        createConversation(app, "c1");
        createConversation(app, "c2");
        final SentLinksActivity activity = Robolectric.buildActivity(SentLinksActivity.class).setup().get();
        waitUntil(() -> adapter(activity).getCount() == 2);

        // Both the list and the server's copy are checked afterwards.
        Conversations.delete(activity, "c1");
        waitUntil(() -> !listed(activity, "c1"));
        assertTrue(listed(activity, "c2"));
        String onServer = app.httpClient().execute(CONVERSATIONS, new StringResult());
        // Matching the quoted id checks for the whole JSON string value, not just a substring of
        // another id.
        assertFalse(onServer.contains("\"c1\""));
        assertTrue(onServer.contains("\"c2\""));
    }
}
