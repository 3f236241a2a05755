/*
 * Builds and outputs cards. createCardFromUri starts a card from a picture and its EXIF rotation.
 * renderCard decodes the picture and draws it, with the card's matrix, effect, frame border,
 * caption and watermark, into a square JPEG at a path such as one from generateCardFileName.
 * saveInCameraRoll then registers that file with the MediaStore. setCenterTextureMatrix is the
 * default picture-to-card mapping, which PreviewRenderer shares. The static watermarks list is
 * filled lazily by loadWatermarkIds, which drawWatermark calls before indexing it.
 */
package peldetro.bright.camera.model.card;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.decorations.Decorations;
import peldetro.bright.camera.decorations.Effect;
import peldetro.bright.camera.decorations.Frame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mobi.bcam.common.BitmapLoader;
import mobi.bcam.common.Log;
import mobi.bcam.common.Utils;

public class CardsUtils {
    /** Rendered cards are square JPEGs of this side. */
    public static final int CARD_SIZE = 640;

    /**
     * Computed once when the class loads: the public Pictures directory plus BrightCamera.
     */
    public static String CARDS_FOLDER =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/BrightCamera";

    /** Watermark drawables; a card's watermark n (1-based) is watermarks.get(n - 1). */
    public static List<Integer> watermarks;

