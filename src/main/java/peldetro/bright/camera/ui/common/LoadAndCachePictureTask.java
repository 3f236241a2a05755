/*
 * Async task whose doTask builds a LoadAndCachePictureCallable through its sized constructor and
 * runs it directly. The picture is therefore fetched once, cached at path, and decoded optimized
 * for a centre crop of width by height. Exceptions from the callable propagate to
 * CallbackAsyncTask.
 */
package peldetro.bright.camera.ui.common;

import android.graphics.Bitmap;

import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.http.HttpClient;

public class LoadAndCachePictureTask extends CallbackAsyncTask<Bitmap> {

    private final HttpClient httpClient;
    private final String url;
    private final String path;
    private final int width;
    private final int height;

    public LoadAndCachePictureTask(HttpClient httpClient, String url, String path, int width, int height) {
        this.httpClient = httpClient;
        this.url = url;
        this.path = path;
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap doTask() throws Exception {
        // Prepare a callable
        LoadAndCachePictureCallable callable = new LoadAndCachePictureCallable(httpClient, url, path, width, height);

        return callable.call();
    }

}
