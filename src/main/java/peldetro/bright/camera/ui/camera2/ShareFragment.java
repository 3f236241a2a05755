/*
 * Shows a captured card with its watermark and a row of share buttons, and hands each share action
 * to a RenderAndShareAdapter, which calls back through proceedShare and renderAndSave.
 * renderAndSave renders the card once with RenderAndSaveCardTask and keeps the resulting Uri in
 * renderedUri. onFinish stores that Uri and passes it to the adapter. A CardUpdated event clears
 * the cached Uri and redraws the watermark. Swipe events reach the fragment through EventBus,
 * which it listens to only between onResume and onPause, and an "fbmsg" argument switches it into
 * a Messenger mode that hides the share buttons.
 */
package peldetro.bright.camera.ui.camera2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.CommonApp;
import peldetro.bright.camera.common.R;
import peldetro.bright.camera.decorations.Decorations;
import peldetro.bright.camera.model.card.CardData;
import peldetro.bright.camera.model.card.CardsUtils;
import peldetro.bright.camera.model.card.post.PostCardParams;
import peldetro.bright.camera.model.card.post.PostCardService;
import peldetro.bright.camera.model.card.post.RenderAndSaveCardTask;
import peldetro.bright.camera.model.sharelink.ShareLinkService;
import peldetro.bright.camera.ui.camera2.events.CardUpdated;
import peldetro.bright.camera.ui.camera2.events.RejectShot;
import peldetro.bright.camera.ui.camera2.events.SwipeDown;
import peldetro.bright.camera.ui.camera2.events.SwipeUp;
import peldetro.bright.camera.ui.camera2.util.CamUtils;
import peldetro.bright.camera.ui.dialogs.RateUtils;
import peldetro.bright.camera.ui.dialogs.share.RenderAndShareAdapter;
import peldetro.bright.camera.ui.dialogs.share.ShareUtils;

import com.facebook.messenger.MessengerThreadParams;

import de.greenrobot.event.EventBus;

import java.util.UUID;

import mobi.bcam.common.BitmapInput;
import mobi.bcam.common.Log;
import mobi.bcam.common.async.CallbackAsyncTask;

