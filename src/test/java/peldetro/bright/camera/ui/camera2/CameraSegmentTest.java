/*
 * Tests the camera page inside MainActivity under Robolectric, driving it as a user would: shutter
 * clicks, flings dispatched to the decor view, side-bar clicks and the delay button. JpegCamera
 * replaces Camera.takePicture so that each shot produces a real 64 x 48 JPEG, and BusyCamera makes
 * Camera.open throw for the one test that configures it. Every test calls start() first, which
 * declares the ad id service unbindable, registers MediaStoreProvider under the media authority,
 * sets up the activity and idles the main looper. The tests that shoot call previewTextureReady()
 * before the shutter. tearDown takes the activity through pause, stop and destroy. Saved
 * camera-roll rows are read back through the content resolver.
 */
package peldetro.bright.camera.ui.camera2;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.ui.camera.widget.PreviewLayout;
import peldetro.bright.camera.ui.camera.widget.ToggleDelayButton;
import peldetro.bright.camera.ui.camera2.controller.CameraEvent;
import peldetro.bright.camera.ui.main.MainActivity;
import stubmediastore.MediaStoreProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static peldetro.bright.camera.Waits.waitFor;

/**
 * The camera page as MainActivity opens it. The shadow camera hands over a real JPEG; the GL thread,
 * which never runs here, is stood in for by creating the preview's SurfaceTexture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraSegmentTest.JpegCamera.class)
public class CameraSegmentTest {
    /**
     * start() sets this field. It stays null if start() never ran, and then tearDown skips the
     * lifecycle calls.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Produces a solid-colour 64 x 48 image as a JPEG at quality 90. Only the jpeg
            // callback receives it, and its camera argument is null. The shutter and raw callbacks
            // are never called.
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF3366CC);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Every open attempt throws, which makes the camera unreachable for the whole test.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /**
     * An EventBus subscriber. onEvent receives each posted CameraEvent and records its type in the
     * order the events were posted.
     */
    public static class CameraEvents {
        final List<Integer> types = new ArrayList<Integer>();

        public void onEvent(CameraEvent event) {
            types.add(event.getEventType());
        }
    }

    private void start() {
        // The default start is a plain ACTION_MAIN launch.
        start(new Intent(Intent.ACTION_MAIN));
    }

    private void start(Intent intent) {
        // The Facebook SDK's app events bind Google's ad id service, which has no binder here.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The phone's images provider, which takes the camera roll's saves.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // setup() takes the activity through create, start and resume. The extra idle() afterwards
        // runs any work that was posted during those steps.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Runs the tasks that are already due on the main looper without advancing its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.camera_pager);
    }

    /**
     * Returns the ShareFragment that has a view, or null. A null fragment list is handled as no
     * match.
     */
    private Fragment shareFragment() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof ShareFragment && fragment.getView() != null) return fragment;
            }
        }
        return null;
    }

    /**
     * Appends the row id to the external images Uri. The provider starts empty for each test, so
     * the tests expect the first save to be id 1.
     */
    private static Uri cameraRollRow(long id) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** The row's file holds a whole square card. */
    private void assertIsTheCard(Uri row) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(row)) {
            Bitmap card = BitmapFactory.decodeStream(in);
            // A card is square, so its width equals its height, unlike the 64 x 48 shot.
            assertEquals(card.getWidth(), card.getHeight());
        }
    }

    /**
     * What the renderer does on the GL thread once its texture exists.
     */
    private void previewTextureReady() {
        // The renderer's texture creation is done on the test thread, and idle() then runs
        // whatever that work posts to the main looper.
        PreviewLayout preview = (PreviewLayout) activity.findViewById(R.id.preview);
        preview.surfaceView.cameraFrameProvider.createSurfaceTexture(1);
        idle();
    }

    @Test
    public void shotOpensSharePageWithCardAndBackReturnsToLiveCamera() throws Exception {
        start();
        // The tab strip is hidden, and the pager opens on page 1, the live camera.
        assertEquals(View.GONE, activity.findViewById(peldetro.bright.camera.R.id.viewpagertab).getVisibility());
        assertEquals(1, pager().getCurrentItem());
        previewTextureReady();

        activity.findViewById(R.id.shutter).performClick();
        // waitFor polls until the share page has built its view.
        waitFor(() -> shareFragment() != null);
        // The shot reaches the share page as the serializable "card" argument.
        assertNotNull(shareFragment().getArguments().getSerializable("card"));
        assertEquals(2, pager().getCurrentItem());

        // A downward fling on the share page saves: the card is rendered into a file that goes to
        // the camera roll, then the page says so. The pager's scroll to the page ends first.
        final ImageView ok = (ImageView) shareFragment().getView().findViewById(R.id.img_ok);
        // Moving the main looper's clock on by one second and then calling computeScroll brings
        // the pager to rest, so the fling acts on a settled page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager().computeScroll();
        // A downward fling at x 160, from y 100 to y 300.
        fling(160, 100, 160, 300);
        // img_ok gets a drawable only once the save has completed, and its resource must be the
        // saved mark.
        waitFor(() -> ok.getDrawable() != null);
        assertEquals(R.drawable.id_saved, shadowOf(ok.getDrawable()).getCreatedFromResId());
        // The first save into the empty provider becomes row 1.
        assertIsTheCard(cameraRollRow(1));

        // Going back from the share page returns the pager to page 1 and does not finish the
        // activity.
        activity.onBackPressed();
        idle();
        assertEquals(1, pager().getCurrentItem());
        assertFalse(activity.isFinishing());

        // The live camera shoots again.
        activity.findViewById(R.id.shutter).performClick();
        // The second shot reaches page 2 without another call to previewTextureReady.
        waitFor(() -> pager().getCurrentItem() == 2);
    }

    @Test
    public void sideBarChoosesGroupAndSwipesStepTheEffect() {
        start();
        CameraEffectManager effects = CameraEffectManager.getInstance();
        // Flings between the panels, as a finger makes them on the screen.
        fling(20, 200, 300, 200);
        assertEquals(0, pager().getCurrentItem());
        ListView sideBar = (ListView) activity.findViewById(R.id.side_bar);
        // Clicking row 3 of the side bar selects effect group 3 and also brings the pager back to
        // the camera page.
        sideBar.performItemClick(null, 3, 3);
        assertEquals(3, effects.getCurrentGroup());
        assertEquals(1, pager().getCurrentItem());

        // An upward fling steps to the next effect and wraps modulo effectsCount, so with 5
        // effects position 4 becomes 0. The downward fling then steps back to the starting
        // position.
        int position = effects.getPosition();
        fling(160, 300, 160, 100);
        assertEquals((position + 1) % effects.effectsCount(), effects.getPosition());
        fling(160, 100, 160, 300);
        assertEquals(position, effects.getPosition());
    }

    /**
     * Sends a down event at the start point, moves at one third and two thirds of the way, and an
     * up event at the end, across 50 ms. For example, fling(160, 100, 160, 300) passes through y
     * 166.7 and 233.3, which is fast enough to count as a fling.
     */
    private void fling(float x1, float y1, float x2, float y2) {
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (2 * x1 + x2) / 3, (2 * y1 + y2) / 3, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (x1 + 2 * x2) / 3, (y1 + 2 * y2) / 3, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    @Test
    public void captureModeShotIsTheCallersResult() throws Exception {
        // Under ACTION_IMAGE_CAPTURE a single shot saves the card, sets it as the result and
        // finishes the activity, without showing the share page.
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        previewTextureReady();
        activity.findViewById(R.id.shutter).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result Uri is camera-roll row 1, and that row holds the square card, not the raw
        // shot.
        assertEquals(cameraRollRow(1), shadowOf(activity).getResultIntent().getData());
        assertIsTheCard(cameraRollRow(1));
    }

    @Test
    public void messengerPickSendsTheShotBack() throws Exception {
        // The reply extras are nested in the "extras" bundle inside "al_applink_data", which marks
        // the launch as a reply to the thread "thread".
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.addCategory("com.facebook.orca.category.PLATFORM_THREAD_20150314");
        Bundle extras = new Bundle();
        extras.putString("com.facebook.orca.extra.THREAD_TOKEN", "thread");
        extras.putString("com.facebook.orca.extra.METADATA", "");
        extras.putString("com.facebook.orca.extra.PARTICIPANTS", "1,2");
        extras.putBoolean("com.facebook.orca.extra.IS_REPLY", true);
        Bundle appLink = new Bundle();
        appLink.putBundle("extras", extras);
        pick.putExtra("al_applink_data", appLink);
        start(pick);
        previewTextureReady();
        activity.findViewById(R.id.shutter).performClick();
        waitFor(() -> shareFragment() != null);
        View page = shareFragment().getView();
        // When started for such a reply, the share page hides its Facebook share button.
        assertEquals(View.GONE, page.findViewById(R.id.share_facebook).getVisibility());

        // In this mode the edit button sends the shot back. The activity finishes with RESULT_OK,
        // returns the thread token and sets the saved row as the data.
        page.findViewById(R.id.edit).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("thread", shadowOf(activity).getResultIntent().getStringExtra("com.facebook.orca.extra.THREAD_TOKEN"));
        assertEquals(cameraRollRow(1), shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void delayButtonCyclesAndDelayedShotFiresAfterCountdown() throws Exception {
        start();
        previewTextureReady();
        ToggleDelayButton delay = (ToggleDelayButton) activity.findViewById(R.id.delay);
        // Each click cycles the state OFF, DELAY_2, DELAY_5, OFF. The fourth click leaves it at
        // DELAY_2, so the next shot waits two seconds.
        delay.performClick();
        assertEquals(ToggleDelayButton.State.DELAY_2, delay.getState());
        delay.performClick();
        assertEquals(ToggleDelayButton.State.DELAY_5, delay.getState());
        delay.performClick();
        assertEquals(ToggleDelayButton.State.OFF, delay.getState());
        delay.performClick();

        activity.findViewById(R.id.shutter).performClick();
        TextView countdown = (TextView) activity.findViewById(R.id.countdown);
        // The countdown starts at "2" and decreases each second of main-looper time, and no shot
        // is taken before it reaches zero.
        assertEquals("2", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", countdown.getText().toString());
        assertNull(shareFragment());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the second tick the picture is taken and the share page appears, and the countdown
        // is hidden.
        waitFor(() -> shareFragment() != null);
        assertEquals(View.GONE, countdown.getVisibility());
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void cameraThatCannotOpenPostsNotResponding() {
        // The subscriber is registered before start() so that it sees the events posted during
        // setup. The finally block unregisters it, so it does not stay on the shared default bus
        // for other tests.
        CameraEvents events = new CameraEvents();
        EventBus.getDefault().register(events);
        try {
            start();
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertTrue(events.types.contains(11));
    }
}
