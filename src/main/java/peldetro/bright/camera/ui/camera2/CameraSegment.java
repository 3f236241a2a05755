/*
 * Hosts the camera screen and routes its gestures and camera results. onViewCreated builds the
 * effect manager, a CameraController fed by the preview's frame provider, and a three-page pager
 * whose views are made once in onCreateView. Gestures and side-bar clicks arrive as EventBus
 * events while the segment is registered, between onResume and onPause. The flags resumed, active,
 * cameraStarted and previewOpened gate starting the camera and shooting. A shot comes back through
 * onShot and either fills the share page or, under IMAGE_CAPTURE, is rendered and returned to the
 * calling app.
 */
package peldetro.bright.camera.ui.camera2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.R;
import peldetro.bright.camera.decorations.Decorations;
import peldetro.bright.camera.model.card.CardData;
import peldetro.bright.camera.model.card.post.RenderAndSaveCardTask;
import peldetro.bright.camera.ui.camera.widget.CameraViewPager;
import peldetro.bright.camera.ui.camera.widget.PreviewLayout;
import peldetro.bright.camera.ui.camera.widget.ToggleDelayButton;
import peldetro.bright.camera.ui.camera2.controller.CameraController;
import peldetro.bright.camera.ui.camera2.controller.CameraEvent;
import peldetro.bright.camera.ui.camera2.events.CardUpdated;
import peldetro.bright.camera.ui.camera2.events.OpenGallery;
import peldetro.bright.camera.ui.camera2.events.RejectShot;
import peldetro.bright.camera.ui.camera2.events.SideBarClick;
import peldetro.bright.camera.ui.camera2.events.SingleTapUp;
import peldetro.bright.camera.ui.camera2.events.SwipeDown;
import peldetro.bright.camera.ui.camera2.events.SwipeRight;
import peldetro.bright.camera.ui.camera2.events.SwipeUp;
import peldetro.bright.camera.ui.camera2.util.CamUtils;
import peldetro.bright.camera.ui.edit.CameraFrameProvider;

import com.facebook.messenger.MessengerThreadParams;

import de.greenrobot.event.EventBus;

import mobi.bcam.common.Log;
import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.segment.UiSegment;

/**
 * The camera page. A CameraViewPager lies over the live preview: page 0 is the effect-group side
 * bar, page 1 the live camera (taps shoot, vertical swipes step the effect, a right swipe opens the
 * side bar), page 2 the share page of the last shot. The camera runs only while the activity is
 * resumed and this page is active.
 */
public class CameraSegment extends UiSegment implements CameraController.ShotListener {
    private static final int PAGE_SIDE_BAR = 0;
    private static final int PAGE_CAMERA = 1;
    static final int PAGE_SHARE = 2;
    /**
     * FLASH_ICONS[i] is the icon for FLASH_MODES[i], and the flash button cycles through them in
     * this order: off, on, auto, then back to off.
     */
    private static final String[] FLASH_MODES = {Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_AUTO};
    private static final int[] FLASH_ICONS = {R.drawable.camera_flash_off, R.drawable.camera_flash_on, R.drawable.camera_flash_auto};

    /**
     * Null unless setParams was called, and it decides which ShareFragment factory onShot uses.
     */
    private MessengerThreadParams params;
    private boolean resumed;
    private boolean active;
    /**
     * True between startCamera and stopCamera, which makes both return early on a repeat, so
     * onPause, pause and repeated resume calls can overlap.
     */
    private boolean cameraStarted;
    /**
     * True while a shot is shown instead of the live preview; it blocks new shots and preview
     * restarts until RejectShot clears it.
     */
    private boolean previewOpened;

    private PreviewLayout previewLayout;
    private CameraViewPager viewPager;
    private ToggleDelayButton delayButton;
    private ImageView flashButton;
    private TextView countdownView;
    private GroupAdapter groupAdapter;
    private CameraController controller;
    private CameraEffectManager effectManager;
    private Decorations decorations;
    private ShakeDetectionHelper shakeDetectionHelper;
    private final DelayedShotSequence delayedShotSequence = new DelayedShotSequence();
    /**
     * The delay the current countdown began from, used to turn the tick events into the number
     * shown.
     */
    private int countdownSeconds;
    /**
     * Created on the first shot and reused afterwards; later shots reach it as CardUpdated events.
     */
    private ShareFragment shareFragment;
    /**
     * Built once in onCreateView and indexed by the PAGE_ constants; the pager adapter hands out
     * these same views rather than creating new ones.
     */
    private View[] pages;

