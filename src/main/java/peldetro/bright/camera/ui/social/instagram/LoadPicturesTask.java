/*
 * Fetches one page of Instagram media on a CallbackAsyncTask and returns its pictures together
 * with the URL of the next page.
 */
package peldetro.bright.camera.ui.social.instagram;

import peldetro.bright.camera.model.social.instagram.InstagramPicture;
import peldetro.bright.camera.model.social.instagram.InstagramResponseHandler;

import java.util.List;

import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.http.HttpClient;

class LoadPicturesTask extends CallbackAsyncTask<LoadPicturesTask.Result> {
    public static class Result {
        public final List<InstagramPicture> photos;
        public final String nextPageUrl;

        Result(List<InstagramPicture> photos, String nextPageUrl) {
            super();
            this.photos = photos;
            this.nextPageUrl = nextPageUrl;
        }
    }

    private final HttpClient httpClient;
    private final String url;


    public LoadPicturesTask(HttpClient httpClient, String url) {
        super();
        this.httpClient = httpClient;
        this.url = url;
    }

    @Override
    protected Result doTask() throws Exception {
        MediaParser parser = new MediaParser();
        InstagramResponseHandler responseHandler = new InstagramResponseHandler(parser);
        // The MediaParser given to the handler collects the pictures, which are read from it once
        // execute returns; the string that execute returns becomes nextPageUrl.
        String nextPageUrl = httpClient.execute(url, responseHandler);
        return new Result(parser.pictures, nextPageUrl);
    }
}
