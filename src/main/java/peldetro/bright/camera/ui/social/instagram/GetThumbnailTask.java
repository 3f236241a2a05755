/*
 * Downloads a picture's thumbnail into a file named by its id under the app cache's
 * instagram/pictures/picture folder, then decodes that file into a Bitmap as the
 * CallbackAsyncTask's work; the download is skipped when the file already exists.
 */
package peldetro.bright.camera.ui.social.instagram;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import mobi.bcam.common.FileDir;
import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.http.results.FileResult;

class GetThumbnailTask extends CallbackAsyncTask<Bitmap> {
    private final String url;
    private final String id;
    private final HttpClient httpClient;

    
    public GetThumbnailTask(HttpClient httpClient, String url, String id) {
        super();
        this.httpClient = httpClient;
        this.url = url;
        this.id = id;
    }

    @Override
    protected Bitmap doTask() throws Exception {
        // The id alone names the file, so each picture is fetched once and later calls reuse the
        // stored copy.
        String fileName = FileDir.cache() + "/instagram/pictures/picture/" + id + ".jpg";
        File file = new File(fileName);
        if (!file.exists()) {
            httpClient.execute(url, new FileResult(file));
        }
        return BitmapFactory.decodeFile(fileName);
    }
}
