/*
 * Tests PostCardService, which keeps cards in a database queue and posts them to a local
 * StubServer. It covers adding, posting after a kick start, failure with a toast and a kept row,
 * retry, removal, and the queue's order after a removal. command makes a new service when the last
 * one stopped itself, card builds a CardData from a small PNG, and rows reads the queue's ids and
 * statuses through the content provider. CardPosted and CardPostFailed messages gather in lists
 * that the tests wait on.
 */
package peldetro.bright.camera.model.card.post;

import static peldetro.bright.camera.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.TextView;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.R;
import peldetro.bright.camera.model.card.CardData;
import peldetro.bright.camera.model.card.CardsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.bcam.common.http.results.FileResult;
import mobi.bcam.common.message.Handler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PostCardServiceTest {
    private StubServer server;
    private Application context;
    private ServiceController<PostCardService> service;
    private final List<CardPosted> posted = new ArrayList<CardPosted>();
    private final List<CardPostFailed> failed = new ArrayList<CardPostFailed>();
    private final Handler<CardPosted> postedHandler = new Handler<CardPosted>(CardPosted.class) {
        @Override
        protected void handle(CardPosted message) {
            posted.add(message);
        }
    };
    private final Handler<CardPostFailed> failedHandler = new Handler<CardPostFailed>(CardPostFailed.class) {
        @Override
        protected void handle(CardPostFailed message) {
            failed.add(message);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void addQueuesTheCardAndPostsItRendered() throws Exception {
        // The request key sent as request_id comes back in the CardPosted message.
        command(add("first"));
        waitFor(() -> posted.size() == 1);

        assertEquals("first", posted.get(0).requestKey);
        // The server has the rendered card: a square JPEG of the card size.
        File received = new File(context.getCacheDir(), "received.jpg");
        // Downloads the posted card from the server by its posted id into the cache directory.
        AppImpl.from(context).httpClient().execute("http://photos.example/files/" + posted.get(0).postedCardId + ".jpg",
                new FileResult(received));
        Bitmap card = BitmapFactory.decodeFile(received.getPath());
        // The 40 by 30 source comes back rendered as a square of CardsUtils.CARD_SIZE on each
        // side.
        assertEquals(CardsUtils.CARD_SIZE, card.getWidth());
        assertEquals(CardsUtils.CARD_SIZE, card.getHeight());
        // A posted card leaves the queue.
        assertEquals(0, rows().size());
    }

    @Test
    public void kickStartPostsWhatWasQueuedBeforeARestart() throws Exception {
        // Queues a card straight into TaskQueue without the service, as a previous run would have
        // left it.
        new TaskQueue(context).addTask(card(), new PostCardParams(false, false, false), "queued");

        // A kick start makes the new service post what it finds in the queue.
        command(new Intent(context, PostCardService.class).putExtra("action", PostCardService.ACTION_KICK_START));
        waitFor(() -> posted.size() == 1);

        assertEquals("queued", posted.get(0).requestKey);
        assertEquals(0, rows().size());
    }

    @Test
    public void aFailedPostIsReportedKeptAndPostedOnRetry() throws Exception {
        server.stop();
        command(add("offline"));
        // Waits for both the failure message and the service stopping itself, so the next command
        // builds a new service.
        waitFor(() -> failed.size() == 1 && shadowOf(service.get()).isStoppedBySelf());

        assertEquals("offline", failed.get(0).requestKey);
        TextView toastText = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals(context.getString(R.string.post_card_fail), toastText.getText().toString());
        List<long[]> rows = rows();
        // Index 1 of a row is its status; the failed card stays in the queue marked as failed.
        assertEquals(QueuedCards.STATUS_SEND_FAILED, rows.get(0)[1]);
        // A failed card waits for a retry: a kick start passes it over.
        command(new Intent(context, PostCardService.class).putExtra("action", PostCardService.ACTION_KICK_START));
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals(1, failed.size());

        server = StubServer.start(0);
        // A retry names the failed row by id, and with the server back the card posts and its row
        // goes.
        command(new Intent(context, PostCardService.class).putExtra("action", PostCardService.ACTION_RETRY)
                .putExtra("id", rows.get(0)[0]));
        waitFor(() -> posted.size() == 1);

        assertEquals("offline", posted.get(0).requestKey);
        assertEquals(0, rows().size());
    }

    @Test
    public void removeDropsAQueuedCard() throws Exception {
        server.stop();
        command(add("unwanted"));
        waitFor(() -> failed.size() == 1 && shadowOf(service.get()).isStoppedBySelf());
        // The failed card's row id, read before removing it.
        long id = rows().get(0)[0];

        // Removal takes effect within startCommand: with no wait, the row is already gone and the
        // service has stopped itself.
        command(new Intent(context, PostCardService.class).putExtra("action", PostCardService.ACTION_REMOVE).putExtra("id", id));

        assertEquals(0, rows().size());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aRemovalBeforeTheNextTaskSkipsNoCard() throws Exception {
        // Takes the next task, removes it by id, then adds another; next must then return b and
        // not skip it.
        TaskQueue queue = new TaskQueue(context);
        queue.addTask(card(), new PostCardParams(false, false, false), "a");
        queue.remove(queue.next().id);
        queue.addTask(card(), new PostCardParams(false, false, false), "b");

        assertTrue(queue.hasNext());
        assertEquals("b", queue.next().requestKey);
    }

    /**
     * Builds an ACTION_ADD intent with a fresh card, params with three false flags and the given
     * request key.
     */
    private Intent add(String requestKey) throws Exception {
        return new Intent(context, PostCardService.class)
                .putExtra("action", PostCardService.ACTION_ADD)
                .putExtra("card", card())
                .putExtra("params", new PostCardParams(false, false, false))
                .putExtra("request_id", requestKey);
    }

    /**
     * Writes a 40 by 30 PNG, still blank from createBitmap, to the cache directory and turns its
     * file URI into a card.
     */
    private CardData card() throws Exception {
        File file = new File(context.getCacheDir(), "source.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return CardsUtils.createCardFromUri(context, Uri.fromFile(file));
    }

    /**
     * Starts the service as Android does: a service that stopped itself is gone, and the next
     * start makes a new one, which reloads the queue.
     */
    private void command(Intent intent) {
        // The first call, or one after the service stopped itself, gets a fresh instance, with the
        // old one destroyed first.
        if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
            if (service != null) {
                service.destroy();
            }
            service = Robolectric.buildService(PostCardService.class, intent).create();
        }
        // Each intent reaches startCommand with flags 0 and start id 1.
        service.withIntent(intent).startCommand(0, 1);
    }

    /** Each queued row's id and status. */
    private List<long[]> rows() {
        List<long[]> rows = new ArrayList<long[]>();
        // Queries the queue provider sorted by _ID, reading each row's id and status.
        Cursor cursor = context.getContentResolver().query(QueuedCards.getContentUri(context), null, null, null, QueuedCards._ID);
        while (cursor.moveToNext()) {
            rows.add(new long[] {cursor.getLong(cursor.getColumnIndex(QueuedCards._ID)),
                    cursor.getLong(cursor.getColumnIndex(QueuedCards.STATUS))});
        }
        cursor.close();
        return rows;
    }
}