    /**
     * The card is returned even when the orientation can't be read; it then keeps orientation 0.
     */
    public static CardData createCardFromUri(Context context, Uri uri) {
        CardData card = new CardData();
        card.source = uri;
        card.createTime = System.currentTimeMillis();
        InputStream in = null;
        try {
            ExifInterface exif;
            // A Uri without a scheme or with file: is read by path. A content Uri needs the stream
            // constructor, which exists from Android N; before N the card returns unrotated.
            if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                exif = new ExifInterface(uri.getPath());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                in = context.getContentResolver().openInputStream(uri);
                exif = new ExifInterface(in);
            } else {
                return card;
            }
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are kept; mirrored EXIF orientations and unknown
            // values become 0.
            card.orientation = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException e) {
            Log.e(e);
        } finally {
            Utils.closeSilently(in);
        }
        return card;
    }

    /**
     * A file name in the folder that no file has yet, e.g. card_20260101_120000.jpg.
     */
    public static String generateCardFileName(String folder) {
        // The time has second precision, and Locale.US keeps its digits ASCII.
        String base = folder + "/card_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String name = base + ".jpg";
        // Cards made in the same second get _1, _2 and so on, e.g. card_20260101_120000_1.jpg.
        for (int i = 1; new File(name).exists(); i++) {
            name = base + "_" + i + ".jpg";
        }
        return name;
    }

    /**
     * Draws the card as the editor shows it: the picture through its matrix and effect, inside its
     * frame's border, the caption in the frame's style, and the watermark; saved as a JPEG.
     */
    public static void renderCard(CardData card, String destPath, Context context, Decorations decorations) throws IOException {
        // Decoded as the editor's preview decodes it, so card.matrix fits the same picture size.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // An eighth of the app's memory class in bytes. For example, a 64 MB class gives 8388608.
        int maxSize = 1024 * 1024 * am.getMemoryClass() / 8;
        Bitmap picture = card.sourceType == 0
                ? BitmapLoader.createOptimizedPictureWithBorders(context, card, maxSize)
                : BitmapLoader.createOptimizedPicture(context, card, maxSize);
        if (picture == null) {
            throw new IOException("Can't load " + card.source);
        }

        // The card is always 640x640 whatever the picture's size; the picture's scale comes only
        // from the matrix chain below.
        Bitmap result = Bitmap.createBitmap(CARD_SIZE, CARD_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Frame frame = decorations.getFrame(card.frame);
        float border = 0;
        if (frame != null) {
            // For example, a border width of 0.05 is 32 px, leaving an inner square of 576 px.
            border = frame.borderWidth * CARD_SIZE;
            canvas.drawColor(frame.borderColor);
        }
        float inner = CARD_SIZE - 2 * border;

        Matrix matrix = new Matrix();
        matrix.setRotate(card.getOrientation(), picture.getWidth() / 2f, picture.getHeight() / 2f);
        Matrix cardMatrix = new Matrix();
        // Matrix.setValues needs exactly nine values; anything else falls back to the centred
        // mapping.
        if (card.matrix != null && card.matrix.length == 9) {
            cardMatrix.setValues(card.matrix);
        } else {
            setCenterTextureMatrix(cardMatrix, picture.getWidth(), picture.getHeight());
        }
        // The chain is: rotate about the picture's centre, map to the unit square, scale to the
        // inner square, then shift past the border. For a 200x100 picture with no stored matrix
        // and a 32 px border, the centre (100,50) goes to (0.5,0.5), then (288,288), then
        // (320,320).
        matrix.postConcat(cardMatrix);
        matrix.postScale(inner, inner);
        matrix.postTranslate(border, border);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Effect effect = decorations.getEffect(card.effect);
        if (effect != null) {
            paint.setColorFilter(new ColorMatrixColorFilter(effect.colorMatrix));
        }
        canvas.save();
        // Clipping keeps a picture scaled beyond the inner square from painting over the border.
        canvas.clipRect(border, border, border + inner, border + inner);
        canvas.drawBitmap(picture, matrix, paint);
        canvas.restore();
        // Recycled right after drawing, before caption, watermark and compression allocate more.
        picture.recycle();

        // A caption is drawn only on a frame, since its style comes from the frame.
        if (frame != null && card.caption != null && card.caption.length() > 0) {
            drawCaption(canvas, card.caption, frame, border, context);
        }
        // A watermark set on the card wins; 0 picks light or dark from the frame's border colour.
        drawWatermark(canvas, card.watermark > 0 ? card.watermark : cardWatermark(card, decorations), border, context);

        OutputStream out = new FileOutputStream(destPath);
        try {
            result.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } finally {
            // Runs even when compress throws, so the stream is closed and the result bitmap freed
            // either way.
            out.close();
            result.recycle();
        }
    }

    /**
     * The caption at the foot of the picture, on one line that fits inside the frame. Frame sizes
     * are in dp of a 320 dp wide card.
     */
    private static void drawCaption(Canvas canvas, String caption, Frame frame, float border, Context context) {
        // 640 / 320 gives 2 px per dp.
        float dp = CARD_SIZE / 320f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        // The start size, about 45.7 px, before any shrinking below.
        paint.setTextSize(CARD_SIZE / 14f);
        // SERIF, MONO and SANS name built-in faces; any other value is taken as an asset path.
        if (frame.typeface.equals("SERIF")) {
            paint.setTypeface(Typeface.create(Typeface.SERIF, frame.textStyle));
        } else if (frame.typeface.equals("MONO")) {
            paint.setTypeface(Typeface.create(Typeface.MONOSPACE, frame.textStyle));
        } else if (frame.typeface.equals("SANS")) {
            paint.setTypeface(Typeface.defaultFromStyle(frame.textStyle));
        } else {
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), frame.typeface));
        }
        // Shrunk, as the editor's field shrinks it, to one line within the frame, stroke or shadow
        // included.
        float room = CARD_SIZE - 2 * border - 2 * frame.textShadowRadius * dp;
        float width = paint.measureText(caption);
        // The size shrinks in proportion to the overflow. For example, 600 px of text in 500 px of
        // room scales the size by 5/6.
        if (width > room) {
            paint.setTextSize(paint.getTextSize() * room / width);
        }
        float x = CARD_SIZE / 2f;
        // The baseline sits 0.6 of the text size above the inner bottom edge.
        float y = CARD_SIZE - border - paint.getTextSize() * 0.6f;
        // A stroke is drawn as a separate outline pass under the fill; otherwise the shadow is
        // attached to the fill paint itself.
        if (frame.shadowType == Frame.Shadow.STROKE) {
            Paint stroke = new Paint(paint);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(frame.textShadowRadius * dp);
            stroke.setColor(frame.textShadowColor);
            canvas.drawText(caption, x, y, stroke);
        } else {
            paint.setShadowLayer(frame.textShadowRadius * dp, frame.textShadowOffsetX * dp, frame.textShadowOffsetY * dp,
                    frame.textShadowColor);
        }
        // The colour is set after the stroke paint was copied, so the outline keeps the shadow
        // colour.
        paint.setColor(frame.textColor);
        canvas.drawText(caption, x, y, paint);
    }

    private static void drawWatermark(Canvas canvas, int watermark, float border, Context context) {
        // The list must be filled before watermark - 1 can index it.
        loadWatermarkIds(context);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off density scaling keeps the drawable at its own pixel size, which the scale
        // below assumes.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), watermarks.get(watermark - 1), options);
        // Sized for a 640 px card, as the preview scales it for a 640 px screen.
        float scale = CARD_SIZE / 640f;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The watermark's bottom-right corner sits 8 scaled px inside the inner square's corner.
        matrix.postTranslate(CARD_SIZE - border - bitmap.getWidth() * scale - 8 * scale,
                CARD_SIZE - border - bitmap.getHeight() * scale - 8 * scale);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        bitmap.recycle();
    }

    /**
     * Adds the card file to the phone's gallery: from Android 10 a copy in DCIM/BrightCamera,
     * before it the file itself. takenNow dates it now rather than at the card's creation;
     * keepLocation copies the source photo's location where the gallery still takes one.
     */
    public static Uri saveInCameraRoll(CardData card, boolean takenNow, String path, boolean keepLocation, Context context) {
        File file = new File(path);
        ContentResolver resolver = context.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        cv.put(MediaStore.Images.Media.TITLE, file.getName().replaceFirst("\\.jpg$", ""));
        cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // A card with no creation time is dated now.
        cv.put(MediaStore.Images.Media.DATE_TAKEN, takenNow || card.createTime == 0 ? System.currentTimeMillis() : card.createTime);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cv.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/BrightCamera");
            // IS_PENDING 1 keeps the row hidden from other apps until the bytes are copied; it is
            // cleared once the copy succeeds.
            cv.put(MediaStore.Images.Media.IS_PENDING, 1);
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            if (uri == null) {
                return null;
            }
            try {
                InputStream in = new FileInputStream(file);
                try {
                    OutputStream out = resolver.openOutputStream(uri);
                    try {
                        Utils.copy(in, out);
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                Log.e(e);
                // A failed copy removes the half-made row and returns null.
                resolver.delete(uri, null, null);
                return null;
            }
            ContentValues done = new ContentValues();
            done.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(uri, done, null, null);
            return uri;
        }

        // Before Android 10 the row points at the card file itself by path, with its size.
        cv.put(MediaStore.Images.Media.DATA, path);
        cv.put(MediaStore.Images.Media.SIZE, file.length());
        // Location is copied only from a content source, which can be queried for its latitude and
        // longitude columns.
        if (keepLocation && card.source != null && ContentResolver.SCHEME_CONTENT.equals(card.source.getScheme())) {
            Cursor cursor = null;
            try {
                String[] projection = {MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE};
                cursor = resolver.query(card.source, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    cursorRowToContentValues(cursor, cv);
                }
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
    }

    /**
     * Copies the cursor's current row into the values, each column with its own type.
     */
    public static void cursorRowToContentValues(Cursor cursor, ContentValues values) {
        // Each column keeps its SQLite type; strings fall to the default case.
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    values.putNull(name);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(name, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(name, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(name, cursor.getBlob(i));
                    break;
                default:
                    values.put(name, cursor.getString(i));
            }
        }
    }

    /**
     * Maps a w x h picture to the card's unit square, centred and cropped to its shorter side. The
     * mapping keeps the picture's centre, so it holds for a picture rotated about its centre too.
     */
    public static void setCenterTextureMatrix(Matrix matrix, int width, int height) {
        // For a 200x100 picture the scale is 0.01, and the point (50,0) becomes (-50,-50), then
        // (-0.5,-0.5), then (0,0). So the central 100x100 square fills the unit square.
        float scale = 1f / Math.min(width, height);
        matrix.setTranslate(-width / 2f, -height / 2f);
        matrix.postScale(scale, scale);
        matrix.postTranslate(0.5f, 0.5f);
    }

    /**
     * The dark watermark (2) on a light frame, otherwise the light one (1).
     */
    public static int cardWatermark(CardData card, Decorations decorations) {
        Frame frame = decorations.getFrame(card.frame);
        if (frame != null) {
            int c = frame.borderColor;
            // Weighted luminance from 0 to 1: a white border gives 1 and the dark watermark, a
            // black one 0 and the light watermark. A missing frame also gets the light one.
            float luminance = (0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c)) / 255;
            if (luminance > 0.5f) {
                return 2;
            }
        }
        return 1;
    }

    public static void loadWatermarkIds(Context context) {
        // Filled once; its order fixes 1 as light and 2 as dark.
        if (watermarks == null) {
            watermarks = Arrays.asList(R.drawable.watermark_light, R.drawable.watermark_dark);
        }
    }
}
