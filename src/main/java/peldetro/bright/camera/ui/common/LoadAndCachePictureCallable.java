/*
 * Downloads a picture to a file path unless that file already exists, then decodes the file into a
 * Bitmap. The three-argument constructor decodes the whole file with Utils.decodeFile. The
 * five-argument one decodes with BitmapLoader.loadOptimizedForCenterCrop, bounded by maxWidth and
 * maxHeight. A null decode result becomes an exception, so call never returns null.
 */
package peldetro.bright.camera.ui.common;

import android.graphics.Bitmap;

import java.io.File;
import java.util.concurrent.Callable;

import mobi.bcam.common.BitmapLoader;
import mobi.bcam.common.Utils;
import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.http.results.FileResult;

public class LoadAndCachePictureCallable implements Callable<Bitmap> {

    private final HttpClient httpClient;
    private final String url;
    private final String photoFilePath;
    private final int maxWidth;
    private final int maxHeight;
    private final boolean optimizePhoto;

    public LoadAndCachePictureCallable(HttpClient httpClient, String url, String photoFilePath) {
        this.httpClient = httpClient;
        this.url = url;
        this.photoFilePath = photoFilePath;

        // These -1 sizes are never read, because optimizePhoto is false on this path.
        this.maxWidth = -1;
        this.maxHeight = -1;
        this.optimizePhoto = false;
    }

    public LoadAndCachePictureCallable(HttpClient httpClient, String url, String photoFilePath,
            int maxWidth, int maxHeight) {
        this.httpClient = httpClient;
        this.url = url;
        this.photoFilePath = photoFilePath;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.optimizePhoto = true;
    }

    @Override
    public Bitmap call() throws Exception {
        // Fetch and save photo
        File photoFile = new File(photoFilePath);
        // An existing file serves as the cache and is not fetched again from the url, even if the
        // remote picture changed.
        if (!photoFile.exists()) {
            httpClient.execute(url, new FileResult(photoFile));
        }

        // Decode photo
        Bitmap bitmap;
        if (optimizePhoto) {
            bitmap = BitmapLoader.loadOptimizedForCenterCrop(photoFilePath, maxWidth, maxHeight,
                    true);
        } else {
            bitmap = Utils.decodeFile(photoFilePath);
        }
        if (bitmap == null) {
            throw new Exception("Failed to decode bitmap");
        }

        return bitmap;
    }
}
