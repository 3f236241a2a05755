// Stand-in for the maker's shared library (mobi.bcam.common), which is not available; written from
// the app's callers.
package mobi.bcam.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import peldetro.bright.camera.model.card.CardData;

import java.io.IOException;

/**
 * Decodes pictures no bigger than they need to be. "Rough" sizes use only the decoder's power-of-two
 * subsampling (cheap; up to twice the asked size); otherwise the picture is then scaled to the exact
 * size.
 */
public class BitmapLoader {
    private static final int BYTES_PER_PIXEL = 4; // ARGB_8888

    /**
     * The picture at the path fitted inside width x height, keeping its proportions; null if it
     * can't be read or decoded.
     */
    public static Bitmap createBitmapThumbnail(String path, int width, int height, boolean rough) throws IOException {
        return createThumbnail(new BitmapInput(path), width, height, rough);
    }

    public static Bitmap createBitmapThumbnail(Context context, android.net.Uri uri, int width, int height, boolean rough) throws IOException {
        return createThumbnail(new BitmapInput(context, uri), width, height, rough);
    }

    private static Bitmap createThumbnail(BitmapInput input, int width, int height, boolean rough) {
        try {
            BitmapFactory.Options bounds = readBounds(input);
            if (bounds == null) {
                return null;
            }
            // Subsampled by the largest power of two that keeps it at least as big as its fitted
            // size.
            float fit = fitScale(bounds.outWidth, bounds.outHeight, width, height, false);
            Bitmap bitmap = decode(input, sampleSizeFor(fit));
            if (bitmap == null || rough) {
                return bitmap;
            }
            return scale(bitmap, fitScale(bitmap.getWidth(), bitmap.getHeight(), width, height, false));
        } catch (IOException e) {
            Log.d(e);
            return null;
        } catch (OutOfMemoryError e) {
            Log.e(e);
            return null;
        }
    }

    /**
     * The picture at the path sized to cover width x height (for a centre-crop view): its smaller
     * scaled side matches the box, the other is as long as the proportions make it. Null if it
     * can't be decoded.
     */
    public static Bitmap loadOptimizedForCenterCrop(String path, int width, int height, boolean rough) throws IOException {
        BitmapInput input = new BitmapInput(path);
        BitmapFactory.Options bounds = readBounds(input);
        if (bounds == null) {
            return null;
        }
        float cover = fitScale(bounds.outWidth, bounds.outHeight, width, height, true);
        Bitmap bitmap = decode(input, sampleSizeFor(cover));
        if (bitmap == null || rough) {
            return bitmap;
        }
        return scale(bitmap, fitScale(bitmap.getWidth(), bitmap.getHeight(), width, height, true));
    }

    /**
     * The card's source picture subsampled until its pixels fit in maxBytes (4 bytes a pixel). It is
     * not rotated: the card's orientation and matrix are applied where it is drawn.
     */
    public static Bitmap createOptimizedPicture(Context context, CardData card, int maxBytes) throws IOException {
        BitmapInput input = new BitmapInput(context, card.source);
        BitmapFactory.Options bounds = readBounds(input);
        if (bounds == null) {
            throw new IOException("Not a picture: " + card.source);
        }
        int sampleSize = 1;
        while ((long) (bounds.outWidth / sampleSize) * (bounds.outHeight / sampleSize) * BYTES_PER_PIXEL > maxBytes) {
            sampleSize *= 2;
        }
        Bitmap bitmap = decode(input, sampleSize);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + card.source);
        }
        return bitmap;
    }

    /**
     * For a bordered card (sourceType 0): the whole source picture centred on a white square whose
     * side is the picture's longer side, so the card shows all of it with borders on the short
     * sides; the square's pixels fit in maxBytes.
     */
    public static Bitmap createOptimizedPictureWithBorders(Context context, CardData card, int maxBytes) throws IOException {
        BitmapInput input = new BitmapInput(context, card.source);
        BitmapFactory.Options bounds = readBounds(input);
        if (bounds == null) {
            throw new IOException("Not a picture: " + card.source);
        }
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        int sampleSize = 1;
        while ((long) (longSide / sampleSize) * (longSide / sampleSize) * BYTES_PER_PIXEL > maxBytes) {
            sampleSize *= 2;
        }
        Bitmap picture = decode(input, sampleSize);
        if (picture == null) {
            throw new IOException("Cannot decode " + card.source);
        }
        int side = Math.max(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(picture, (side - picture.getWidth()) / 2f, (side - picture.getHeight()) / 2f, null);
        picture.recycle();
        return square;
    }

    private static BitmapFactory.Options readBounds(BitmapInput input) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        input.decode(bounds);
        return bounds.outWidth > 0 && bounds.outHeight > 0 ? bounds : null;
    }

    private static Bitmap decode(BitmapInput input, int sampleSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return input.decode(options);
    }

    /**
     * The scale that fits a picture inside the box (or, with cover, makes it cover the box); 1 for a
     * box side of 0 or less, which means "any size".
     */
    private static float fitScale(int pictureWidth, int pictureHeight, int width, int height, boolean cover) {
        if (width <= 0 || height <= 0) {
            return 1f;
        }
        float scaleX = (float) width / pictureWidth;
        float scaleY = (float) height / pictureHeight;
        return cover ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
    }

    /**
     * The largest power of two whose subsampling stays at or above the scale.
     */
    private static int sampleSizeFor(float scale) {
        int sampleSize = 1;
        while (scale * sampleSize * 2 <= 1f) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Scales down by the scale; a scale of 1 or more leaves the picture as it is.
     */
    private static Bitmap scale(Bitmap bitmap, float scale) {
        if (scale >= 1f) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
