/*
 * Fetches the signed-in user's recent Instagram media one page at a time and hands each page to a
 * listener. setAccessToken sets the first page URL, reload restarts from that URL, and
 * requestNextPage follows the URL the last result returned. A new LoadPicturesTask starts only
 * when no other task is running. The shared callback clears the running task, stores the next page
 * URL and then notifies the listener.
 */
package peldetro.bright.camera.ui.social.instagram;

import peldetro.bright.camera.model.social.instagram.InstagramPicture;

import java.util.List;

import mobi.bcam.common.Log;
import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.http.HttpClient;

public class PicturesLoader {
private final HttpClient httpClient;
/**
 * Non-null exactly while a page request runs; reload and requestNextPage return at once in that
 * case.
 */
private CallbackAsyncTask<LoadPicturesTask.Result> loadPicturesTask;
private String accessToken;
/**
 * Next page to fetch. Null means there is no token or paging has ended.
 */
private String nextPageUrl;

public PicturesLoader(HttpClient httpClient) {
    this.httpClient = httpClient;
  }

/**
 * Only sets the first page URL. Nothing loads until reload or requestNextPage is called.
 */
public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
    if (this.accessToken != null) {
      this.nextPageUrl = "https://api.instagram.com/v1/users/self/media/recent/?access_token=" + accessToken;
        } else {
      this.nextPageUrl = null;
        }
  }

public boolean isLoading() {
    return loadPicturesTask != null;
  }

public void reload() {
    if (loadPicturesTask != null || accessToken == null) {
      return;
      }
    nextPageUrl = "https://api.instagram.com/v1/users/self/media/recent/?access_token=" + accessToken;
    loadPicturesTask = new LoadPicturesTask(httpClient, nextPageUrl);
    loadPicturesTask.execute(loadPicturesCallback);
  }

public void requestNextPage() {
    if (loadPicturesTask != null || nextPageUrl == null) {
      return;
      }
    loadPicturesTask = new LoadPicturesTask(httpClient, nextPageUrl);
    loadPicturesTask.execute(loadPicturesCallback);
  }

private final CallbackAsyncTask.Callback<LoadPicturesTask.Result> loadPicturesCallback = new CallbackAsyncTask.Callback<LoadPicturesTask.Result>() {
@Override
    public void onFinish(CallbackAsyncTask<LoadPicturesTask.Result> task, LoadPicturesTask.Result result, Throwable exception) {
      // Cleared before notifying, so a listener can call requestNextPage from onPageLoaded and a
      // new request starts.
      loadPicturesTask = null;
      if (exception == null) {
        // An empty page ends paging because nextPageUrl becomes null.
        nextPageUrl = result.photos.size() > 0 ? result.nextPageUrl : null;
        notifyListener(result.photos, exception);
        } else {
        // On failure nextPageUrl is kept, so the next requestNextPage asks for the same page
        // again; the listener receives null photos.
        Log.e(exception);
        notifyListener(null, exception);
        }
      }
    };

private OnPhotosLoadedListener onPhotosLoadedListener;

public void setOnPhotosLoadedListener(OnPhotosLoadedListener listener) {
    onPhotosLoadedListener = listener;
  }

private void notifyListener(List<InstagramPicture> photos, Throwable exception) {
    if (onPhotosLoadedListener != null) {
      onPhotosLoadedListener.onPageLoaded(photos, exception);
      }
  }

/**
   * Called after each page is loaded.
   */
public static interface OnPhotosLoadedListener {
    void onPageLoaded(List<InstagramPicture> photos, Throwable exception);
  }
}
