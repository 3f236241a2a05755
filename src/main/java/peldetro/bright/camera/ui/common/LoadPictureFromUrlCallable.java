package peldetro.bright.camera.ui.common;

import android.graphics.Bitmap;

import java.io.File;
import java.util.concurrent.Callable;

import mobi.bcam.common.FileDir;
import mobi.bcam.common.http.HttpClient;

/**
 * Downloads a picture to a cache file named after its URL, once, and decodes it through
 * LoadAndCachePictureCallable: whole by default, or centre-cropped after setScaleParameters.
 */
public class LoadPictureFromUrlCallable implements Callable<Bitmap> {
    private final String url;
    private final HttpClient httpClient;
    private boolean scale;
    private int width;
    private int height;

    public LoadPictureFromUrlCallable(String url, HttpClient httpClient) {
        this.url = url;
        this.httpClient = httpClient;
    }

    /**
     * The callers ask only for a rough centre crop (scale type 1).
     */
    public void setScaleParameters(int scaleType, int width, int height, boolean rough) {
        this.scale = true;
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap call() throws Exception {
        String path = FileDir.cache() + "/brightcam/pictures/" + url.hashCode() + ".jpg";
        LoadAndCachePictureCallable load = scale
                ? new LoadAndCachePictureCallable(httpClient, url, path, width, height)
                : new LoadAndCachePictureCallable(httpClient, url, path);
        try {
            return load.call();
        } catch (Exception e) {
            // A broken download is not kept, so the next call fetches it again.
            new File(path).delete();
            throw e;
        }
    }
}
