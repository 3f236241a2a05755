package peldetro.bright.camera.ui.common;

import android.graphics.Bitmap;

import java.io.File;
import java.util.concurrent.Callable;

import mobi.bcam.common.BitmapLoader;
import mobi.bcam.common.FileDir;
import mobi.bcam.common.Utils;
import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.http.results.FileResult;

/**
 * Downloads a picture to a cache file named after its URL, once, and decodes it: whole by
 * default, or scaled after setScaleParameters.
 */
public class LoadPictureFromUrlCallable implements Callable<Bitmap> {
    /**
     * Scale types: fit inside the size, or cover it (for centre-cropped views).
     */
    public static final int SCALE_FIT = 0;
    public static final int SCALE_CENTER_CROP = 1;

    private final String url;
    private final HttpClient httpClient;
    private boolean scale;
    private int scaleType;
    private int width;
    private int height;
    private boolean rough;

    public LoadPictureFromUrlCallable(String url, HttpClient httpClient) {
        this.url = url;
        this.httpClient = httpClient;
    }

    public void setScaleParameters(int scaleType, int width, int height, boolean rough) {
        this.scale = true;
        this.scaleType = scaleType;
        this.width = width;
        this.height = height;
        this.rough = rough;
    }

    @Override
    public Bitmap call() throws Exception {
        File file = new File(FileDir.cache() + "/brightcam/pictures/" + url.hashCode() + ".jpg");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            httpClient.execute(url, new FileResult(file));
        }

        Bitmap bitmap;
        if (!scale) {
            bitmap = Utils.decodeFile(file.getPath());
        } else if (scaleType == SCALE_CENTER_CROP) {
            bitmap = BitmapLoader.loadOptimizedForCenterCrop(file.getPath(), width, height, rough);
        } else {
            bitmap = BitmapLoader.createBitmapThumbnail(file.getPath(), width, height, rough);
        }
        if (bitmap == null) {
            // A broken download is not kept, so the next call fetches it again.
            file.delete();
            throw new Exception("Failed to decode " + url);
        }
        return bitmap;
    }
}
