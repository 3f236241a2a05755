/*
 * Runs StoreFacebookPhotoTask on a FacebookPhoto parsed from a small JSON object, while StubServer
 * serves the image. The test checks that the returned CardData has a creation time and points to a
 * decodable file in facebook/pictures/source named after the photo's id.
 */
package peldetro.bright.camera.ui.social.facebook.gridview;

import static org.junit.Assert.assertTrue;
import static peldetro.bright.camera.Waits.waitUntil;

import android.content.Context;
import android.graphics.BitmapFactory;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.bcam.common.async.CallbackAsyncTask;
import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.model.card.CardData;
import peldetro.bright.camera.model.social.facebook.FacebookPhoto;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StoreFacebookPhotoTaskTest {
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start(0);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void aPhotoIsDownloadedAndBecomesACardOfItsFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JsonParser parser = new JsonFactory().createJsonParser(
                "{\"id\":\"77\",\"source\":\"http://photos.example/img/fb77_640x640.jpg\",\"images\":[]}");
        parser.nextToken();
        // The callback ignores the error, so a failed task leaves card[0] null and the wait below
        // never sees a card.
        final CardData[] card = new CardData[1];
        new StoreFacebookPhotoTask(context, AppImpl.from(context).httpClient(), new FacebookPhoto(parser))
                .execute(new CallbackAsyncTask.Callback<CardData>() {
                    @Override
                    public void onFinish(CallbackAsyncTask<CardData> task, CardData result, Throwable error) {
                        card[0] = result;
                    }
                });
        waitUntil(() -> card[0] != null);

        assertTrue(card[0].createTime > 0);
        // The file is named by the photo's id, 77, plus .jpg.
        assertTrue(card[0].source.getPath().endsWith("/facebook/pictures/source/77.jpg"));
        // decodeFile returns null for an unreadable file, and the getWidth call then fails the
        // test.
        assertTrue(BitmapFactory.decodeFile(card[0].source.getPath()).getWidth() > 0);
    }
}
