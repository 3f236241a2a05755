/*
 * Loads one gallery photo on whatever thread runs the callable. It downloads the URL into the
 * given file only when that file is missing, then decodes a thumbnail bounded by the suggested
 * size. A file left from an earlier run is reused without a network request.
 */
package peldetro.bright.camera.ui.conversation.gallery;

import android.graphics.Bitmap;

import java.io.File;
import java.util.concurrent.Callable;

import mobi.bcam.common.BitmapLoader;
import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.http.results.FileResult;

class LoadPictureCallable implements Callable<Bitmap> {
    
    private HttpClient httpClient;
    private final String imageUrl;
    private final String imageFileName;
    private final int suggestedWidth;
    private final int suggestedHeight;

    public LoadPictureCallable(HttpClient httpClient, String imageUrl, String imageFileName, int suggestedWidth, int suggestedHeight) {
        this.httpClient = httpClient;
        this.imageUrl = imageUrl;
        this.imageFileName = imageFileName;
        this.suggestedWidth = suggestedWidth;
        this.suggestedHeight = suggestedHeight;
    }
    
    /**
     * Any exception from the download or the decode propagates to whoever runs the callable.
     */
    @Override
    public Bitmap call() throws Exception {
        File file = new File(imageFileName);

        if (!file.exists()) {
            httpClient.execute(imageUrl, new FileResult(file));
        }
        
        // The bitmap is always decoded from the file path, whether it was just downloaded or
        // already present.
        return BitmapLoader.createBitmapThumbnail(imageFileName, suggestedWidth, suggestedHeight, true); 
    }
    
}
