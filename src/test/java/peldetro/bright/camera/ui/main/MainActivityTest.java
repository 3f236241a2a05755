/*
 * Robolectric tests of MainActivity's start-up and its pages. start() first destroys any earlier
 * activity, then builds a new one and idles the main looper. stop() pauses, stops and destroys the
 * activity and clears the controller, and tearDown calls it so no activity stays subscribed to the
 * EventBus into later tests. The tests cover how the start page is chosen, the services and
 * .nomedia file of a launch, page turns from an event and from new intents, Facebook and Instagram
 * logins on their tabs through activity results against a StubServer, and a return to the
 * Instagram tab showing each picture once.
 */
package peldetro.bright.camera.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static peldetro.bright.camera.Waits.waitUntil;
import static peldetro.bright.camera.ui.social.facebook.FacebookPhotosTest.count;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import peldetro.bright.camera.R;
import peldetro.bright.camera.decorations.DecorationsSyncService;
import peldetro.bright.camera.model.card.post.PostCardService;
import peldetro.bright.camera.model.social.instagram.Instagram;
import peldetro.bright.camera.ui.camera2.events.OpenGallery;
import peldetro.bright.camera.ui.social.instagram.InstagramAuthWebActivity;
import stubserver.StubServer;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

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
    /**
     * Holds at most one live activity, and is null when none is running.
     */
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

    /**
     * The current item of the pager with id content, which is compared with the PAGE_ID constants.
     */
    private static int page(MainActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.content)).getCurrentItem();
    }

    @Test
    public void startPageComesFromThePageExtraOverTheCameraStartPreference() {
        // The preference turned off from the settings page is SettingsSegmentTest's.
        assertEquals(MainActivity.PAGE_ID_CAMERA, page(start(new Intent(Intent.ACTION_MAIN))));
        // commit writes at once, so the next start already sees the preference off, and the
        // extra's page 2 still wins.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(MainActivity.KEY_START_CAMERA, false).commit();
        assertEquals(2, page(start(new Intent(Intent.ACTION_MAIN).putExtra(MainActivity.EXTRA_SHOW_PAGE, 2))));
        // A page past the last opens the last one, settings.
        assertEquals(MainActivity.PAGE_ID_PROFILE, page(start(new Intent(Intent.ACTION_MAIN).putExtra(MainActivity.EXTRA_SHOW_PAGE, 7))));
    }

    @Test
    public void launchStartsTheServicesAndHidesTheCacheFromTheMediaScannerOnce() {
        File nomedia = new File(FileDir.cache(), ".nomedia");
        // Deleted first so that the check below sees this launch create the file.
        nomedia.delete();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        start(new Intent(Intent.ACTION_MAIN));

        Intent postCards = application.getNextStartedService();
        assertEquals(PostCardService.class.getName(), postCards.getComponent().getClassName());
        // The first service started is PostCardService with action 3, then DecorationsSyncService,
        // in that order.
        assertEquals(3, postCards.getIntExtra("action", -1));
        assertEquals(DecorationsSyncService.class.getName(), application.getNextStartedService().getComponent().getClassName());
        assertTrue(nomedia.exists());

        // A later start for a capture starts no service and leaves the cache folder alone.
        nomedia.delete();
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        // The capture start sets off no service and creates no .nomedia file.
        assertNull(application.getNextStartedService());
        assertFalse(nomedia.exists());
    }

    @Test
    public void openGalleryEventAndNewIntentTurnThePage() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));

        EventBus.getDefault().post(new OpenGallery());
        // The check right after post shows that the page turns during the post itself.
        assertEquals(MainActivity.PAGE_ID_GRID, page(activity));

        controller.newIntent(new Intent().putExtra(MainActivity.EXTRA_SHOW_PAGE, 2));
        assertEquals(2, page(activity));
        // An intent without the extra leaves the current page as it is.
        controller.newIntent(new Intent());
        assertEquals(2, page(activity));
    }

    /** The pager's page that holds a view with this id; pages beside the shown one exist too. */
    private static View pageWith(MainActivity activity, int id) {
        // The pager's children include off-screen neighbours, so a page is found by a view it
        // holds rather than by the current item.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.content);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(id) != null) return pager.getChildAt(i);
        }
        return null;
    }

    @Test
    public void theFacebookAndInstagramTabsOpenTheirPagesWhichLogInThroughTheActivitysResults() throws Exception {
        // The stub is stopped in finally, and the token is cleared there too, so neither is left
        // over when a check fails.
        StubServer stub = StubServer.start(0);
        try {
            MainActivity activity = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            SmartTabLayout tabs = (SmartTabLayout) activity.findViewById(R.id.viewpagertab);

            tabs.getTabAt(2).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, page(activity));
            View facebook = pageWith(activity, R.id.albums_list);
            facebook.findViewById(R.id.login_button).performClick();
            Intent login = shadowOf(activity).getNextStartedActivity();
            assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
            // The SDK's dialog leaves a token with the photos permission.
            AccessToken.setCurrentAccessToken(new AccessToken("fb-token-1", FacebookSdk.getApplicationId(), "1",
                    Arrays.asList("public_profile", "user_photos"), Collections.<String>emptyList(),
                    AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000), new Date()));
            // Handing the login result back to the activity is what lets the page read the token
            // and load three rows of albums.
            shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
            final AdapterView<?> albums = ((PullToRefreshListView) facebook.findViewById(R.id.albums_list)).getRefreshableView();
            waitUntil(() -> count(albums) == 3);

            tabs.getTabAt(3).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, page(activity));
            View instagram = pageWith(activity, R.id.listView);
            instagram.findViewById(R.id.login_button).performClick();
            Intent auth = shadowOf(activity).getNextStartedActivity();
            InstagramAuthWebActivity web = Robolectric.buildActivity(InstagramAuthWebActivity.class, auth).setup().get();
            WebView webView = (WebView) web.findViewById(R.id.webView);
            // The web client is given the redirect carrying the token after the #, as a real login
            // would; the web activity's result code and intent are then passed back to
            // MainActivity.
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                    "http://app-redirect.example/instagram/login-redirect-android#access_token=ig-token-1");
            shadowOf(activity).receiveResult(auth, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
            final ListView pictures = ((PullToRefreshListView) instagram.findViewById(R.id.listView)).getRefreshableView();
            waitUntil(() -> count(pictures) == 3);
        } finally {
            AccessToken.setCurrentAccessToken(null);
            stub.stop();
        }
    }

    @Test
    public void comingBackToTheInstagramTabShowsEachPictureOnce() throws Exception {
        StubServer stub = StubServer.start(0);
        try {
            // Logged in beforehand, so the tab loads pictures without a login step.
            Instagram.instance(RuntimeEnvironment.getApplication()).login("ig-token-1");
            MainActivity activity = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            SmartTabLayout tabs = (SmartTabLayout) activity.findViewById(R.id.viewpagertab);
            tabs.getTabAt(3).performClick();
            final ListView pictures = ((PullToRefreshListView) pageWith(activity, R.id.listView)
                    .findViewById(R.id.listView)).getRefreshableView();
            // Seven pictures, three to a row; the last page has no next one, so loading ends here.
            waitUntil(() -> count(pictures) == 3);

            // Leaving for the profile tab and coming back again makes the Instagram page load once
            // more.
            tabs.getTabAt(MainActivity.PAGE_ID_PROFILE).performClick();
            // Slot 0 counts the data changes after the return, and slot 1 keeps the most rows seen
            // at any change.
            final int[] changesAndMostRows = new int[2];
            pictures.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    changesAndMostRows[0]++;
                    changesAndMostRows[1] = Math.max(changesAndMostRows[1], count(pictures));
                }
            });
            tabs.getTabAt(3).performClick();
            // Waits for a change that shows three rows, or stops early once more than three
            // appear; the check that follows fails if any change showed the pictures twice.
            waitUntil(() -> changesAndMostRows[0] > 0 && count(pictures) == 3 || changesAndMostRows[1] > 3);
            assertEquals(3, changesAndMostRows[1]);
        } finally {
            stub.stop();
        }
    }
}
