/*
 * Pages through an album's photo list one request at a time. requestNextPage starts a
 * LoadAlbumPicturesTask on the stored next-page URL, and the shared callback clears the task,
 * records the following page's URL and hands the page or the error to the single listener. A
 * non-null task field serves as the loading flag. A null next URL marks the end of the list,
 * reached after an empty page or any failure. reRequest abandons a running task and rewinds to the
 * first page.
 */
package peldetro.bright.camera.ui.social.facebook.gridview;

import peldetro.bright.camera.model.social.facebook.FacebookPhoto;

import java.util.List;

import mobi.bcam.common.Log;
import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.http.HttpClient;

class AlbumLoader {
	private final HttpClient httpClient;
	private final String firstPageUrl;
	/**
	 * Becomes null once paging has ended; only reRequest sets it back.
	 */
	private String nextPageUrl;
	private CallbackAsyncTask<LoadAlbumPicturesTask.Result> loadPicturesTask;
	private OnPhotosLoadedListener onPhotosLoadedListener;
	
	public interface OnPhotosLoadedListener {
		void onPageLoaded(List<FacebookPhoto> photos, Throwable e);
	}
	
	public AlbumLoader(HttpClient httpClient, String albumId, String accessToken) {
		this.httpClient = httpClient;
		firstPageUrl = nextPageUrl = "https://graph.facebook.com/" + albumId + "/photos?access_token=" + accessToken;
	}
	
	public boolean isLoading() {
		return loadPicturesTask != null;
	}
	
	public void requestNextPage() {
		// This guard keeps at most one request in flight and ignores calls after the end, so
		// repeated scroll-to-bottom calls start nothing extra.
		if (loadPicturesTask != null || nextPageUrl == null) {
			return;
		}
		loadPicturesTask = new LoadAlbumPicturesTask(httpClient, nextPageUrl);
		loadPicturesTask.execute(loadPicturesCallback);
	}
	
	/**
	 * Restarts paging from the first page. A request still running is dropped, so its page never
	 * arrives.
	 */
	public void reRequest() {
		if (loadPicturesTask != null) {
			loadPicturesTask.abandon();
			loadPicturesTask = null;
		}
		nextPageUrl = firstPageUrl;
		requestNextPage();
	}
	
	public void setOnPhotosLoadedListener(OnPhotosLoadedListener onPhotosLoadedListener) {
		this.onPhotosLoadedListener = onPhotosLoadedListener;
	}
	
	private final CallbackAsyncTask.Callback<LoadAlbumPicturesTask.Result> loadPicturesCallback = 
			new CallbackAsyncTask.Callback<LoadAlbumPicturesTask.Result>() {

		@Override
		public void onFinish(CallbackAsyncTask<LoadAlbumPicturesTask.Result> task, 
				LoadAlbumPicturesTask.Result result, Throwable exception) {
			loadPicturesTask = null;
			if (exception == null) {
				// An empty page ends paging even if the response carried a next link. For example,
				// 0 photos with a next URL still sets this to null.
				nextPageUrl = result.photos.size() > 0 ? result.nextPageUrl : null;
				notifyListener(result.photos, exception);
			} else {
				Log.e(exception);
				nextPageUrl = null;
				notifyListener(null, exception);
			}
		}
		
	};

	private void notifyListener(List<FacebookPhoto> photos, Throwable e) {
		if (onPhotosLoadedListener != null) {
			onPhotosLoadedListener.onPageLoaded(photos, e);
		}
	}
}
