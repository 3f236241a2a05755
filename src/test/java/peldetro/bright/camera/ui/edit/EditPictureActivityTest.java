/*
 * Robolectric tests of the picture editor, run with native graphics so that views really draw into
 * bitmaps. setUp stores a paid frame pack in the app's database and writes a small one-colour PNG
 * to the cache. Each test opens EditPictureActivity through open(), which builds it, sets it up
 * and idles the main looper so that posted work is done before any check. Helpers read the
 * decorations list through its adapter, sample the middle pixel a view draws, and list the cards
 * folder. The tests check the preview's frame provider, that a chosen frame and caption reach the
 * saved card file, that a card's saved matrix outlasts loading, and that a locked decoration
 * starts a purchase of its pack.
 */
package peldetro.bright.camera.ui.edit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import peldetro.bright.camera.Waits;
import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.R;
import peldetro.bright.camera.decorations.CardDecoration;
import peldetro.bright.camera.decorations.Decorations;
import peldetro.bright.camera.decorations.Frame;
import peldetro.bright.camera.decorations.Group;
import peldetro.bright.camera.model.card.CardData;
import peldetro.bright.camera.model.card.CardsUtils;
import peldetro.bright.camera.ui.camera.widget.PreviewLayout;
import peldetro.bright.camera.ui.dialogs.share.ShareDialog;
import peldetro.bright.camera.vending.PurchaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPictureActivityTest {
    /**
     * One id ties the pack, its frame's groupId and the "pack" extra that
     * lockedDecorationOpensPurchaseOfItsPack expects on the purchase intent.
     */
    public static final long PACK_ID = 5001;
    private Context context;
    private Uri pictureUri;

    /**
     * A paid frame pack as the decorations sync would store it.
     */
    public static void addPaidPack(Context context) {
        // payed is set so that this is a paid pack; previewCards holds two links separated by a
        // semicolon.
        Group pack = new Group();
        pack.id = PACK_ID;
        pack.type = Group.TYPE_FRAMES;
        pack.title = "Gold";
        pack.name = "Gold frames";
        pack.payed = true;
        pack.storeIcon = "http://photos.example/gold.png";
        pack.previewCards = "http://photos.example/gold1.jpg;http://photos.example/gold2.jpg";
        Frame frame = new Frame();
        frame.id = 7001;
        // groupId must equal the pack's id, or the frame would not be listed under this pack.
        frame.groupId = PACK_ID;
        frame.title = "Gold";
        frame.typeface = "SANS";
        frame.shadowType = Frame.Shadow.OUTER;
        // Both lists go in one replacePacks call, which is the form the sync stores them in.
        new Decorations(AppImpl.from(context).db()).replacePacks(Arrays.asList(pack), Arrays.<CardDecoration>asList(frame));
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        addPaidPack(context);
        // The picture is filled with a single opaque colour, so any pixel of it has a known value:
        // the placeholder check compares against this same colour, and the caption scan looks for
        // dark pixels against it.
        File file = new File(context.getCacheDir(), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF80A040);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        pictureUri = Uri.fromFile(file);
    }

    private EditPictureActivity open(Intent intent) {
        EditPictureActivity activity = Robolectric.buildActivity(EditPictureActivity.class, intent).setup().get();
        // Setup posts work to the main looper, and idling runs it so the renderer and the list
        // adapter exist before callers look at them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private EditPictureActivity openCard() {
        Intent intent = new Intent(context, EditPictureActivity.class);
        // The card is built from the PNG file; the ACTION_VIEW path in
        // opensCardFromExtrasAndViewedImage goes without these extras.
        intent.putExtra("card_data", CardsUtils.createCardFromUri(context, pictureUri));
        intent.putExtra("internal_launch", true);
        return open(intent);
    }

    private static void assertShowsPicture(EditPictureActivity activity) {
        assertFalse(activity.isFinishing());
        PreviewLayout preview = (PreviewLayout) activity.findViewById(R.id.edit_preview);
        // A PictureRendererFrameProvider means the preview renders the still picture rather than
        // some other frame source.
        assertTrue(preview.surfaceView.renderer.frameProvider instanceof PictureRendererFrameProvider);
    }

    /**
     * Each row is built fresh by the adapter with no view to reuse, so it reflects the adapter's
     * state now; callers call this again after each click because a click can change the rows, for
     * example by opening a group.
     */
    private static List<View> rows(EditPictureActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.decorations);
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    @Test
    public void opensCardFromExtrasAndViewedImage() {
        assertShowsPicture(openCard());

        // The gallery's way, with its preview shown until the picture is drawn, then faded out.
        Intent view = new Intent(Intent.ACTION_VIEW, pictureUri);
        view.setClass(context, EditPictureActivity.class);
        // The preview extra is the same picture decoded, so the placeholder's middle pixel equals
        // the fill colour.
        view.putExtra("preview", BitmapFactory.decodeFile(pictureUri.getPath()));
        EditPictureActivity activity = open(view);
        assertShowsPicture(activity);
        ImageView placeholder = (ImageView) activity.findViewById(R.id.edit_placeholder);
        assertEquals(0xFF80A040, drawn(placeholder));
        // A second of looper time lets the fade-out finish; afterwards drawn returns 0, a fully
        // transparent pixel, because the placeholder no longer draws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, drawn(placeholder));
    }

    @Test
    public void aChosenFrameAndCaptionAreOnTheRenderedCard() throws Exception {
        EditPictureActivity activity = openCard();
        View caption = activity.findViewById(R.id.caption);
        assertEquals(View.GONE, caption.getVisibility());

        // The built-in frames group comes first; opening it lists its frames below it. The first
        // is white with black text.
        rows(activity).get(0).performClick();
        // The rows are fetched again because opening the group in row 0 put its first frame at row
        // 1.
        rows(activity).get(1).performClick();
        assertTrue(rows(activity).get(1).findViewById(R.id.selector).isSelected());
        assertTrue(((ImageView) activity.findViewById(R.id.edit_frame)).getDrawable() instanceof FrameDrawable);
        assertEquals(View.VISIBLE, caption.getVisibility());
        ((EditText) caption).setText("Hello");

        activity.findViewById(R.id.edit_done).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog);
        assertTrue(dialog.isShowing());

        // Saving from the dialog renders the card into the cards folder and the camera roll.
        File[] before = cards();
        dialog.findViewById(R.id.share_save).performClick();
        // The save finishes asynchronously and its toast is posted back, so this polls every 20 ms
        // for up to 30 seconds, idling the looper each time, until a toast appears.
        long end = System.currentTimeMillis() + 30000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.edit_saved), ShadowToast.getTextOfLatestToast());
        // A non-empty list of inserts shows that the card also went through the content resolver
        // into the camera roll.
        assertFalse(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        List<File> added = new ArrayList<File>(Arrays.asList(cards()));
        added.removeAll(Arrays.asList(before));
        assertEquals(1, added.size());

        Bitmap card = BitmapFactory.decodeFile(added.get(0).getPath());
        // A pixel near the left edge falls on the frame's border; all three channels above 230
        // means near white.
        int border = card.getPixel(10, 320);
        assertTrue(Color.red(border) > 230 && Color.green(border) > 230 && Color.blue(border) > 230);
        // The caption is black at the card's foot, where the picture is green.
        int dark = 0;
        // Scans a 440 by 80 block, 35200 pixels, counting those with every channel under 60; more
        // than 200 such pixels means caption text was drawn over the picture.
        for (int x = 100; x < 540; x++) {
            for (int y = 520; y < 600; y++) {
                int pixel = card.getPixel(x, y);
                if (Color.red(pixel) < 60 && Color.green(pixel) < 60 && Color.blue(pixel) < 60) dark++;
            }
        }
        assertTrue("dark pixels: " + dark, dark > 200);
    }

    @Test
    public void aCardsSavedPlaceForThePictureStaysOnceThePictureLoads() throws Exception {
        CardData card = CardsUtils.createCardFromUri(context, pictureUri);
        // A card's saved place for the picture: scale 0.05 with offsets -0.4 and -0.2.
        card.matrix = new float[] {0.05f, 0, -0.4f, 0, 0.05f, -0.2f, 0, 0, 1};
        Intent intent = new Intent(context, EditPictureActivity.class);
        intent.putExtra("card_data", card);
        PreviewLayout preview = (PreviewLayout) open(intent).findViewById(R.id.edit_preview);
        final PictureRendererFrameProvider provider = (PictureRendererFrameProvider) preview.surfaceView.renderer.frameProvider;
        // A non-null frame means the picture has loaded, which is the point after which the matrix
        // must still be the card's own.
        Waits.waitFor(() -> provider.getFrame() != null);
        float[] shown = new float[9];
        provider.getMatrix().getValues(shown);
        assertArrayEquals(card.matrix, shown, 0.0001f);
    }

    /** The middle pixel of what the view draws. */
    private static int drawn(View view) {
        // The view is laid out at 100 by 100 and drawn into a fresh bitmap, which starts fully
        // transparent, so a view that draws nothing yields 0.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.layout(0, 0, 100, 100);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(50, 50);
    }

    private static File[] cards() {
        // listFiles gives null when the folder is missing, and the empty array keeps the
        // before-and-after difference working on a first save.
        File[] files = new File(CardsUtils.CARDS_FOLDER).listFiles();
        return files != null ? files : new File[0];
    }

    @Test
    public void lockedDecorationOpensPurchaseOfItsPack() {
        EditPictureActivity activity = openCard();
        List<View> rows = rows(activity);
        // Rows: the built-in frames group, the paid pack, the sync row.
        assertEquals(3, rows.size());
        // Opening the paid pack in row 1 puts its single frame at row 2.
        rows.get(1).performClick();
        View lockedRow = rows(activity).get(2);
        assertEquals(View.VISIBLE, lockedRow.findViewById(R.id.lock).getVisibility());
        lockedRow.performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PurchaseActivity.class.getName(), started.intent.getComponent().getClassName());
        // The default of -1 would show up if the extra were absent.
        assertEquals(PACK_ID, started.intent.getLongExtra("pack", -1));
        // The locked frame is not selected when tapped.
        assertFalse(rows(activity).get(2).findViewById(R.id.selector).isSelected());
    }
}
