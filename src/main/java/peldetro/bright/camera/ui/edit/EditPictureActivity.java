/*
 * Runs the card editor: onCreate reads a CardData from the saved state, the intent extras or a
 * viewed image, then wires up the GL preview, a drag listener that moves the picture, the caption
 * field, the mode drop-down and the decoration list. Every edit writes into the shared card and
 * sets renderedUri to null, so the next renderAndSave renders again instead of reusing the saved
 * file. The edits are a drag, a decoration toggle and a caption change. The share dialog calls
 * back into renderAndSave and proceedShare through RenderAndShareAdapter. The sync service is
 * bound between onStart and onStop, and its binder is handed to the list for its progress row.
 */
package peldetro.bright.camera.ui.edit;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.R;
import peldetro.bright.camera.decorations.CardDecoration;
import peldetro.bright.camera.decorations.Decorations;
import peldetro.bright.camera.decorations.DecorationsSyncService;
import peldetro.bright.camera.decorations.Frame;
import peldetro.bright.camera.decorations.Group;
import peldetro.bright.camera.model.card.CardData;
import peldetro.bright.camera.model.card.CardsUtils;
import peldetro.bright.camera.model.card.post.PostCardParams;
import peldetro.bright.camera.model.card.post.PostCardService;
import peldetro.bright.camera.model.card.post.RenderAndSaveCardTask;
import peldetro.bright.camera.model.sharelink.ShareLinkService;
import peldetro.bright.camera.ui.camera.widget.PreviewLayout;
import peldetro.bright.camera.ui.common.Activities;
import peldetro.bright.camera.ui.common.BcamDefaultActivity;
import peldetro.bright.camera.ui.common.widget.DropDownList;
import peldetro.bright.camera.ui.dialogs.share.RenderAndShareAdapter;
import peldetro.bright.camera.ui.dialogs.share.ShareDialog;
import peldetro.bright.camera.ui.edit.adapter.DecorationsListAdapter;
import peldetro.bright.camera.ui.edit.adapter.Mode;
import peldetro.bright.camera.ui.edit.adapter.OnItemClickListener;
import peldetro.bright.camera.ui.edit.widget.CaptionEditText;
import peldetro.bright.camera.ui.edit.widget.TransitionDrawable;
import peldetro.bright.camera.vending.PurchaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mobi.bcam.common.BitmapInput;
import mobi.bcam.common.Log;
import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.message.Handler;

/**
 * The editor. Opened with the extras card_data (CardData), internal_launch, origin and preview (a
 * Bitmap shown until the picture is drawn), or with ACTION_VIEW of an image. The card is shown in
 * the GL preview; a decoration chosen from the list is put on the card, a locked one opens its
 * pack's purchase screen; done renders the card and offers the share dialog.
 */
public class EditPictureActivity extends BcamDefaultActivity implements RenderAndShareAdapter.RenderActivityActions {
    /**
     * Request code for PurchaseActivity; onActivityResult matches on it to refresh the list's
     * locks.
     */
    private static final int REQUEST_PURCHASE = 1;

    /**
     * The one card being edited. Every listener and the render and share calls read and write this
     * object, and it is what goes into the instance state.
     */
    private CardData card;
    private Decorations decorations;
    private PreviewLayout previewLayout;
    private CaptionEditText captionEditText;
    private ImageView frameView;
    private ListView decorationsList;
    private TextView modeHeader;
    private DecorationsListAdapter listAdapter;
    private RenderAndShareAdapter shareAdapter;
    /**
     * Uri of the last rendered card file, or null when the card has changed since then;
     * renderAndSave reuses it while the file still exists.
     */
    private Uri renderedUri;
    private Animation listAnimation;
    /**
     * Set only while the sync service is connected; null before binding and after disconnection.
     */
    private DecorationsSyncService.Binder syncBinder;
    private boolean internalLaunch;

