/*
 * Loads a picture as a Bitmap, using the file at photoFilePath as a disk cache. call downloads
 * only when the file is missing. If the first download leaves no file, it retries with the "_s."
 * form of the URL. It then decodes the file, scaled for center-crop when both sizes are nonzero,
 * and throws instead of returning null.
 */
package peldetro.bright.camera.ui.conversation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import peldetro.bright.camera.common.AppImpl;

import java.io.File;
import java.util.concurrent.Callable;

import mobi.bcam.common.BitmapLoader;
import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.http.results.FileResult;

public class LoadPictureCallable implements Callable<Bitmap> {
    private final HttpClient httpClient;
    private final String pictureUrl;
    
    private final String photoFilePath;
    private final int width;
    private final int height;

    public LoadPictureCallable(Context context, String pictureUrl, String photoFilePath, int width, int height) {
        this.httpClient = AppImpl.from(context).httpClient();
        this.pictureUrl = pictureUrl;
        
        this.photoFilePath = photoFilePath;
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap call() throws Exception {
        File file = new File(photoFilePath);
        if ( !file.exists() ) {
            httpClient.execute(pictureUrl, new FileResult(file));
        	// fall back to the _s format thumbnail
            if ( !file.exists() ) {
        		// replace changes every "_n." in the URL; a URL without it is simply requested
        		// again unchanged.
        		String tmpURL = pictureUrl.replace("_n.", "_s.");
        		httpClient.execute(tmpURL, new FileResult(file));
            }
        }
        Bitmap bitmap;
        // A zero in either dimension means decoding at full size.
        if ( width != 0 && height != 0 ) {
        	bitmap = BitmapLoader.loadOptimizedForCenterCrop(photoFilePath, width, height, true);
        }
        else {
        	bitmap = BitmapFactory.decodeFile(photoFilePath);
        }

        // Turns a null from the decoder into an exception, so callers see a failure rather than a
        // null bitmap.
        if (bitmap == null) {
            throw new Exception("Failed to decode bitmap");
        }

        return bitmap;
    }
}
