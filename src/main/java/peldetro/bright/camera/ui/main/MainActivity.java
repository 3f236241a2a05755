/*
 * Hosts the app's main screen as a pager of segments: camera first, then phone gallery, Facebook
 * albums, Instagram pictures and settings, or the camera alone when launched for image capture or
 * a Messenger pick. onCreate builds and attaches every segment, installs the adapter and tab
 * strip, picks the opening page, and starts background services on a fresh main launch. The
 * segments list receives each lifecycle callback the activity forwards. A page-change listener
 * switches the camera on or off, along with fullscreen, keep-screen-on and tab bar visibility, as
 * pages settle. EventBus events arrive only between onResume and onPause, where registration is
 * paired.
 */
package peldetro.bright.camera.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import peldetro.bright.camera.R;
import peldetro.bright.camera.common.App;
import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.decorations.DecorationsSyncService;
import peldetro.bright.camera.model.card.CardData;
import peldetro.bright.camera.model.card.CardsUtils;
import peldetro.bright.camera.model.card.post.PostCardService;
import peldetro.bright.camera.model.social.facebook.FacebookSessionStatusBroadcast;
import peldetro.bright.camera.model.social.facebook.FacebookSessionStatusCallback;
import peldetro.bright.camera.model.social.facebook.FacebookUtils;
import peldetro.bright.camera.ui.camera2.CameraSegment;
import peldetro.bright.camera.ui.camera2.controller.CameraEvent;
import peldetro.bright.camera.ui.camera2.events.OpenGallery;
import peldetro.bright.camera.ui.camera2.events.RejectShot;
import peldetro.bright.camera.ui.camera2.util.CamUtils;
import peldetro.bright.camera.ui.common.Activities;
import peldetro.bright.camera.ui.common.CustomToast;
import peldetro.bright.camera.ui.common.PictureLoader;
import peldetro.bright.camera.ui.dialogs.AlertDialog;
import peldetro.bright.camera.ui.edit.EditPictureActivity;
import peldetro.bright.camera.ui.gallery.OnItemClickListener;
import peldetro.bright.camera.ui.gallery.PhoneGallerySegment;
import peldetro.bright.camera.ui.gallery.TabCompatiblePage;
import peldetro.bright.camera.ui.gallery.detail.GalleryDetailViewActivity;
import peldetro.bright.camera.ui.profile.SettingsSegment;
import peldetro.bright.camera.ui.social.facebook.FacebookAlbumsSegment;
import peldetro.bright.camera.ui.social.instagram.InstagramPicturesSegment;

import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.messenger.MessengerThreadParams;
import com.facebook.messenger.MessengerUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import de.greenrobot.event.EventBus;

import it.sephiroth.android.library.widget.AbsHListView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import mobi.bcam.common.AssertDebug;
import mobi.bcam.common.FileDir;
import mobi.bcam.common.Log;
import mobi.bcam.common.Utils;
import mobi.bcam.common.message.Handler;
import mobi.bcam.common.segment.Segment;
import mobi.bcam.common.segment.SegmentPagerAdapter;
import mobi.bcam.common.segment.UiSegment;
import mobi.bcam.common.widgets.TintableImageView;

public class MainActivity extends FragmentActivity implements PictureLoader.PictureLoaderProvider {

