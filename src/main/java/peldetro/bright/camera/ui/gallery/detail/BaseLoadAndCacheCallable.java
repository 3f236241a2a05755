package peldetro.bright.camera.ui.gallery.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import mobi.bcam.common.FileDir;
import mobi.bcam.common.Utils;

/**
 * Gives the bitmap of getBitmap for a URI at the size set by setScaleParameters, keeping it in a
 * cache file under the tag's folder so a later call at the same size only decodes that file.
 */
public abstract class BaseLoadAndCacheCallable implements Callable<Bitmap> {
    protected final Context context;
    protected final Uri uri;
    protected int width;
    protected int height;
    protected boolean rough;
    private final String tag;

    public BaseLoadAndCacheCallable(Context context, Uri uri, String tag) {
        this.context = context;
        this.uri = uri;
        this.tag = tag;
    }

    protected abstract Bitmap getBitmap() throws IOException;

    public void setScaleParameters(int width, int height, boolean rough) {
        this.width = width;
        this.height = height;
        this.rough = rough;
    }

    @Override
    public Bitmap call() throws Exception {
        String key = uri + "_" + width + "x" + height + (rough ? "_rough" : "");
        File file = new File(FileDir.cache() + "/" + tag + "/" + key.hashCode() + ".jpg");
        if (file.exists()) {
            Bitmap cached = Utils.decodeFile(file.getPath());
            if (cached != null) {
                return cached;
            }
        }

        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            throw new IOException("Failed to decode " + uri);
        }

        // The cache is only a shortcut: a failed write leaves no file and the bitmap is returned.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            file.delete();
        } finally {
            Utils.closeSilently(out);
        }
        return bitmap;
    }
}