    /**
     * When a sync ends, the list is read again so that new packs show.
     */
    private final Handler<DecorationsSyncService.UpdateStatusChanged> syncStatusHandler =
            new Handler<DecorationsSyncService.UpdateStatusChanged>(DecorationsSyncService.UpdateStatusChanged.class) {
                @Override
                protected void handle(DecorationsSyncService.UpdateStatusChanged message) {
                    // Calling setMode with the current mode re-reads the groups from the source,
                    // not just the rows, so a new pack appears. It is skipped while a bound sync
                    // still runs, and it always reloads when no binder is connected.
                    if (listAdapter != null && (syncBinder == null || !syncBinder.isRunning())) {
                        listAdapter.setMode(listAdapter.getMode());
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated editor goes on with the card as it was edited.
        card = savedInstanceState != null ? (CardData) savedInstanceState.getSerializable("card_data") : readCard(getIntent());
        // The editor cannot work without a card, so it closes before setContentView. The lifecycle
        // methods below check card or previewLayout for null because of this early return.
        if (card == null) {
            Toast.makeText(this, R.string.edit_no_picture, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        internalLaunch = getIntent().getBooleanExtra("internal_launch", false);
        setContentView(R.layout.edit_picture_activity);
        decorations = new Decorations(AppImpl.from(this).db());
        shareAdapter = new RenderAndShareAdapter(this, AppImpl.from(this).auth(), this, ShareLinkService.class);

        previewLayout = (PreviewLayout) findViewById(R.id.edit_preview);
        previewLayout.enableSurface();
        previewLayout.switchToCard(card);
        showPlaceholder((Bitmap) getIntent().getParcelableExtra("preview"));

        GestureDetectorLayout gestureLayout = (GestureDetectorLayout) findViewById(R.id.edit_gesture);
        gestureLayout.setTouchListener(moveTouchListener);

        frameView = (ImageView) findViewById(R.id.edit_frame);
        captionEditText = (CaptionEditText) findViewById(R.id.caption);
        if (card.caption != null) {
            captionEditText.setText(card.caption);
        }
        updateCaption();

        decorationsList = (ListView) findViewById(R.id.decorations);
        listAdapter = new DecorationsListAdapter(this, decorations, decorationsSource, onItemClickListener);
        decorationsList.setAdapter(listAdapter);
        listAnimation = new Animation(listAnimationCallback);

        modeHeader = (TextView) findViewById(R.id.mode_header);
        DropDownList modeList = (DropDownList) findViewById(R.id.mode_list);
        modeList.setOnItemSelectedListener(new DropDownList.OnItemSelectedListener() {
            @Override
            public void onItemSelected(DropDownList view, View item) {
                // Each drop-down item carries a Mode constant name as its tag; valueOf throws if a
                // tag is not one of those names.
                setMode(Mode.valueOf((String) item.getTag()), ((TextView) item).getText());
            }
        });
        // Placed after modeHeader, listAdapter and listAnimation exist, because setMode uses all
        // three; the list starts in frames mode.
        setMode(Mode.FRAMES, getString(R.string.edit_mode_frames));

        findViewById(R.id.edit_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened from another app, the editor just closes back to it.
                if (internalLaunch) {
                    Activities.finishActivity(EditPictureActivity.this);
                } else {
                    finish();
                }
            }
        });
        findViewById(R.id.edit_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    /**
     * The card from the extras, or one made from the viewed image.
     */
    private CardData readCard(Intent intent) {
        CardData result = (CardData) intent.getSerializableExtra("card_data");
        // Only when no card extra is given is a view intent with data turned into a new card.
        if (result == null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            result = CardsUtils.createCardFromUri(this, intent.getData());
        }
        // The origin extra overrides the card's own origin; the card's current origin is only the
        // default for getIntExtra.
        if (result != null && intent.hasExtra("origin")) {
            result.origin = intent.getIntExtra("origin", result.origin);
        }
        return result;
    }

    /**
     * The caller's small preview stays over the GL surface and fades out as the picture comes.
     */
    private void showPlaceholder(Bitmap preview) {
        if (preview == null) return;
        ImageView placeholder = (ImageView) findViewById(R.id.edit_placeholder);
        Drawable[] layers = {new BitmapDrawable(getResources(), preview), new ColorDrawable(Color.TRANSPARENT)};
        TransitionDrawable transition = new TransitionDrawable(layers, preview.getWidth(), preview.getHeight(),
                preview.getWidth(), preview.getHeight(), 1);
        // Without cross-fading the first layer would stay drawn under the second.
        transition.setCrossFadeEnabled(true);
        placeholder.setImageDrawable(transition);
        transition.startTransition(600);
    }

    private void setMode(Mode mode, CharSequence title) {
        modeHeader.setText(title);
        listAdapter.setMode(mode);
        // The list slides in from below for the new mode.
        listAnimation.start(decorationsList.getHeight(), 0, 0.3f);
    }

    private final Animation.Callback listAnimationCallback = new Animation.Callback() {
        @Override
        public void onAnimatedPropertyChanged(float value) {
            decorationsList.setTranslationY(value);
        }

        @Override
        public void onAnimationComplete() {
            // Resetting to 0 at the end puts the list exactly in place, whatever the last animated
            // value was.
            decorationsList.setTranslationY(0);
        }
    };

    /**
     * Dragging the preview moves the picture inside the card.
     */
    private final View.OnTouchListener moveTouchListener = new View.OnTouchListener() {
        private float lastX;
        private float lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only a picture frame provider has a matrix to move; for any other provider the event
            // is not consumed and other handlers may take it.
            if (!(previewLayout.surfaceView.renderer.frameProvider instanceof PictureRendererFrameProvider)) return false;
            PictureRendererFrameProvider provider = (PictureRendererFrameProvider) previewLayout.surfaceView.renderer.frameProvider;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    provider.setTouchInAction(true);
                    // Returning true for ACTION_DOWN is what makes Android deliver the following
                    // move and up events to this listener.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The drag is measured in fractions of the preview width: with a width of 1000
                    // pixels and a 50 pixel move, the matrix moves by 0.05. Math.max keeps the
                    // divisor at least 1 before layout.
                    int side = Math.max(1, previewLayout.getWidth());
                    // A copy is changed and set back, so the provider's matrix is replaced only
                    // through setMatrix.
                    Matrix matrix = new Matrix(provider.getMatrix());
                    matrix.postTranslate((event.getX() - lastX) / side, (event.getY() - lastY) / side);
                    provider.setMatrix(matrix);
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    provider.setTouchInAction(false);
                    float[] values = new float[9];
                    provider.getMatrix().getValues(values);
                    // The final matrix is stored in the card as its nine values, so renders and
                    // saved state use the dragged position. renderedUri is cleared because the old
                    // file shows the old position.
                    card.matrix = values;
                    renderedUri = null;
                    return true;
            }
            return false;
        }
    };

    /**
     * Frames and effects come from their own groups; a paid pack not bought is locked.
     */
    private final DecorationsListAdapter.Source decorationsSource = new DecorationsListAdapter.Source() {
        @Override
        public List<Group> getGroups(Mode mode) {
            // Any mode other than FRAMES reads effect groups.
            int type = mode == Mode.FRAMES ? Group.TYPE_FRAMES : Group.TYPE_EFFECTS;
            List<Group> result = new ArrayList<Group>();
            for (Group group : decorations.getGroups().values()) {
                if (group.type == type) {
                    result.add(group);
                }
            }
            return result;
        }

        @Override
        public List<? extends CardDecoration> getDecorations(Mode mode, Group group) {
            return mode == Mode.FRAMES ? decorations.getFrames(group) : decorations.getEffects(group);
        }

        @Override
        public boolean isLocked(Group group) {
            // Free groups are never locked. A paid group is checked against the purchases on each
            // call, so a purchase shows after the next refresh.
            return group.payed && !decorations.isPurchased(EditPictureActivity.this, group.id);
        }

        @Override
        public boolean isSelected(Mode mode, CardDecoration decoration) {
            // card.frame and card.effect hold the chosen decoration id, or 0 when none is chosen,
            // as the toggle below sets them.
            return decoration.id == (mode == Mode.FRAMES ? card.frame : card.effect);
        }
    };

    private final OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onDecorationItemClick(Mode mode, CardDecoration decoration) {
            Group group = decorations.getGroups().get(decoration.groupId);
            // A decoration whose group is unknown is treated as unlocked. A locked one opens the
            // purchase screen for its group and leaves the card unchanged.
            if (group != null && decorationsSource.isLocked(group)) {
                Intent intent = new Intent(EditPictureActivity.this, PurchaseActivity.class);
                intent.putExtra("pack", group.id);
                Activities.startActivityForResult(EditPictureActivity.this, intent, REQUEST_PURCHASE);
                return;
            }
            // Choosing the decoration on the card again takes it off.
            if (mode == Mode.FRAMES) {
                // With frame 5 on the card, choosing 5 sets 0 and choosing 7 sets 7. The caption
                // is updated because it can only be edited while there is a frame.
                card.frame = card.frame == decoration.id ? 0 : decoration.id;
                updateCaption();
            } else {
                card.effect = card.effect == decoration.id ? 0 : decoration.id;
            }
            renderedUri = null;
            // The preview is redrawn with the new card, then the list re-reads its selected marks.
            previewLayout.surfaceView.updateCard(EditPictureActivity.this, card);
            listAdapter.refresh();
        }

        @Override
        public void onGroupItemClick(int position, boolean expanded) {
        }

        @Override
        public void onRetryClick() {
            // Starts the sync service again; its progress reaches the list's last row through the
            // binder set in syncConnection.
            startService(new Intent(EditPictureActivity.this, DecorationsSyncService.class));
        }
    };

    private final ServiceConnection syncConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Any other binder type is ignored, and syncBinder stays as it was.
            if (service instanceof DecorationsSyncService.Binder) {
                syncBinder = (DecorationsSyncService.Binder) service;
                listAdapter.setDecorationsSyncServiceBinder(syncBinder);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            syncBinder = null;
            listAdapter.setDecorationsSyncServiceBinder(null);
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (card != null) {
            // The caption lives in the edit text until done, so it is copied into the card before
            // saving. It is stored untrimmed, and onCreate puts it back into the field.
            card.caption = captionEditText.getText().toString();
            outState.putSerializable("card_data", card);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding and unbinding share the card check, so unbindService is only called for a
        // connection that was bound; unbinding one that was not bound throws.
        if (card != null) {
            bindService(new Intent(this, DecorationsSyncService.class), syncConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (card != null) {
            unbindService(syncConnection);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GL surface is paused and resumed with the activity; previewLayout is null if
        // onCreate returned early.
        if (previewLayout != null) {
            previewLayout.surfaceView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (previewLayout != null) {
            previewLayout.surfaceView.onPause();
        }
    }

    /**
     * A bought pack (the result code is its id) unlocks its rows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The lock state is read again whatever the result code, so a pack bought there shows as
        // unlocked and one not bought stays locked.
        if (requestCode == REQUEST_PURCHASE) {
            listAdapter.refresh();
        }
    }

    /**
     * The card's frame is drawn over the preview. The caption is written on the frame, so it can
     * be edited only while the card has one.
     */
    private void updateCaption() {
        Frame frame = decorations.getFrame(card.frame);
        // A null frame, as when card.frame is 0, clears the overlay.
        frameView.setImageDrawable(frame != null ? frameDrawable(frame) : null);
        if (frame != null) {
            captionEditText.setTextStyleFromFrame(frame);
            captionEditText.setVisibility(View.VISIBLE);
            captionEditText.setEnabled(true);
        } else {
            captionEditText.setEnabled(false);
            captionEditText.setVisibility(View.GONE);
        }
    }

    /**
     * The frame's border as a card-sized FrameDrawable: the border open at the foot, over the
     * strip at the foot.
     */
    private static FrameDrawable frameDrawable(Frame frame) {
        int side = CardsUtils.CARD_SIZE;
        // The border width is a fraction of the card side: with a side of 1000 and a borderWidth
        // of 0.05 it is 50 pixels, and it is never less than 1.
        int border = Math.max(1, Math.round(frame.borderWidth * side));
        Bitmap top = Bitmap.createBitmap(side, side - border, Bitmap.Config.ARGB_8888);
        top.eraseColor(frame.borderColor);
        Paint clear = new Paint();
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The top bitmap is side - border tall, so the cleared rectangle reaches its lower edge.
        // With side 1000 and border 50 the bitmap is 1000 by 950 and the clear covers 50 to 950
        // both ways, leaving only the left, top and right bars.
        new Canvas(top).drawRect(border, border, side - border, side - border, clear);
        // The foot strip is border tall, so the two pieces together are card-sized.
        Bitmap bottom = Bitmap.createBitmap(side, border, Bitmap.Config.ARGB_8888);
        bottom.eraseColor(frame.borderColor);
        return new FrameDrawable(top, bottom);
    }

    private void done() {
        String caption = captionEditText.getText().toString().trim();
        // A caption is kept only with a frame and some text left after trimming. With frame 0 and
        // text "hi" it becomes null, and with a frame and only spaces it is null too.
        String cardCaption = card.frame != 0 && caption.length() > 0 ? caption : null;
        // A null-safe comparison: only a real change clears renderedUri, so an unchanged caption
        // lets the share reuse the last render.
        if (cardCaption == null ? card.caption != null : !cardCaption.equals(card.caption)) {
            card.caption = cardCaption;
            renderedUri = null;
        }
        ShareDialog shareDialog = new ShareDialog(this, AppImpl.from(this).auth(), shareAdapter);
        shareDialog.show();
    }

    @Override
    public void renderAndSave() {
        // The cached uri is used only while its file still exists; if the file was deleted, the
        // card is rendered again.
        if (renderedUri != null && new BitmapInput(this, renderedUri).exists()) {
            shareAdapter.postRenderAction(renderedUri);
            return;
        }
        new RenderAndSaveCardTask(this, decorations, card, null).execute(new CallbackAsyncTask.Callback<Uri>() {
            @Override
            public void onFinish(CallbackAsyncTask<Uri> task, Uri uri, Throwable error) {
                if (error == null) {
                    // On success the uri is cached for later calls, until the next edit clears it.
                    renderedUri = uri;
                    shareAdapter.postRenderAction(uri);
                } else {
                    Log.e(error);
                }
            }
        });
    }

    @Override
    public void proceedShare(boolean toGallery, boolean toFacebook) {
        // Saving only to the gallery starts no post; otherwise PostCardService gets an add request
        // with the card.
        if (!toGallery) {
            Intent intent = new Intent(this, PostCardService.class);
            intent.putExtra(PostCardService.EXTRA_ACTION, PostCardService.ACTION_ADD);
            intent.putExtra(PostCardService.EXTRA_CARD, card);
            intent.putExtra(PostCardService.EXTRA_PARAMS, new PostCardParams(toFacebook, true, true));
            // Each call sends a new random request key.
            intent.putExtra(PostCardService.EXTRA_REQUEST_KEY, UUID.randomUUID().toString());
            startService(intent);
        }
        Toast.makeText(this, toFacebook ? R.string.edit_shared : R.string.edit_saved, Toast.LENGTH_SHORT).show();
    }
}