    /**
     * Page indexes follow the order in updatePagerAdapter: camera 0, grid 1 and settings (profile)
     * 4; in capture mode only index 0 exists.
     */
    public static final int PAGE_ID_CAMERA = 0;
    public static final int PAGE_ID_GRID = 1;
    public static final int PAGE_ID_PROFILE = 4;
    /**
     * Key in the default shared preferences read by getStartCameraOption; a missing value counts
     * as true, so the activity opens on the camera.
     */
    public static final String KEY_START_CAMERA = "camera_start";
    public static final String EXTRA_SHOW_PAGE = "page";
    public static final String EXTRA_FORCE_UPDATE  = "EXTRA_FORCE_UPDATE";
    /**
     * With this true, onCreate lets the start-camera preference choose between camera and grid
     * when no page is requested.
     */
    public static final boolean CAMERA_DEFAULT_PAGE = true;
    /**
     * Stored in this activity's private preferences from getPreferences, not in the default
     * preferences that hold KEY_START_CAMERA.
     */
    private static final String KEY_FIRST_RUN = "first_start";
    public static final String PARAM_CONVERSATION_ID = "PARAM_CONVERSATION_ID";
    /**
     * Ids handed to onCreateDialog; any other id reaches AssertDebug.fail and yields no dialog.
     */
    private static final int CONFIRM_EXIT_DIALOG = 0;
    private static final int LOG_OUT_DIALOG = 2;
    /**
     * Camera and gallery results both open the returned image in the editor; the plus-one code is
     * only logged.
     */
    private static final int REQUEST_CODE_CAMERA = 0;
    private static final int REQUEST_CODE_GALLERY = 1;
    private static final int REQUEST_CODE_PLUS_ONE = 10;
    /**
     * Held weakly so the loader can be collected once no segment keeps it; getPictureLoader then
     * builds a new one.
     */
    private WeakReference<PictureLoader> pictureLoaderReference;
    private PhoneGallerySegment phoneGridSegment;
    private SettingsSegment settingsSegment;
    private CameraSegment cameraSegment;
    private FacebookAlbumsSegment facebookSegment;
    private InstagramPicturesSegment instagramPicturesSegment;
    private ViewPager viewPager;
    /**
     * True for image-capture and pick launches; limits the pager to the camera page and forces it
     * as the opening page.
     */
    private boolean captureMode;
    /**
     * Set only for ACTION_PICK launches and then handed to the camera segment.
     */
    private MessengerThreadParams threadParams;

    /**
     * Lays the background_0 drawable over the content frame, stretched to fill it; if the content
     * root is not a FrameLayout nothing changes.
     */
    public static void setupForeground(Activity activity) {
        View root = activity.getWindow().findViewById(android.R.id.content);
        if (root instanceof FrameLayout) {
            FrameLayout castedRoot = ((FrameLayout) root);
            Drawable foreground = activity.getResources().getDrawable(R.drawable.background_0);
            castedRoot.setForeground(foreground);
            castedRoot.setForegroundGravity(android.view.Gravity.FILL);
        }
    }

    private void toggleFullscreen(boolean fullscreen) {
        // Devices CamUtils reports as affected keep their current window mode; no change is made.
        if (CamUtils.glWhiteScreenBugDevice()) return;

        // From API 16 the decor view's system UI flags hide the status bar; earlier versions fall
        // back to the window FLAG_FULLSCREEN. Passing SYSTEM_UI_FLAG_VISIBLE replaces the whole
        // flag set, clearing any other system UI flags too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(fullscreen ? View.SYSTEM_UI_FLAG_FULLSCREEN : View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            if (fullscreen) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Reuses the loader while the weak reference still holds it; otherwise creates one with the
     * fixed argument 8 and a thread count Utils derives from the active network info, and caches
     * it weakly. Callers therefore share one loader only as long as some caller keeps it alive.
     */
    @Override
    public PictureLoader getPictureLoader() {
        PictureLoader pictureLoader = null;
        if (pictureLoaderReference != null) {
            pictureLoader = pictureLoaderReference.get();
        }
        if (pictureLoader == null) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            pictureLoader = new PictureLoader(this, 8, Utils.threadCountForNetwork(cm.getActiveNetworkInfo()));
            pictureLoaderReference = new WeakReference<PictureLoader>(pictureLoader);
        }
        return pictureLoader;
    }

    /**
     * Only single taps act, opening the detail screen; long presses and double taps are ignored.
     */
    private final OnItemClickListener onGalleryItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(long imageId, Bitmap picture) {
            onGalleryItemClick(imageId);
        }

        @Override
        public void onItemLongClick(long imageId) {
        }

