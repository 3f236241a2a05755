/*
 * Background task that downloads a photo's full-size source into the cache directory, named by its
 * id plus .jpg. It returns a CardData that points at that file and carries the current time as its
 * creation time.
 */
package peldetro.bright.camera.ui.social.facebook.gridview;

import android.content.Context;
import android.net.Uri;

import peldetro.bright.camera.model.card.CardData;
import peldetro.bright.camera.model.social.facebook.FacebookPhoto;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import mobi.bcam.common.FileDir;
import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.http.results.FileResult;

import org.apache.http.client.ResponseHandler;

class StoreFacebookPhotoTask extends CallbackAsyncTask<CardData> {
    private final FacebookPhoto photo;
    private final HttpClient httpClient;

    public StoreFacebookPhotoTask(Context context, HttpClient httpClient, FacebookPhoto photo) {
        this.httpClient = httpClient;
        this.photo = photo;
    }

    @Override
    protected CardData doTask() throws Exception {
        String directory = FileDir.cache() + 
                "/facebook/pictures/source/";
        String fileName = directory + photo.id + ".jpg";
        File file = new File(fileName);
        // Unlike GetThumbnailTask, this downloads every time, even when the file already exists.
        ResponseHandler<Void> downloadToFileTaskResponseHandler = new FileResult(file);
        httpClient.execute(photo.source, downloadToFileTaskResponseHandler);
        return createCardData(fileName);
    }
    
    private CardData createCardData(String fileName) throws IOException {
        long date = new Date().getTime();

        CardData result = new CardData();
        result.createTime = date;

        // The source URI is parsed from a plain file path, so it carries no scheme.
        result.source = Uri.parse(fileName);

        result.createTime = date;

        return result;
    }
}
