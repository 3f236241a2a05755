/*
 * Background task that returns a decoded thumbnail bitmap, kept in the cache directory under a
 * name built from the photo id and the chosen size. For example, id 42 at 320x240 becomes
 * 42_320x240.jpg under facebook/pictures/picture.
 */
package peldetro.bright.camera.ui.social.facebook.gridview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import mobi.bcam.common.FileDir;
import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.http.results.FileResult;

import org.apache.http.client.ResponseHandler;

class GetThumbnailTask extends CallbackAsyncTask<Bitmap> {
    private final HttpClient httpClient;
    private final String url;
    private final String id;
    private final int width;
    private final int height;

    public GetThumbnailTask(HttpClient httpClient, String url, String id, int width, int height) {
        this.httpClient = httpClient;
        this.url = url;
        this.id = id;
        this.width = width;
        this.height = height;
    }
    
    @Override
    protected Bitmap doTask() throws Exception {
        String fileName = FileDir.cache() 
                + "/facebook/pictures/picture/" +  id + "_" + width + "x" + height + ".jpg";
    
        File file = new File(fileName);
        // An existing file is decoded without any network call, so a file already there is never
        // downloaded again.
        if (!file.exists()) {
            ResponseHandler<Void> downloadToFileTaskResponseHandler = new FileResult(file);
            httpClient.execute(url, downloadToFileTaskResponseHandler);
        }
        return BitmapFactory.decodeFile(fileName);
    }
}