public class ShareFragment extends Fragment implements RenderAndShareAdapter.RenderActivityActions,
        View.OnClickListener, CallbackAsyncTask.Callback<Uri> {


    /**
     * Read from the "card" argument in onCreate and replaced on each CardUpdated event;
     * updateWatermark writes into its watermark field.
     */
    private CardData card;

    private RenderAndShareAdapter shareAdapter;

    /**
     * Uri of the last render of card; it is null until the first render and after a CardUpdated
     * event, so the next renderAndSave renders again.
     */
    private Uri renderedUri;
    /**
     * Set in onCreate from the "fbmsg" argument; it decides which buttons are shown and what the
     * adapter's sendBack flag gets.
     */
    private boolean toMSG;
    /**
     * Assigned in onCreateView just before updateWatermark, which reads and writes its tag.
     */
    private ImageView watermarkView;

    public static ShareFragment newInstance(CardData card) {
        ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putSerializable("card", card);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the same card argument plus the "fbmsg" flag that makes onCreate set toMSG.
     */
    public static ShareFragment newInstance(CardData card, MessengerThreadParams param) {
        ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putSerializable("card", card);
        args.putBoolean("fbmsg",true);
        fragment.setArguments(args);
        return fragment;
    }

    // Save view for ok animation
    private   ImageView savedView;
    /**
     * img_ok is looked up once per view and left INVISIBLE, so it is drawn only while the popup
     * animation runs on it; nothing happens when the fragment has no view.
     */
    public void showOkPopup(int imageId) {
        if (getView() != null) {
            if (savedView == null) {
                savedView = (ImageView) getView().findViewById(R.id.img_ok);
                savedView.setVisibility(View.INVISIBLE);
            }
            savedView.setImageResource(imageId);

            Animation popupOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_animation);
            savedView.startAnimation(popupOutAnimation);
        }
    }


    private void updateWatermark() {
        // The computed id is stored back into card.watermark, so later renders and posts carry the
        // same watermark that is shown.
        setWatermarkImage(card.watermark = CardsUtils.cardWatermark(card, getDecorations()));
    }

    private void setWatermarkImage(final int watermarkId) {

        // Ids 0 and 1 both map to index 0 of CardsUtils.watermarks, and higher ids shift down by
        // one; for example, id 3 maps to index 2.
        int watermarkIndex = watermarkId;
        if (watermarkIndex > 0) watermarkIndex--;

        int shownIndex = 0;
        // The tag holds the index last drawn, so an unchanged index skips decoding (tag 2, new
        // index 2 does nothing), except that index 0 is always redrawn.
        if (watermarkView.getTag() != null) shownIndex = (Integer) watermarkView.getTag();
        if (shownIndex != watermarkIndex || shownIndex == 0) {
            Integer resId = CardsUtils.watermarks.get(watermarkIndex);

            watermarkView.setTag(watermarkIndex);

            final BitmapFactory.Options wmo = new BitmapFactory.Options();
            // With inScaled off, the resource is decoded at its stored pixel size, and all scaling
            // is left to the matrix below.
            wmo.inScaled = false;
            wmo.inDensity = getResources().getDisplayMetrics().densityDpi;
            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, wmo);

            // Scale the watermark relative to a 640px-wide screen
            final Matrix mtrx = new Matrix();
            // For example, a 1080 px wide display gives 1080 / 640 = 1.6875, so a 200 px watermark
            // is drawn about 338 px wide.
            final float scaling = (float) getActivity().getWindowManager().getDefaultDisplay().getWidth() / 640.0f;
            mtrx.setScale(scaling, scaling);

            final Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtrx, true);

            // createBitmap can return the source itself when no scaling is needed, as on a 640 px
            // wide display, so the decoded bitmap is recycled only when a new one was made.
            if (result != bitmap) {
                bitmap.recycle();
            }
            watermarkView.setImageBitmap(result);
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(CardUpdated event) {
        // Dropping the cached Uri makes isRendered fail, forcing a fresh render of the updated
        // card.
        renderedUri = null;
        card = event.getCardData();
        updateWatermark();
    }

    @SuppressWarnings("unused")
    public void onEvent(SwipeUp event) {
        // Export
        if (event.pageId == CameraSegment.PAGE_SHARE) {
            // Swipe events carry a page id, and only swipes on the share page act here; swiping up
            // opens the external share.
            shareAdapter.onExternalShare();
        }
    }
    @SuppressWarnings("unused")
    public void onEvent(SwipeDown event) {
        // Save
        if (event.pageId == CameraSegment.PAGE_SHARE) {
            // Swiping down on the share page saves the card to the gallery.
            shareAdapter.onSaveToGallery();
        }
    }
    private void reject() {
        EventBus.getDefault().post(new RejectShot());
    }
    private void relayoutPanels(View v) {
        ViewGroup topPanel = (ViewGroup) v.findViewById(R.id.topPanel);
        ViewGroup bottomPanel = (ViewGroup) v.findViewById(R.id.bottomPanel);
        Pair<Integer, Integer> heights = CamUtils.calcTopBottomHeights(getActivity());
        // The heights are written into the layout params before the view is attached, so the first
        // layout pass uses them.
        topPanel.getLayoutParams().height = heights.first;
        bottomPanel.getLayoutParams().height = heights.second;
    }

    @Override
    public void proceedShare(boolean justSaveToGallery, boolean sendToSocialNetwork) {
        // The request id goes to PostCardService only as EXTRA_REQUEST_KEY.
        String requestId = UUID.randomUUID().toString();
        // A gallery-only save skips PostCardService entirely; otherwise the card is posted with
        // sendToSocialNetwork and two further flags set to true.
        if (!justSaveToGallery) {
            PostCardParams params = new PostCardParams(sendToSocialNetwork, true, true);

            Intent intent = new Intent(getActivity(), PostCardService.class);
            intent.putExtra(PostCardService.EXTRA_ACTION, PostCardService.ACTION_ADD);
            intent.putExtra(PostCardService.EXTRA_CARD, card);
            intent.putExtra(PostCardService.EXTRA_PARAMS, params);
            intent.putExtra(PostCardService.EXTRA_REQUEST_KEY, requestId);

            getActivity().startService(intent);
        }

        showOkPopup(sendToSocialNetwork ? R.drawable.id_shared : R.drawable.id_saved);

        // Each completed share or save adds 0.5 to the rate counter before RateUtils.rate is
        // called.
        RateUtils.rateCounter(getActivity(), 0.5f);
        RateUtils.rate(getActivity());
    }

    @Override
    public void renderAndSave() {
        // When the cached file still exists, the task is skipped and onFinish is called directly
        // with a null task, so the adapter gets the same callback either way.
        boolean rendered = isRendered();
        if (! rendered) {
            // The task reports back through onFinish, because this fragment is passed as its
            // callback.
            RenderAndSaveCardTask task = new RenderAndSaveCardTask(getActivity(), getDecorations(), card, null);
            task.execute(this);
        } else {
            onFinish(null, renderedUri, null);
        }
    }

    private boolean isRendered() {
        return new BitmapInput(getActivity(), renderedUri).exists();
    }

    private Decorations getDecorations() {
        // Built lazily from the app database on first use and then reused for watermarks and
        // renders.
        if (decorations == null) {
            CommonApp app = AppImpl.from(getActivity());
            decorations = new Decorations(app.db());
        }
        return decorations;
    }

    private Decorations decorations;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created in onCreate, before onCreateView, because the buttons, swipe
        // events and render callbacks all call into it.
        shareAdapter = new RenderAndShareAdapter(getActivity(), AppImpl.from(getActivity()).auth(), this, ShareLinkService.class);
        shareAdapter.setEventName("Share from camera");


        card = (CardData) getArguments().getSerializable("card");

        // The watermark ids are loaded here so that updateWatermark in onCreateView can index
        // CardsUtils.watermarks.
        CardsUtils.loadWatermarkIds(getActivity());

        if (getArguments().getBoolean("fbmsg",false)) {
            toMSG = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preview_layout, container, false);

        relayoutPanels(view);

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reject();
            }
        });

        view.findViewById(R.id.share_facebook).setOnClickListener(this);
        view.findViewById(R.id.share_instagram).setOnClickListener(this);
        view.findViewById(R.id.share_whatsapp).setOnClickListener(this);
        view.findViewById(R.id.share_save).setOnClickListener(this);
        view.findViewById(R.id.share_dialog).setOnClickListener(this);

        final View messenger = view.findViewById(R.id.share_messenger);

        messenger.setOnClickListener(this);
        // The Messenger button is hidden when Messenger is not installed, and also in Messenger
        // mode, where the edit button takes its place.
        if ((!ShareUtils.isAppInstalled(view.getContext(), "com.facebook.orca")) || toMSG) {
            messenger.setVisibility(View.GONE);
        }

        // In Messenger mode every share button is hidden, leaving back and edit, which sends the
        // card back to Messenger; outside it edit has nothing to do and is hidden.
        View edit = view.findViewById(R.id.edit);
        if (toMSG) {
            view.findViewById(R.id.share_facebook).setVisibility(View.GONE);
            view.findViewById(R.id.share_instagram).setVisibility(View.GONE);
            view.findViewById(R.id.share_save).setVisibility(View.GONE);
            view.findViewById(R.id.share_whatsapp).setVisibility(View.GONE);
            view.findViewById(R.id.share_dialog).setVisibility(View.GONE);
            edit.setOnClickListener(this);
        } else {
            edit.setVisibility(View.GONE);
        }

        watermarkView = (ImageView) view.findViewById(R.id.watermarkView);

        updateWatermark();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing only while resumed means swipes and card updates that arrive while paused
        // are not handled here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup view belonged to this layout; a new view looks its own up.
        savedView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    public void shakeView(View v) {
        Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        v.startAnimation(shakeAnimation);
    }

    @Override
    public void onClick(View v) {

        // Instagram and WhatsApp are checked by package name first; if the app is missing, the
        // button shakes and a toast is shown instead of calling the adapter.
        int id = v.getId();
        if (id == R.id.share_facebook) {

            shareAdapter.onFacebookShare();
        } else if (id == R.id.share_instagram) {

            if (ShareUtils.isAppInstalled(getActivity(), "com.instagram.android")) {
                shareAdapter.onInstagramShare();
            } else {
                shakeView(v);
                Toast.makeText(getActivity(), R.string.install_instagram, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.share_whatsapp) {
            if (ShareUtils.isAppInstalled(getActivity(), "com.whatsapp")) {
                shareAdapter.onWhatsappShare();
            } else {
                shakeView(v);
                Toast.makeText(getActivity(), R.string.install_whatsapp, Toast.LENGTH_SHORT).show();
            }


        } else if (id == R.id.share_dialog) {

            shareAdapter.onExternalShare();
        } else if (id == R.id.share_save) {
            shareAdapter.onSaveToGallery();
        } else if (id == R.id.share_save) {
            shareAdapter.onSaveToGallery();
        } else if (id == R.id.edit || id == R.id.share_messenger) {
            // sendBack is true only in Messenger mode, where edit is the visible button; the
            // Messenger button outside that mode takes the same path with sendBack false.
            shareAdapter.sendBack = toMSG;
            shareAdapter.onFacebookChatShare();
        }
    }



    @Override
    public void onFinish(CallbackAsyncTask<Uri> task, Uri renderedUri_, Throwable e) {
        if (e == null) {
            this.renderedUri = renderedUri_;
            shareAdapter.postRenderAction(renderedUri);
        } else {
            Log.e(e);
        }
    }

    private boolean getSaveToCameraRollOption() {
        // Reads the "roll" preference, which is off when it has never been set.
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("roll", false);
    }

    /**
     * When auto-save is on, the card is saved as soon as the page settles and the save button is
     * hidden; otherwise the button is shown. It needs the fragment's view to exist.
     */
    public void onPageScrollEnd() {
        if (getSaveToCameraRollOption()) {
            shareAdapter.onSaveToGallery();
            getView().findViewById(R.id.share_save).setVisibility(View.INVISIBLE);
        } else {
            getView().findViewById(R.id.share_save).setVisibility(View.VISIBLE);
        }
    }

}
