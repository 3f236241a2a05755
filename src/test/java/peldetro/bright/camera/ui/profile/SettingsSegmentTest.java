/*
 * Drives the settings rows on MainActivity's profile page under Robolectric, with a local
 * StubServer answering network calls. Each test checks selection states, stored preferences,
 * started intents or login state. start() builds the activity and switches the pager to the
 * profile page. click() and confirm() idle the main looper after each click so posted work runs
 * before the next assertion. stop() tears the activity down and is called from tearDown too. The
 * login tests pause the controller while the login finishes elsewhere, then resume it before
 * checking the toggles.
 */
package peldetro.bright.camera.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import peldetro.bright.camera.R;
import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.model.auth.Auth;
import peldetro.bright.camera.model.social.instagram.Instagram;
import peldetro.bright.camera.ui.camera.widget.PreviewLayout;
import peldetro.bright.camera.ui.camera2.CameraSegmentTest;
import peldetro.bright.camera.ui.conversation.SentLinksActivity;
import peldetro.bright.camera.ui.dialogs.PlusDialogActivity;
import peldetro.bright.camera.ui.main.MainActivity;
import peldetro.bright.camera.ui.social.instagram.InstagramAuthWebActivity;

import com.facebook.FacebookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

/**
 * The settings page as MainActivity shows it: its third page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSegmentTest {
    private StubServer server;
    /**
     * Null whenever no activity is running; stop() checks and resets it, so when a test calls stop
     * itself, the second call from tearDown does nothing.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // The Facebook SDK's app events bind Google's ad id service, which has no binder here.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    @After
    public void tearDown() {
        stop();
        server.stop();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        // The settings rows are on the profile page; idling after the switch lets work posted by
        // the pager run before views are looked up.
        pager().setCurrentItem(MainActivity.PAGE_ID_PROFILE);
        idle();
    }

    private void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    private ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.content);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Toggle state is read from the checkbox view's selected flag, separately from the preferences
     * the clicks write.
     */
    private boolean selected(int id) {
        return activity.findViewById(id).isSelected();
    }

    /** Clicks the shown confirmation's button. */
    private static void confirm(int buttonId) {
        // Checking the message makes sure the latest dialog is the logout confirmation and not
        // some other dialog left showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.confirmLogout_dialogMessage),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(buttonId).performClick();
        idle();
    }

    @Test
    public void togglesAreKeptAcrossRestartsAndTheStartPageFollowsTheCameraOne() {
        start();
        // First-start defaults: the camera start page and blur are on, camera roll is off; each
        // click below flips one of them.
        assertTrue(selected(R.id.camera_checkBox));
        assertFalse(selected(R.id.camera_roll_checkBox));
        assertTrue(selected(R.id.camera_blur_checkBox));

        click(R.id.block_camera);
        click(R.id.block_camera_roll);
        click(R.id.block_camera_blur);
        assertFalse(selected(R.id.camera_checkBox));
        assertTrue(selected(R.id.camera_roll_checkBox));
        assertFalse(selected(R.id.camera_blur_checkBox));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Each default passed is the opposite of the expected value, so any assertion fails if its
        // key was never written.
        assertFalse(prefs.getBoolean("camera_start", true));
        assertTrue(prefs.getBoolean("roll", false));
        assertFalse(prefs.getBoolean("blur", true));

        // A new activity reads the stored toggles; with camera_start now false it must open on the
        // grid page rather than the camera page.
        stop();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        idle();
        assertEquals(MainActivity.PAGE_ID_GRID, pager().getCurrentItem());
        pager().setCurrentItem(MainActivity.PAGE_ID_PROFILE);
        idle();
        assertFalse(selected(R.id.camera_checkBox));
        assertTrue(selected(R.id.camera_roll_checkBox));
        assertFalse(selected(R.id.camera_blur_checkBox));
    }

    @Test
    @Config(shadows = CameraSegmentTest.JpegCamera.class)
    public void cameraRollToggleMakesTheSharePageSaveByItself() throws Exception {
        start();
        click(R.id.block_camera_roll);
        pager().setCurrentItem(MainActivity.PAGE_ID_CAMERA);
        idle();
        // What the renderer does on the GL thread once its texture exists.
        ((PreviewLayout) activity.findViewById(R.id.preview)).surfaceView.cameraFrameProvider.createSurfaceTexture(1);
        idle();

        // With camera roll on, the shot should be saved without the save button being pressed.
        click(R.id.shutter);
        // The camera pages slide to the share page; nothing draws here, so each frame's scroll is
        // computed by hand.
        ViewPager cameraPager = (ViewPager) activity.findViewById(R.id.camera_pager);
        // The loop gives up after 30 seconds rather than hanging when the saved state never
        // appears.
        long end = System.currentTimeMillis() + 30000;
        View save;
        // The save button is hidden and, once the card is saved, the saved popup plays.
        while ((save = activity.findViewById(R.id.share_save)) == null || save.getVisibility() != View.INVISIBLE
                || activity.findViewById(R.id.img_ok).getAnimation() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // idleFor advances the looper clock by 50 ms so delayed posts and animations move on;
            // computeScroll then steps the pager's slide by hand.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            cameraPager.computeScroll();
        }
    }

    @Test
    public void showsTheVersionAndOpensSentLinksRateUsAndPlusOne() {
        start();
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        ShadowActivity shadow = shadowOf(activity);

        click(R.id.block_links);
        // getNextStartedActivity takes started intents in order, so each click's intent is checked
        // right after that click.
        assertEquals(SentLinksActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        click(R.id.block_rate_us);
        Intent market = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=peldetro.bright.camera", market.getDataString());
        // Rate us also stores rate_dialog_shown; the false default makes this fail if it was never
        // written.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("rate_dialog_shown", false));
        click(R.id.block_plus);
        assertEquals(PlusDialogActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateUsWithNoStoreAppLeavesThePageOpen() {
        start();
        // No app on the phone handles the market link.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.id.block_rate_us);
        assertFalse(activity.isFinishing());
        assertEquals(MainActivity.PAGE_ID_PROFILE, pager().getCurrentItem());
    }

    @Test
    public void facebookLogsInAndLogsOutAfterConfirmation() throws Exception {
        start();
        // facebook_logout's selected flag is the page's sign of a Facebook login.
        assertFalse(selected(R.id.facebook_logout));
        click(R.id.block_facebook);
        assertEquals(FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // What the login callback does with the token Facebook gives back.
        Auth auth = AppImpl.from(activity).auth();
        // The activity is paused while the login runs and resumed afterwards, as it would be on
        // coming back from the Facebook screen.
        controller.pause();
        // The token is given an expiry one hour ahead (3,600,000 ms).
        auth.facebookLogIn("fb-settings", System.currentTimeMillis() + 3600000, "SettingsActivity");
        long end = System.currentTimeMillis() + 30000;
        // The login finishes through the main looper, so it is idled on each poll until
        // isLoggingIn turns false or 30 seconds pass.
        while (auth.isLoggingIn()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
        assertTrue(auth.isLoggedInNotPhantom());
        controller.resume();
        assertTrue(selected(R.id.facebook_logout));

        click(R.id.block_facebook);
        // Declining the confirmation keeps the Facebook auth data; only the positive button below
        // removes it.
        confirm(R.id.negativeButton);
        assertTrue(auth.hasAuthData(Auth.LoginType.FACEBOOK));
        click(R.id.block_facebook);
        confirm(R.id.positiveButton);
        assertFalse(auth.hasAuthData(Auth.LoginType.FACEBOOK));
        assertFalse(selected(R.id.facebook_logout));
    }

    @Test
    public void instagramLogsInThroughItsScreenAndLogsOutAfterConfirmation() {
        start();
        assertFalse(selected(R.id.instagram_logout));
        click(R.id.block_instagram);
        // The request is kept so its intent can be given back to receiveResult, which matches it
        // to the pending request.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(InstagramAuthWebActivity.class.getName(), login.intent.getComponent().getClassName());

        controller.pause();
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra(InstagramAuthWebActivity.RESULT_EXTRA_TOKEN, "ig-settings"));
        controller.resume();
        idle();
        assertTrue(selected(R.id.instagram_logout));

        click(R.id.block_instagram);
        confirm(R.id.positiveButton);
        assertFalse(Instagram.instance(activity).isLoggedIn());
        assertFalse(selected(R.id.instagram_logout));
    }
}
