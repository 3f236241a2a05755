/*
 * Shows one album's photos in a pull-to-refresh grid. onCreate reads the album from the intent,
 * builds the adapter and an AlbumLoader for the current access token, and asks for the first page.
 * Scrolling to the bottom asks for further pages, and a pull makes the loader restart from the
 * first page. Each delivered page goes through onPhotosLoadedListener, which appends photos, sets
 * the empty-grid message and shows or hides the progress view from the loader's loading state.
 * Tapping a cell opens the photo's full-size source in a full-screen viewer.
 */
package peldetro.bright.camera.ui.social.facebook.gridview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.R;
import peldetro.bright.camera.model.social.facebook.FacebookAlbum;
import peldetro.bright.camera.model.social.facebook.FacebookPhoto;
import peldetro.bright.camera.ui.common.Activities;
import peldetro.bright.camera.ui.common.PictureFullScreenGenericActivity;
import peldetro.bright.camera.ui.social.common.PhotosActivity;

import com.facebook.AccessToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

import mobi.bcam.common.AssertDebug;
import mobi.bcam.common.http.HttpClient;

public class FacebookPhotosActivity extends PhotosActivity {

	public static final String EXTRA_ALBUM = "album";
	 
	private AlbumLoader albumLoader;
	private GridViewAdapter gridViewAdapter;
	
    protected HttpClient getHttpClient() {
        return AppImpl.from(this).httpClient();
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without an album there is nothing to page through, so the screen closes before any
		// loader exists. albumLoader stays null on this path, and onScrolledToBottom's null check
		// allows for that.
		FacebookAlbum album = (FacebookAlbum) getIntent().getSerializableExtra(EXTRA_ALBUM);
		if (album == null) {
			AssertDebug.fail();
			finish();
			return;
		}
		
        gridViewAdapter = new GridViewAdapter(this, getHttpClient());
        setGridAdapter(gridViewAdapter);
        
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				albumLoader.reRequest();
			}
		});
        
        albumLoader = new AlbumLoader(getHttpClient(), album.id, AccessToken.getCurrentAccessToken().getToken());
        albumLoader.setOnPhotosLoadedListener(onPhotosLoadedListener);
        albumLoader.requestNextPage();
        
        setTitle(album.name );
		// This runs after requestNextPage, so the progress view shows while the first page loads.
		updateProgress();
	}
	
	@Override
	protected void onPictureClick(AdapterView<?> parent, View view, int position, long id) {
		FacebookPhoto photo = (FacebookPhoto) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, PictureFullScreenGenericActivity.class);
		intent.putExtra(PictureFullScreenGenericActivity.EXTRA_IMAGE_URL, photo.source);
		intent.putExtra(PictureFullScreenGenericActivity.EXTRA_ORIGIN, 11);
		intent.putExtra(PictureFullScreenGenericActivity.EXTRA_SOURCE_TYPE, 1);
		intent.putExtra(PictureFullScreenGenericActivity.EXTRA_SOURCE_SERVICE_SHARE_ID, photo.id);
		Activities.startActivity(this, intent );
	}

	@Override
	protected void onScrolledToBottom() {
		if (albumLoader != null) {
			albumLoader.requestNextPage();
		}
	}
	
	private final AlbumLoader.OnPhotosLoadedListener onPhotosLoadedListener = new AlbumLoader.OnPhotosLoadedListener() {
		@Override
		public void onPageLoaded(List<FacebookPhoto> photos, Throwable e) {
			// A page that arrives during a pull refresh is the restarted first page, so the old
			// cells are dropped before it is added. Because the clear happens before the error
			// check, a failed refresh also empties the grid.
			if (refreshLayout.isRefreshing()) {
				gridViewAdapter.clear();
			}
			refreshLayout.onRefreshComplete();
	        if (e == null) {
	            gridViewAdapter.addData(photos);
	            if (gridViewAdapter.getCount() == 0) {getListEmptyText().setVisibility(View.VISIBLE); getListEmptyText().setText(R.string.socialPictures_noPhotosFound);}
	            else {getListEmptyText().setVisibility(View.GONE);}
	        } else {
	            // On failure, cells already shown stay and no message appears; the error text
	            // appears only over an empty grid.
	            if (gridViewAdapter.getCount() == 0) {getListEmptyText().setVisibility(View.VISIBLE); getListEmptyText().setText(R.string.socialPictures_couldntLoadPhotos);}
	        }
	        updateProgress();
		}
	};
	
	private void updateProgress() {
		getProgress().setVisibility(albumLoader.isLoading() ? View.VISIBLE : View.GONE);
	}
}
