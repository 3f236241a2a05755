package peldetro.bright.camera.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;

import peldetro.bright.camera.R;
import peldetro.bright.camera.decorations.DecorationsSyncService;
import peldetro.bright.camera.model.card.post.PostCardService;
import peldetro.bright.camera.ui.camera2.events.OpenGallery;

import de.greenrobot.event.EventBus;

import java.io.File;

import mobi.bcam.common.FileDir;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // The Facebook SDK's app events bind Google's ad id service, which has no binder here.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    @After
    public void tearDown() {
        stop();
    }

    private MainActivity start(Intent intent) {
        stop();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    private static int page(MainActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.content)).getCurrentItem();
    }

    @Test
    public void startPageComesFromThePageExtraOverTheCameraStartPreference() {
        // The preference turned off from the settings page is SettingsSegmentTest's.
        assertEquals(MainActivity.PAGE_ID_CAMERA, page(start(new Intent(Intent.ACTION_MAIN))));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(MainActivity.KEY_START_CAMERA, false).commit();
        assertEquals(2, page(start(new Intent(Intent.ACTION_MAIN).putExtra(MainActivity.EXTRA_SHOW_PAGE, 2))));
    }

    @Test
    public void launchStartsTheServicesAndHidesTheCacheFromTheMediaScannerOnce() {
        File nomedia = new File(FileDir.cache(), ".nomedia");
        nomedia.delete();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        start(new Intent(Intent.ACTION_MAIN));

        Intent postCards = application.getNextStartedService();
        assertEquals(PostCardService.class.getName(), postCards.getComponent().getClassName());
        assertEquals(3, postCards.getIntExtra("action", -1));
        assertEquals(DecorationsSyncService.class.getName(), application.getNextStartedService().getComponent().getClassName());
        assertTrue(nomedia.exists());

        // A later start for a capture starts no service and leaves the cache folder alone.
        nomedia.delete();
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        assertNull(application.getNextStartedService());
        assertFalse(nomedia.exists());
    }

    @Test
    public void openGalleryEventAndNewIntentTurnThePage() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));

        EventBus.getDefault().post(new OpenGallery());
        assertEquals(MainActivity.PAGE_ID_GRID, page(activity));

        controller.newIntent(new Intent().putExtra(MainActivity.EXTRA_SHOW_PAGE, 2));
        assertEquals(2, page(activity));
        controller.newIntent(new Intent());
        assertEquals(2, page(activity));
    }
}