        @Override
        public void onItemDoubleTap(long imageId, Bitmap picture) {
        }
    };

    /**
     * Turns the MediaStore image id into a content URI, e.g. id 42 becomes the external images URI
     * with /42 appended, and opens the detail screen at that image.
     */
    private void onGalleryItemClick(long imageId) {
        AppImpl.from(this);
        Intent intent = new Intent(this, GalleryDetailViewActivity.class);
        Uri initialImageUri =  ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
        intent.putExtra(GalleryDetailViewActivity.EXTRA_INITIAL_IMAGE_URI, initialImageUri);
        Activities.startActivity(this, intent);
    }

    /**
     * On a successful login result it logs the app's auth in with the token string and its expiry
     * in epoch milliseconds, tagged "MainActivity"; a broadcast carrying an exception is only
     * written to the debug log.
     */
    private final Handler<FacebookSessionStatusBroadcast> facebookSessionStatusHandler = new Handler<FacebookSessionStatusBroadcast>(FacebookSessionStatusBroadcast.class, false) {
        @Override
        protected void handle(FacebookSessionStatusBroadcast message) {
            if (message.exception == null) {
                AccessToken token = message.loginResult.getAccessToken();
                App.getAuthStatic().facebookLogIn(token.getToken(), token.getExpires().getTime(), "MainActivity");
            } else {
                Log.d("Main activity FB login exception: " + message.exception.getMessage());
            }
        }
    };

    /**
     * Every segment passed to addSegment, in attach order; onRestart, onResume, onPause,
     * onSaveInstanceState and onDestroy are forwarded to each in this order, including segments
     * not paged in capture mode.
     */
    private final ArrayList<Segment> segments = new ArrayList<Segment>();

    @Override
    protected void onRestart() {
        super.onRestart();
        for (Segment segment : segments) {
            segment.onRestart();
        }
    }

    /**
     * Managed-dialog callback for the ids above: the exit dialog finishes the activity on confirm,
     * and the log-out dialog calls the auth logout; neither negative button has a listener of its
     * own.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case CONFIRM_EXIT_DIALOG:
                AlertDialog exitAlertDialog = new AlertDialog(this);
                exitAlertDialog.setMessage(R.string.main_confirmExit_dialogMessage);
                exitAlertDialog.setPositiveButton(R.string.dialog_exitButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                exitAlertDialog.setNegativeButton(R.string.dialog_cancelButton, null);
                dialog = exitAlertDialog;
                break;

            case LOG_OUT_DIALOG:
                AlertDialog logOutDialog = new AlertDialog(this);
                logOutDialog.setMessage(R.string.logOutDialog_message);

                logOutDialog.setPositiveButton(R.string.logOutDialog_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        App.getAuthStatic().logout();
                    }
                });

                logOutDialog.setNegativeButton(R.string.logOutDialog_no, null);
                dialog = logOutDialog;
                break;

            default:
                AssertDebug.fail();
                break;
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result is first offered to the Instagram segment and the Facebook callback manager
        // whatever its request code, so their own request codes are handled here too.
        instagramPicturesSegment.processInstagramCallback(requestCode, resultCode, data);
        AppImpl.from(this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
        // After the Facebook manager has processed the result, a current access token with no real
        // (non-phantom) app login triggers an app login with that token.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken != null) {
            if (!App.getAuthStatic().isLoggedInNotPhantom()) {
                App.getAuthStatic().facebookLogIn(accessToken.getToken(), accessToken.getExpires().getTime(), "MainActivity");
            }
        }

        // Only successful camera or gallery results go on; their image URI becomes card data,
        // which opens the editor together with an internal-launch flag. A result without a URI
        // opens nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_GALLERY || requestCode == REQUEST_CODE_CAMERA) {
                Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    CardData card = CardsUtils.createCardFromUri(this, selectedImageUri);
                    Intent intent = new Intent(this, EditPictureActivity.class);
                    intent.putExtra("card_data", card);
                    intent.putExtra("internal_launch", true);

                    startActivity(intent);
                }
            }
        } else if (REQUEST_CODE_PLUS_ONE == requestCode) {
            Log.d("Plus one completed successfully");
        }
    }

    /**
     * On the camera page with a preview or side bar open, back posts RejectShot to close it
     * instead of leaving; everywhere else back behaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (viewPager != null && viewPager.getCurrentItem() == PAGE_ID_CAMERA && (cameraSegment.isPreviewOpened() || cameraSegment.isSideBarOpened())) {
            EventBus.getDefault().post(new RejectShot());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupForeground(this);

        // Launches from a notification report the click and its type through Log.toFlurry.
        if (getIntent().getBooleanExtra("notifications", false)) {
            Log.toFlurry("Push Notification Clicked", "type", getIntent().getStringExtra("notifications_type"));
        }

        // The flag is read and immediately stored as false, so firstRun is true only on the first
        // creation with empty preferences; the asynchronous apply is enough since the value is
        // read once here.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        boolean firstRun = preferences.getBoolean(KEY_FIRST_RUN, true);
        editor.putBoolean(KEY_FIRST_RUN, false);
        editor.apply();

        // Capture mode must be settled before the segments and adapter are built, because
        // updatePagerAdapter reads captureMode.
        captureMode = MediaStore.ACTION_IMAGE_CAPTURE.equals(getIntent().getAction());

        if (Intent.ACTION_PICK.equals(getIntent().getAction())) {
            captureMode = true;
            // For pick launches the Messenger thread parameters are parsed from the intent and
            // later passed to the camera segment.
            threadParams = MessengerUtils.getMessengerThreadParamsForIntent(getIntent());
            String metadata = threadParams.metadata;
            List<String> participants = threadParams.participants;
        }

        // All five segments are created and attached below even in capture mode, where only the
        // camera is paged, so each still gets the forwarded lifecycle calls.
        cameraSegment = new CameraSegment();
        if (threadParams != null) {
           cameraSegment.setParams(threadParams);
        }
        settingsSegment = new SettingsSegment();
        phoneGridSegment = new PhoneGallerySegment(1);

        phoneGridSegment.setOnGalleryItemClickListener(onGalleryItemClickListener);
        phoneGridSegment.setOnListScrollListener(onListScrollListener);

        facebookSegment = new FacebookAlbumsSegment();
        // The Facebook page's login button opens the login dialog tagged with origin "facebook".
        facebookSegment.setOnLogInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleFacebookLoginClick("facebook");
            }
        });
        facebookSegment.setOnListScrollListener(onListScrollListener);

        instagramPicturesSegment = new InstagramPicturesSegment();
        instagramPicturesSegment.setOnListScrollListener(onListScrollListener);

        // add existing segments
        addSegment(cameraSegment);
        addSegment(phoneGridSegment);
        addSegment(facebookSegment);
        addSegment(instagramPicturesSegment);
        addSegment(settingsSegment);


        // The layout is inflated without a parent and added with addContentView once the pager and
        // tabs are wired.
        View content = getLayoutInflater().inflate(R.layout.main_activity, null);
        SmartTabLayout viewPagerTab = (SmartTabLayout) content.findViewById(R.id.viewpagertab);
        // Tab icons are chosen by position in the pager's order: camera, grid, Facebook,
        // Instagram, settings; any other position keeps the layout's default image.
        viewPagerTab.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, android.support.v4.view.PagerAdapter adapter) {
                TintableImageView icon = (TintableImageView) getLayoutInflater().inflate(R.layout.custom_tab_icon, container, false);
                Resources r = getResources();
                switch (position) {
                    case 0:
                        icon.setImageDrawable(r.getDrawable(R.drawable.ab_cam));
                        break;
                    case 1:
                        icon.setImageDrawable(r.getDrawable(R.drawable.ab_tl));
                        break;
                    case 2:
                        icon.setImageDrawable(r.getDrawable(R.drawable.ab_fb));
                        break;
                    case 3:
                        icon.setImageDrawable(r.getDrawable(R.drawable.ab_ig));
                        break;
                    case 4:
                        icon.setImageDrawable(r.getDrawable(R.drawable.ab_pref));
                        break;
                }
                return icon;
            }
        });
        viewPager = (ViewPager) content.findViewById(R.id.content);
        viewPager.setDrawingCacheEnabled(false);
        viewPager.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        viewPager.setOnPageChangeListener(onPageChangedListener);
        // The adapter is installed before setViewPager so the tab strip has pages to build tabs
        // from.
        updatePagerAdapter();

        viewPagerTab.setOnPageChangeListener(onPageChangedListener);
        viewPagerTab.setViewPager(viewPager);

        addContentView(content, new AbsHListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int currentPage;
        // A fresh launch carrying EXTRA_SHOW_PAGE opens that page, e.g. 4 opens settings.
        // Otherwise, including any recreation, the start-camera preference gives 0 when true and 1
        // when false. Capture mode then overrides the choice to 0.
        if (savedInstanceState == null && getIntent().hasExtra(EXTRA_SHOW_PAGE)) {
            currentPage = getIntent().getIntExtra(EXTRA_SHOW_PAGE, PAGE_ID_CAMERA);
        } else {
            if(CAMERA_DEFAULT_PAGE) {
                if (getStartCameraOption()) {
                    currentPage = PAGE_ID_CAMERA;
                } else {
                    currentPage = PAGE_ID_GRID;
                }
            } else {
                currentPage = PAGE_ID_GRID;
            }
        }
        if (captureMode) {
            currentPage = PAGE_ID_CAMERA;
        }
        viewPager.setCurrentItem(currentPage);
        // setCurrentItem does not report re-selecting the page already shown (page 0 on first
        // start) and reports no idle scroll state, so both callbacks are fired by hand to set tab
        // visibility, camera state, fullscreen and keep-screen-on for the first page, the one the
        // pager settled on when the asked page is past its last.
        onPageChangedListener.onPageSelected(viewPager.getCurrentItem());
        onPageChangedListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);

        // refresh Service
        Intent launchIntent = getIntent();
        // Services start only on a fresh ACTION_MAIN start, not on recreation or on launches with
        // another action such as capture or pick.
        if (savedInstanceState == null && Intent.ACTION_MAIN.equals(launchIntent.getAction())) {
            // PostCardService is told to kick start, while DecorationsSyncService gets a plain
            // start intent.
            Intent postCardServiceIntent = new Intent(this, PostCardService.class);
            postCardServiceIntent.putExtra(PostCardService.EXTRA_ACTION, PostCardService.ACTION_KICK_START);
            startService(postCardServiceIntent);
            Intent decorationsSyncServiceIntent = new Intent(this, DecorationsSyncService.class);
            startService(decorationsSyncServiceIntent);
        }

        // The .nomedia file is made once, on the first-ever fresh creation.
        if (firstRun && savedInstanceState == null) {
            createNomediaFile();
        }

        // Called last, after the pager and the hand-fired page callbacks above have run.
        cameraSegment.createView(this, getLayoutInflater());
    }

    @Override
    protected void onDestroy() {
        // Segments are torn down after the activity's own teardown.
        super.onDestroy();
        for (Segment segment : segments) {
            segment.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        // Unregistering here pairs with registration in onResume, so the onEvent methods receive
        // nothing while paused.
        EventBus.getDefault().unregister(this);
        for (Segment segment : segments) {
            segment.onPause();
        }
    }

    /**
     * Only the page extra is acted on, with -1 marking it absent; getIntent keeps returning the
     * launch intent, and capture mode is not re-evaluated.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int page = intent.getIntExtra(MainActivity.EXTRA_SHOW_PAGE, -1);
        if (page != -1) {
            viewPager.setCurrentItem(page);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        // Registration on each resume is matched by the unregister in onPause, keeping one
        // registration at a time.
        EventBus.getDefault().register(this);

        for (Segment segment : segments) {
            segment.onResume();
        }
    }

    /**
     * Shared by the grid, Facebook and Instagram segments; both callbacks do nothing.
     */
    private AbsListView.OnScrollListener onListScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // All segments write into the same Bundle that holds the activity's own saved state.
        for (Segment segment : segments) {
            segment.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Reads the user's start-camera setting from the default preferences, true if never set.
     */
    private boolean getStartCameraOption() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getBoolean(KEY_START_CAMERA, true);
    }

    /**
     * Animates to the grid page; in capture mode the adapter has one page, so the pager clamps the
     * index and stays on the camera.
     */
    public void onEvent(OpenGallery event) {
        viewPager.setCurrentItem(PAGE_ID_GRID, true);
    }

    public void onEvent(CameraEvent event) {
        // Only event type 11 is acted on, and only when root access is available: a dialog offers
        // to restart the camera service through CamUtils, and cancel just dismisses.
        if (event.getEventType() == 11) {
            if (CamUtils.hasRootAccess()) {
                AlertDialog alertDialog = new AlertDialog(this);
                alertDialog.setMessage("Camera is not responding.\nRestart Android Camera Service?\n(root access required)");
                alertDialog.setPositiveButton(R.string.dialog_okButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CamUtils.restartCameraService();
                    }
                });
                alertDialog.setNegativeButton(R.string.dialog_cancelButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        }
    }

    /**
     * Attaches the segment to this activity and records it for lifecycle forwarding; list order is
     * the order in which callbacks reach segments.
     */
    protected void addSegment(Segment segment) {
        segments.add(segment);
        segment.onAttach(this);
    }

    private void updatePagerAdapter() {
        // The camera is always page 0; the grid (1), Facebook (2), Instagram (3) and settings (4)
        // are added only outside capture mode.
        ArrayList<UiSegment> segments = new ArrayList<UiSegment>(5);
        segments.add(cameraSegment);
        if (!captureMode) {
            segments.add(phoneGridSegment);
            segments.add(facebookSegment);
            segments.add(instagramPicturesSegment);
            segments.add(settingsSegment);
        }
        // The local list shadows the segments field and holds only the paged segments, which
        // become the adapter's fixed array. onPageChanged casts the adapter back to this
        // PagerAdapter class.
        SegmentPagerAdapter pagerAdapter = new PagerAdapter(this, segments.toArray(new UiSegment[segments.size()]));
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * onPageSelected updates the tabs at once, while camera start and stop wait for the idle
     * scroll state, so a swipe in progress does not toggle the camera.
     */
    private final ViewPager.OnPageChangeListener onPageChangedListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { /*Not used.*/ }

        @Override
        public void onPageSelected(int pageId) {
            MainActivity.this.onPageChanged(pageId);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once idle, the camera page activates and resumes the camera, goes fullscreen and
            // keeps the screen on; any other page deactivates and pauses the camera and undoes
            // both.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                int pageId = viewPager.getCurrentItem();
                if (viewPager != null && pageId == PAGE_ID_CAMERA) {
                    cameraSegment.setActive(true);
                    cameraSegment.resume();
                    toggleFullscreen(true);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    cameraSegment.setActive(false);
                    cameraSegment.pause();
                    toggleFullscreen(false);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    };

    private void onPageChanged(int pageId) {
        // Keep-screen-on is cleared on every selection; the idle handler sets it again only after
        // settling on the camera.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        boolean isCameraPageSelected = pageId == PAGE_ID_CAMERA;
        // On the camera page the tab strip is removed from layout, while the shadow only turns
        // invisible and keeps its space.
        if (isCameraPageSelected) {
            findViewById(R.id.viewpagertab).setVisibility(View.GONE);
            findViewById(R.id.topbar_shadow).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.viewpagertab).setVisibility(View.VISIBLE);
            findViewById(R.id.topbar_shadow).setVisibility(View.VISIBLE);
        }

        // pageId must be below the adapter's page count: 1 in capture mode, 5 otherwise.
        UiSegment page = ((PagerAdapter) viewPager.getAdapter()).getItem(pageId);
        // Pages implementing TabCompatiblePage are told they were selected.
        if (page instanceof TabCompatiblePage) {
            ((TabCompatiblePage) page).onPageSelected();
        }
    }

    /**
     * With no network a toast is shown and no dialog opens; otherwise the login dialog reports
     * through a callback carrying the app auth and the origin tag.
     */
    private void handleFacebookLoginClick(String loginOriginFlurryString) {
        if (!Utils.isNetworkAvailable(this)) {
            CustomToast.create(this, R.string.network_not_available).show();
        } else {
            FacebookSessionStatusCallback facebookCallback = new FacebookSessionStatusCallback(
                    App.getAuthStatic(),
                    loginOriginFlurryString
            );
            FacebookUtils.showLoginDialog(this, facebookCallback);
        }
    }

    /**
     * Puts an empty .nomedia file in the cache directory, which tells Android's media scanner to
     * skip that folder; an existing file is left alone.
     */
    private void createNomediaFile() {
        File nomediaFile = new File(FileDir.cache() + "/.nomedia");
        if (!nomediaFile.exists()) {
            try {
                nomediaFile.createNewFile();
            } catch (IOException e) {
            }
        }
    }


}
