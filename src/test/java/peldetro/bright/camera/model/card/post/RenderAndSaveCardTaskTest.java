/*
 * Renders a card and saves it, then checks the result, under Robolectric with native graphics. One
 * test runs RenderAndSaveCardTask through its callback and compares the card file with its gallery
 * row. The other renders cards directly through CardsUtils.renderCard and samples pixels to check
 * the effect, the frame and the caption. Both build their card with card(), which writes a solid
 * red 400 x 300 PNG to the cache and turns it into CardData, so any pixel that is not red was
 * drawn by a decoration. The test thread idles the main looper itself, because the task reports
 * back on it.
 */
package peldetro.bright.camera.model.card.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.decorations.Decorations;
import peldetro.bright.camera.model.card.CardData;
import peldetro.bright.camera.model.card.CardsUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import mobi.bcam.common.Utils;
import mobi.bcam.common.async.CallbackAsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderAndSaveCardTaskTest {
    /**
     * The colour is well past the thresholds in assertRed (red above 160, green and blue below
     * 70), so a plain render still passes after JPEG loss.
     */
    private static final int RED = Color.rgb(200, 30, 30);

    private Application context;
    private Decorations decorations;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Decorations reads from the app's database, and both tests pass this one instance to the
        // renderer.
        decorations = new Decorations(AppImpl.from(context).db());
    }

    @Test
    public void writesTheCardIntoTheCardsFolderAndTheCameraRoll() throws Exception {
        // Slot 0 receives the Uri and slot 1 receives the error or the marker "done". A null slot
        // 1 means the callback has not run yet.
        final Object[] result = new Object[2];
        new RenderAndSaveCardTask(context, decorations, card(), null).execute(new CallbackAsyncTask.Callback<Uri>() {
            @Override
            public void onFinish(CallbackAsyncTask<Uri> task, Uri uri, Throwable error) {
                result[0] = uri;
                result[1] = error != null ? error : "done";
            }
        });
        // Polls for up to 30 seconds and idles the main looper on each pass so the callback posted
        // there can run. On timeout slot 1 stays null and the first assertion fails.
        long end = System.currentTimeMillis() + 30000;
        while (result[1] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("done", result[1]);
        // The card file in the cards folder, and a copy of it in the gallery.
        Uri galleryUri = (Uri) result[0];
        Cursor entry = context.getContentResolver().query(galleryUri, null, null, null, null);
        assertTrue(entry.moveToFirst());
        // The gallery row's display name is the card file's name in the cards folder, which is
        // what links the two copies.
        File file = new File(CardsUtils.CARDS_FOLDER, entry.getString(entry.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
        // IS_PENDING 0 shows the gallery entry was completed and not left half-written.
        assertEquals(0, entry.getInt(entry.getColumnIndex(MediaStore.Images.Media.IS_PENDING)));
        entry.close();
        assertEquals(CardsUtils.CARD_SIZE, BitmapFactory.decodeFile(file.getPath()).getWidth());
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        Utils.copy(context.getContentResolver().openInputStream(galleryUri), gallery);
        // Equal byte counts are taken to mean the gallery holds a copy of the card file.
        assertEquals(file.length(), gallery.size());
    }

    @Test
    public void aRenderedCardShowsItsEffectAndFrame() throws Exception {
        CardData plain = card();
        CardData decorated = card();
        decorated.effect = 851;  // Mono: greyscale
        decorated.frame = 902;   // a black border, white captions
        decorated.caption = "A long caption, which the editor shrinks to fit the card's width";

        Bitmap plainCard = render(plain);
        Bitmap decoratedCard = render(decorated);

        assertRed(plainCard.getPixel(10, 10));
        assertRed(plainCard.getPixel(320, 320));
        int border = decoratedCard.getPixel(10, 10);
        // The corner pixel lies in the frame's border, so every channel must be close to black.
        assertTrue(Color.red(border) < 30 && Color.green(border) < 30 && Color.blue(border) < 30);
        int grey = decoratedCard.getPixel(320, 320);
        // Greyscale keeps the channels within 12 of each other, and the red photo must come out as
        // a darker grey, with red between 40 and 100.
        assertTrue(Math.abs(Color.red(grey) - Color.green(grey)) < 12 && Color.red(grey) > 40 && Color.red(grey) < 100);

        // The caption is drawn whole inside the frame: white at its foot, none in the border beside it.
        int light = 0;
        // Scans rows 500 to 599 across the full card width. Any pixel with red above 200 counts as
        // caption, and the border is the 36 pixels at each side.
        for (int y = 500; y < 600; y++) {
            for (int x = 0; x < CardsUtils.CARD_SIZE; x++) {
                boolean inBorder = x < 36 || x >= CardsUtils.CARD_SIZE - 36;
                if (Color.red(decoratedCard.getPixel(x, y)) > 200) {
                    assertTrue("caption in the border at " + x + "," + y, !inBorder);
                    light++;
                }
            }
        }
        // More than 100 light pixels shows that a caption was drawn at all, not only that it
        // stayed out of the border.
        assertTrue(light > 100);
    }

    /**
     * Every call renders into the same cache file and overwrites the previous one, so the bitmap
     * is decoded before the next render.
     */
    private Bitmap render(CardData card) throws Exception {
        File file = new File(context.getCacheDir(), "rendered.jpg");
        CardsUtils.renderCard(card, file.getPath(), context, decorations);
        return BitmapFactory.decodeFile(file.getPath());
    }

    private static void assertRed(int pixel) {
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 160 && Color.green(pixel) < 70 && Color.blue(pixel) < 70);
    }

    /** A red photo, 400 x 300. */
    private CardData card() throws Exception {
        File file = new File(context.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        CardData card = CardsUtils.createCardFromUri(context, Uri.fromFile(file));
        // Cropped to the square rather than bordered, so the whole card is the photo.
        card.sourceType = 1;
        return card;
    }
}
