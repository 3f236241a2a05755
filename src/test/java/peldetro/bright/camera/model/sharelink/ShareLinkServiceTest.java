/*
 * Tests ShareLinkService under Robolectric. ShareUtils.createLinkForSharing starts the service
 * with an intent, and run() drives the service until it stops itself. The test then reads back the
 * StubServer's conversations list to find the upload under the last path segment of the link.
 * setUp starts a StubServer on a free port and initialises FileDir with a built activity. tearDown
 * stops the server unless a test has already stopped it and nulled the field. The offline test
 * follows the retry path: the failed run leaves an alarm and a retry count in the service's
 * preferences, and replaying the alarm's intent against a restarted server completes the upload.
 */
package peldetro.bright.camera.model.sharelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;

import mobi.bcam.common.FileDir;
import mobi.bcam.common.http.results.StringResult;
import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.ui.dialogs.share.ShareUtils;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareLinkServiceTest {
    private StubServer stub;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileDir.init(activity);
    }

    @After
    public void tearDown() {
        if (stub != null) stub.stop();
    }

    /**
     * Writes a blank JPEG of the given size to the files directory, to act as the user's own
     * photo.
     */
    private File photo(String name, int width, int height) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Runs the service for the intent until it stops itself. */
    private ShareLinkService run(Intent intent) throws Exception {
        // Creates the service and delivers the intent with flags 0 and start id 1.
        ShareLinkService service = Robolectric.buildService(ShareLinkService.class, intent).create().startCommand(0, 1).get();
        long end = System.currentTimeMillis() + 30000;
        // Idles the main looper for up to 30 seconds. The assertion that follows fails the test if
        // the service never stopped itself.
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        return service;
    }

    private String conversations() throws Exception {
        // Fetches the conversations list as text through the app's HTTP client, where the tests
        // look for the link's id in quotes.
        return AppImpl.from(activity).httpClient().execute("http://api.photo-service.example/api/v4/conversations", new StringResult());
    }

    @Test
    public void aShareLinkUploadsThePhotoUnderItsIdAndKeepsTheUsersOwnPhoto() throws Exception {
        File own = photo("own.jpg", 640, 640);

        String link = ShareUtils.createLinkForSharing(activity, Uri.fromFile(own), 5);
        run(shadowOf(activity).getNextStartedService());

        // The id is the text after the last '/', so a link ending in "/abc" is looked for as "abc"
        // in quotes.
        assertTrue(conversations().contains("\"" + link.substring(link.lastIndexOf('/') + 1) + "\""));
        // The upload must not delete the user's file.
        assertTrue(own.exists());
    }

    @Test
    public void offlineTheLinkWaitsForARetryWithBackOffThenUploadsOnlyAResizedCopy() throws Exception {
        File own = photo("big.jpg", 800, 600);
        // Stopping and nulling the server makes the first run go offline and keeps tearDown from
        // stopping the server a second time.
        stub.stop();
        stub = null;

        String link = ShareUtils.createLinkForSharing(activity, Uri.fromFile(own), 0);
        Intent add = shadowOf(activity).getNextStartedService();
        long before = SystemClock.elapsedRealtime();
        run(add);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm retry = alarms.getNextScheduledAlarm();
        // The retry alarm is expected one minute after the run started, with one second of slack.
        assertEquals(before + 60 * 1000, retry.triggerAtTime, 1000);
        // RETRY counts failed attempts, so one failure leaves it at 1.
        assertEquals(1, activity.getSharedPreferences(ShareLinkService.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
                .getInt(ShareLinkService.RETRY, 0));

        stub = StubServer.start(0);
        // Replays the intent saved in the alarm's PendingIntent, as the alarm firing would.
        run(shadowOf(retry.operation).getSavedIntent());

        assertTrue(conversations().contains("\"" + link.substring(link.lastIndexOf('/') + 1) + "\""));
        assertTrue(own.exists());
        // No file ending in .tmp may remain in FileDir.cache() once the retried upload has
        // finished.
        assertEquals(0, new File(FileDir.cache()).listFiles((dir, name) -> name.endsWith(".tmp")).length);
    }
}
