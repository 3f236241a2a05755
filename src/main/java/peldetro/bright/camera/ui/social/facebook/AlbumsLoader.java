/*
 * Pages through the signed-in user's album list from the Graph API, one HTTP request at a time.
 * update starts over at the first page for a given token and abandons any request in flight.
 * requestNextPage then fetches whatever page URL the previous response supplied. Each finished
 * LoadAlbumsTask lands in loadAlbumsTaskController, which stores the next URL and hands the page,
 * or the error, to the single registered listener.
 */
package peldetro.bright.camera.ui.social.facebook;

import peldetro.bright.camera.model.social.facebook.FacebookAlbum;

import com.facebook.AccessToken;

import java.util.List;

import mobi.bcam.common.Log;
import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.http.HttpClient;

public class AlbumsLoader
{
    private final HttpClient httpClient;
    /**
     * Null before update has run or once paging has ended; requestNextPage does nothing while it
     * is null.
     */
    private String nextPageUrl;
    /**
     * Non-null only while a request is running, which is what keeps requests from overlapping.
     */
    private LoadAlbumsTask loadAlbumsTask;
    private OnAlbumsLoadedListener onAlbumsLoadedListener;

    public AlbumsLoader(HttpClient httpClient)
    {
        this.httpClient = httpClient;
    }

    public void update(AccessToken accessToken)
    {
        // A null token leaves the current URL and any running request untouched.
        if(accessToken != null)
        {
            nextPageUrl = "https://graph.facebook.com/me/albums?access_token=" + accessToken.getToken();

            if(loadAlbumsTask != null)
            {
                loadAlbumsTask.abandon();
                loadAlbumsTask = null;
            }

            requestNextPage();
        }
    }

    private final CallbackAsyncTask.Callback<LoadAlbumsTask.Result> loadAlbumsTaskController = new CallbackAsyncTask.Callback<LoadAlbumsTask.Result>()
    {
        @Override
        public void onFinish(CallbackAsyncTask<LoadAlbumsTask.Result> task, LoadAlbumsTask.Result result, Throwable exception)
        {
            loadAlbumsTask = null;

            if(exception == null)
            {
                // An empty page ends the paging
                nextPageUrl = (result.albums.size() > 0 ? result.nextPageUrl : null);

                // The listener gets the albums with a null exception here, and null albums with
                // the exception in the branch below.
                notifyListener(result.albums, exception);
            }
            else
            {
                // On failure nextPageUrl keeps its value, so a later requestNextPage retries the
                // same page.
                Log.e(exception);

                notifyListener(null, exception);
            }
        }
    };

    public void requestNextPage()
    {
        if(loadAlbumsTask == null)
        {
            if(nextPageUrl != null)
            {
                loadAlbumsTask = new LoadAlbumsTask(httpClient, nextPageUrl);
                loadAlbumsTask.execute(loadAlbumsTaskController);
            }
        }
    }

    public void setOnAlbumsLoadedListener(OnAlbumsLoadedListener listener)
    {
        this.onAlbumsLoadedListener = listener;
    }

    private void notifyListener(List<FacebookAlbum> albums, Throwable exception)
    {
        if(onAlbumsLoadedListener != null)
        {
            onAlbumsLoadedListener.onPageLoaded(albums, exception);
        }
    }

    public interface OnAlbumsLoadedListener
    {
        void onPageLoaded(List<FacebookAlbum> albums, Throwable exception);
    }
}
