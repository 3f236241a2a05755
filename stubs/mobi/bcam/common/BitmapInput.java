// Stand-in for the maker's shared library (mobi.bcam.common), which is not available; written from
// the app's callers.
package mobi.bcam.common;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A picture given by a file path or by a Uri (file:, content:, or a bare path with no scheme, as
 * cards made from a downloaded file carry), to check for and to decode.
 */
public class BitmapInput {
    private final String path;
    private final Context context;
    private final Uri uri;

    public BitmapInput(String path) {
        this.path = path;
        this.context = null;
        this.uri = null;
    }

    /**
     * The uri may be null: such an input does not exist.
     */
    public BitmapInput(Context context, Uri uri) {
        this.path = uri != null && (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
                ? uri.getPath() : null;
        this.context = context;
        this.uri = uri;
    }

    private InputStream open() throws IOException {
        if (path != null) {
            return new FileInputStream(path);
        }
        if (uri == null) {
            throw new IOException("No picture given");
        }
        InputStream input = context.getContentResolver().openInputStream(uri);
        if (input == null) {
            throw new IOException("Cannot open " + uri);
        }
        return input;
    }

    /**
     * Whether there is a picture there: a file at the path, or a Uri whose data decodes as one.
     */
    public boolean exists() {
        if (path != null) {
            return new File(path).isFile();
        }
        if (uri == null) {
            return false;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(bounds);
            return bounds.outWidth > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Decodes with the options; with inJustDecodeBounds only the options' outWidth/outHeight are
     * filled and null is returned. Null also when the data is not a picture.
     */
    public Bitmap decode(BitmapFactory.Options options) throws IOException {
        InputStream input = open();
        try {
            return BitmapFactory.decodeStream(input, null, options);
        } finally {
            Utils.closeSilently(input);
        }
    }
}
