/*
 * Checks that an error reply from the app API reaches a task's callback as an ApiException
 * carrying the server's code, with a null result. The callback is waited for by polling while
 * running the main looper, up to 30 s.
 */
package peldetro.bright.camera.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import peldetro.bright.camera.model.social.bcam.BCCard;
import peldetro.bright.camera.ui.conversation.gallery.LoadPictureListTask;

import java.util.List;

import mobi.bcam.common.async.CallbackAsyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiResponseHandlerTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void apiErrorReplyReachesTheCallerAsError() throws Exception {
        // Slot 0 takes the result and slot 1 the error; an array lets the anonymous callback write
        // them.
        final Object[] finished = new Object[2];
        new LoadPictureListTask(RuntimeEnvironment.getApplication(), "no-such-conversation").execute(
                new CallbackAsyncTask.Callback<List<BCCard>>() {
                    @Override
                    public void onFinish(CallbackAsyncTask<List<BCCard>> task, List<BCCard> result, Throwable error) {
                        finished[0] = result;
                        finished[1] = error;
                    }
                });
        long end = System.currentTimeMillis() + 30000;
        // The loop ends when an error arrives or after 30 s; a result with no error keeps it
        // polling until that limit.
        while (finished[1] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNull(finished[0]);
        assertTrue(String.valueOf(finished[1]), finished[1] instanceof ApiException);
        // The unknown conversation id must give error code 404.
        assertEquals(404, ((ApiException) finished[1]).errorCode);
    }
}