    public CameraSegment() {
    }

    /**
     * Messenger's PICK: the share page sends the shot back to the Messenger thread.
     */
    public void setParams(MessengerThreadParams params) {
        this.params = params;
    }

    public boolean isPreviewOpened() {
        return previewOpened;
    }

    public boolean isSideBarOpened() {
        return viewPager != null && viewPager.getCurrentItem() == PAGE_SIDE_BAR;
    }

    @Override
    protected View onCreateView(Context context, LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.camera_segment, container, false);
        // Pages are inflated without a parent because the pager adapter adds them to its container
        // later; the camera page is an empty FrameLayout that only holds the touch area.
        pages = new View[]{
                inflater.inflate(R.layout.camera_side_bar, null),
                new FrameLayout(context),
                inflater.inflate(R.layout.camera_share_page, null)
        };
        return view;
    }

    @Override
    protected void onViewCreated(Context context, View view) {
        super.onViewCreated(context, view);
        Activity activity = getActivity();
        decorations = new Decorations(AppImpl.from(context).db());
        effectManager = new CameraEffectManager(decorations);
        if (effectManager.uninitialized()) {
            effectManager.initialize();
        }
        shakeDetectionHelper = new ShakeDetectionHelper((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));

        previewLayout = (PreviewLayout) view.findViewById(R.id.preview);
        previewLayout.enableSurface();
        CameraFrameProvider frameProvider = previewLayout.surfaceView.cameraFrameProvider;
        controller = new CameraController(context, frameProvider, this);
        // Settings load before any camera is opened, so the saved camera id and flash mode are in
        // place for openCamera and for the flash button icon set below.
        controller.loadSettings(preferences());

        // The panels take the space above and below the square preview; between them the pager
        // takes the touches on the camera page.
        Pair<Integer, Integer> heights = CamUtils.calcTopBottomHeights(activity);
        View topPanel = view.findViewById(R.id.camera_top_panel);
        View bottomPanel = view.findViewById(R.id.camera_bottom_panel);
        topPanel.getLayoutParams().height = heights.first;
        bottomPanel.getLayoutParams().height = heights.second;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        viewPager = (CameraViewPager) view.findViewById(R.id.camera_pager);
        // The pager's touch band in screen pixels: panels of 200 and 300 on a 1920-pixel screen
        // give 200 to 1620.
        viewPager.setTouchArea(heights.first, screenHeight - heights.second);
        // The camera page takes the touches between the panels, so that the pager's gesture detector
        // sees each event of them; touches on the panels reach their buttons below the pager.
        View touchArea = new View(context);
        touchArea.setClickable(true);
        FrameLayout.LayoutParams touchAreaParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        touchAreaParams.topMargin = heights.first;
        touchAreaParams.bottomMargin = heights.second;
        ((FrameLayout) pages[PAGE_CAMERA]).addView(touchArea, touchAreaParams);
        // With a limit of 2 and three pages, every page stays attached from any position, so
        // destroyItem never drops a page view.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        // Opens on the camera page without animation; this happens before the listener is
        // attached, so the first selection never reaches onPageSelected.
        viewPager.setCurrentItem(PAGE_CAMERA, false);
        viewPager.setOnPageChangeListener(onPageChangeListener);

        ListView sideBar = (ListView) pages[PAGE_SIDE_BAR].findViewById(R.id.side_bar);
        groupAdapter = new GroupAdapter(context, effectManager);
        sideBar.setAdapter(groupAdapter);
        sideBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The click goes through the bus to onEvent(SideBarClick), which receives it only
                // while the segment is registered.
                EventBus.getDefault().post(new SideBarClick(position));
            }
        });

        delayButton = (ToggleDelayButton) view.findViewById(R.id.delay);
        countdownView = (TextView) view.findViewById(R.id.countdown);
        flashButton = (ImageView) view.findViewById(R.id.flash);
        updateFlashButton();
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles by index: off 0 goes to on 1, and auto 2 wraps to 0 by the modulo; a mode
                // outside the list counts as index 0, so the next press gives on.
                int next = (flashIndex() + 1) % FLASH_MODES.length;
                controller.setFlashMode(FLASH_MODES[next]);
                updateFlashButton();
            }
        });
        view.findViewById(R.id.switch_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.toggleCamera();
            }
        });
        view.findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OpenGallery());
            }
        });
        view.findViewById(R.id.shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoot();
            }
        });
    }

    private int flashIndex() {
        for (int i = 0; i < FLASH_MODES.length; i++) {
            if (FLASH_MODES[i].equals(controller.getFlashMode())) return i;
        }
        // A mode outside FLASH_MODES, or a null one, falls back to index 0, the off icon.
        return 0;
    }

    private void updateFlashButton() {
        flashButton.setImageResource(FLASH_ICONS[flashIndex()]);
    }

    private SharedPreferences preferences() {
        // The same file that loadSettings reads and stopCamera writes, so camera id and flash mode
        // outlast the activity.
        return getActivity().getSharedPreferences("camera", Context.MODE_PRIVATE);
    }

    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each position always yields the same prebuilt view, so isViewFromObject can match by
            // identity.
            container.addView(pages[position]);
            return pages[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Leaving the share page by swiping back rejects the shot.
            if (position != PAGE_SHARE && previewOpened) {
                // Moving from the share page to the side bar also lands here, and the RejectShot
                // handler then moves the pager on to the camera page.
                EventBus.getDefault().post(new RejectShot());
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Forwarded only once scrolling settles on the share page and the fragment's view
            // exists, which rules out calls before the fragment added in onShot has its view.
            if (state == ViewPager.SCROLL_STATE_IDLE && viewPager.getCurrentItem() == PAGE_SHARE
                    && shareFragment != null && shareFragment.getView() != null) {
                shareFragment.onPageScrollEnd();
            }
        }
    };

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Starts the camera when the activity is resumed and the page is active.
     */
    public void resume() {
        // Both flags are needed: onResume sets resumed and setActive sets active, and either may
        // come first, so whichever comes second is what starts the camera.
        if (resumed && active) {
            startCamera();
        }
    }

    public void pause() {
        // Stops whatever the resumed and active flags say; stopCamera itself returns early when
        // nothing is running.
        stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Registration comes before resume(), so events posted while the camera starts reach this
        // segment.
        EventBus.getDefault().register(this);
        resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // resumed is cleared first, so a resume() call from outside cannot restart the camera
        // until the next onResume.
        stopCamera();
        EventBus.getDefault().unregister(this);
    }

    private void startCamera() {
        // getView() is null before onViewCreated and after the view is torn down, when
        // previewLayout and controller are not ready to use.
        if (cameraStarted || getView() == null) return;
        cameraStarted = true;
        previewLayout.enableSurface();
        previewLayout.surfaceView.onResume();
        shakeDetectionHelper.start();
        controller.openCamera();
        // With a shot on screen the preview stays off until RejectShot restarts it; if the
        // SurfaceTexture does not exist yet, startPreview returns early and the
        // SurfaceTextureCreated handler starts it instead.
        if (!previewOpened) {
            controller.startPreview();
        }
    }

    private void stopCamera() {
        if (!cameraStarted) return;
        cameraStarted = false;
        // A pending self-timer is cancelled so its countdown does not go on after the camera is
        // released.
        delayedShotSequence.stop();
        countdownView.setVisibility(View.GONE);
        shakeDetectionHelper.stop();
        // Settings are saved before release, while the controller still holds its camera id and
        // flash mode; apply writes them asynchronously.
        SharedPreferences.Editor editor = preferences().edit();
        controller.saveSettings(editor);
        editor.apply();
        controller.releaseCamera();
        previewLayout.surfaceView.onPause();
    }

    /**
     * With the self-timer on, the shot waits for its countdown; otherwise it is taken at once.
     */
    private void shoot() {
        if (previewOpened || !cameraStarted) return;
        // toSeconds gives 0 when the self-timer is off; a value of 3 starts a three-second
        // countdown and stores 3 in countdownSeconds for the display.
        int delay = delayButton.getState().toSeconds();
        if (delay > 0) {
            countdownSeconds = delay;
            delayedShotSequence.start(delay);
        } else {
            controller.takeShot();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(CameraFrameProvider.SurfaceTextureCreated event) {
        // Delivered on the main thread; this is the second half of the startCamera handshake when
        // the texture was not ready there.
        if (cameraStarted && !previewOpened) {
            controller.startPreview();
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(CameraEvent event) {
        switch (event.getEventType()) {
            case 5:
                // The device moved: a running countdown starts over.
                delayedShotSequence.reset();
                break;
            case 10:
                countdownView.setVisibility(View.VISIBLE);
                // Shows countdownSeconds minus the event's extra data: a 3-second delay with extra
                // data 1 shows 2.
                countdownView.setText(String.valueOf(countdownSeconds - event.getExtraData()));
                break;
            case 9:
                countdownView.setVisibility(View.GONE);
                // Checked again because the camera may have stopped, or a shot appeared, while the
                // countdown ran.
                if (cameraStarted && !previewOpened) {
                    controller.takeShot();
                }
                break;
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(SingleTapUp event) {
        // Taps on the share page fall through both branches and do nothing.
        if (viewPager.getCurrentItem() == PAGE_CAMERA) {
            shoot();
        } else if (viewPager.getCurrentItem() == PAGE_SIDE_BAR) {
            viewPager.setCurrentItem(PAGE_CAMERA);
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(SwipeUp event) {
        // The pageId check keeps swipes from other pages from changing the effect.
        if (event.pageId == PAGE_CAMERA) {
            effectManager.nextEffect();
            applyEffect();
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(SwipeDown event) {
        if (event.pageId == PAGE_CAMERA) {
            effectManager.prevEffect();
            applyEffect();
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(SwipeRight event) {
        if (event.pageId == PAGE_CAMERA) {
            viewPager.setCurrentItem(PAGE_SIDE_BAR);
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(SideBarClick event) {
        effectManager.setGroup(event.pos);
        groupAdapter.notifyDataSetChanged();
        applyEffect();
        viewPager.setCurrentItem(PAGE_CAMERA);
    }

    /**
     * Back, or the share page's back button: the side bar closes, a shot is dropped and the live
     * camera comes back.
     */
    @SuppressWarnings("unused")
    public void onEvent(RejectShot event) {
        // Only an open shot needs undoing: the surface goes back to the camera feed and the
        // preview restarts if the camera is running; otherwise startCamera starts it later.
        if (previewOpened) {
            previewOpened = false;
            previewLayout.surfaceView.switchToCamera(getActivity());
            if (cameraStarted) {
                controller.startPreview();
            }
        }
        // Checked so that setCurrentItem, and the onPageSelected it may trigger, only run when the
        // pager is elsewhere.
        if (viewPager.getCurrentItem() != PAGE_CAMERA) {
            viewPager.setCurrentItem(PAGE_CAMERA);
        }
    }

    /**
     * The renderer reads the manager's current effect on every camera frame; this redraws it.
     */
    private void applyEffect() {
        previewLayout.surfaceView.requestRender();
    }

    @Override
    public void onShot(CardData card) {
        // The page may be gone by the time the shot is saved.
        if (getActivity() == null || getView() == null) return;
        // Records on the card the effect selected at the moment the shot is delivered.
        card.effect = effectManager.getEffect();
        Activity activity = getActivity();
        // Under IMAGE_CAPTURE the share page is skipped and the activity finishes with the result.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(activity.getIntent().getAction())) {
            returnCapture(card);
            return;
        }
        // From here on new shots are blocked, and leaving the share page posts RejectShot.
        previewOpened = true;
        previewLayout.switchToCard(card);
        if (shareFragment == null) {
            // commitAllowingStateLoss lets the add go through even if the shot arrives after the
            // activity saved its state.
            shareFragment = params != null ? ShareFragment.newInstance(card, params) : ShareFragment.newInstance(card);
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(R.id.share_container, shareFragment).commitAllowingStateLoss();
        } else {
            EventBus.getDefault().post(new CardUpdated(card));
        }
        viewPager.setCurrentItem(PAGE_SHARE);
    }

    @Override
    public void onShotFailed(Throwable error) {
        Log.e(error);
        // The preview is restarted if the camera is still running; the controller's startPreview
        // does nothing if it is already previewing.
        if (cameraStarted) {
            controller.startPreview();
        }
    }

    /**
     * Capture mode (IMAGE_CAPTURE): the rendered shot is the calling app's result, written to its
     * EXTRA_OUTPUT when given.
     */
    private void returnCapture(CardData card) {
        final Activity activity = getActivity();
        // Null when the caller gave no EXTRA_OUTPUT; the task receives it as is.
        Uri output = activity.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new RenderAndSaveCardTask(activity, decorations, card, output).execute(new CallbackAsyncTask.Callback<Uri>() {
            @Override
            public void onFinish(CallbackAsyncTask<Uri> task, Uri uri, Throwable error) {
                // On success the result carries the saved URI with read permission granted to the
                // caller; on error the caller gets RESULT_CANCELED. Either way the activity
                // finishes.
                if (error == null) {
                    Intent data = new Intent();
                    data.setData(uri);
                    data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.setResult(Activity.RESULT_OK, data);
                } else {
                    Log.e(error);
                    activity.setResult(Activity.RESULT_CANCELED);
                }
                activity.finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any countdown still running when the segment is destroyed.
        delayedShotSequence.stop();
    }
}
