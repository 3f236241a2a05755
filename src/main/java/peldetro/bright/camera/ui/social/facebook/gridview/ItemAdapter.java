/*
 * Drives one grid cell for a photo. When a view attaches, it reuses a softly held bitmap or starts
 * a GetThumbnailTask for the image variant closest to the estimated cell size. The task's callback
 * stores the result and redraws through updateViews. onLastViewDeattached drops the strong bitmap
 * and abandons any pending download, after which only the soft reference keeps the bitmap.
 * onViewUpdate shows the bitmap when present and hides the image otherwise.
 */
package peldetro.bright.camera.ui.social.facebook.gridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.model.social.facebook.FacebookPhoto;
import peldetro.bright.camera.model.social.facebook.ImageInfo;
import peldetro.bright.camera.ui.common.ThreeColumnsAdapter;
import peldetro.bright.camera.ui.common.list.ListItemAdapter;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Comparator;

import mobi.bcam.common.Log;
import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.ui.ViewTags;

class ItemAdapter extends ListItemAdapter {
    private final HttpClient httpClient;
    private final FacebookPhoto photo;
    private SoftReference<Bitmap> cachedPhotoReference;
    /**
     * This strong copy pins the bitmap while views show it; the soft reference alone would let the
     * collector reclaim it.
     */
    private Bitmap photoBitmap;
    private final int estimatedPhotoSize;
    private GetThumbnailTask getThumbnailTask;
    
    public ItemAdapter(Context context, HttpClient httpClient, FacebookPhoto photo) {
    	estimatedPhotoSize = ThreeColumnsAdapter.estimateCellSize(context.getResources().getDisplayMetrics());
        this.httpClient = httpClient;
        this.photo = photo;
    }

    public String getPhotoId() {
        return photo.id;
    }
    
    public FacebookPhoto getPhoto() {
    	return this.photo;
    }
    
    public Bitmap getPhotoBitmap() {
        return (cachedPhotoReference != null ? cachedPhotoReference.get() : null);
    }
    
    @Override
    protected void onViewAttached(View view) {
    	ViewHolder viewHolder = (ViewHolder)ViewTags.getTag(view, R.id.viewHolder);
    	if (viewHolder == null) {
    		viewHolder = new ViewHolder(view);
    		ViewTags.setTag(view, R.id.viewHolder, viewHolder);
    	}
    	
        photoBitmap = cachedPhotoReference != null ? cachedPhotoReference.get() : null;
        // The task field stops a second download from starting when several views attach before
        // the first one finishes.
        if (photoBitmap == null && getThumbnailTask == null) {
        	ImageInfo bestPhoto = getBestMatchedImage(photo);
        	getThumbnailTask = new GetThumbnailTask(httpClient, bestPhoto.url, photo.id, bestPhoto.width, bestPhoto.height);
        	getThumbnailTask.execute(getThumbnailTaskController);
        }
    }
    
    @Override
	protected void onLastViewDeattached() {
        photoBitmap = null;
        if (getThumbnailTask != null) {
        	getThumbnailTask.abandon();
        	getThumbnailTask = null;
        }
	}
    
    @Override
    protected void onViewUpdate(View view) {
    	ViewHolder viewHolder = (ViewHolder)ViewTags.getTag(view, R.id.viewHolder);
		ImageView imageView = viewHolder.imageView;
		
		Bitmap bitmap = getPhotoBitmap();
		if (bitmap != null) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageBitmap(bitmap);
			imageView.setBackgroundDrawable(null);
		} else {
			// INVISIBLE rather than GONE keeps the cell's layout space while the thumbnail loads.
			imageView.setVisibility(View.INVISIBLE);
		}
    }
    
    private ImageInfo getBestMatchedImage(FacebookPhoto photo) {
    	// Sorting a copy leaves the photo's own images array in its order. An empty array makes
    	// variants[0] throw ArrayIndexOutOfBoundsException.
    	ImageInfo[] variants = Arrays.copyOf(photo.images, photo.images.length);
    	Arrays.sort(variants, bestMatchComparator);
    	return variants[0];
    }
    
    private final Comparator<ImageInfo> bestMatchComparator = new Comparator<ImageInfo>() {
		@Override
		public int compare(ImageInfo lhs, ImageInfo rhs) {
			return Float.compare(getMatchIndex(lhs, estimatedPhotoSize), getMatchIndex(rhs, estimatedPhotoSize));
		}
	};
	
	/**
	 * Lower scores are better. A variant whose short side is at most the target scores half its
	 * shortfall relative to its own size, and a larger one scores its excess relative to the
	 * target. With a target of 300, a 200-pixel side scores 0.5*100/200 = 0.25 and a 400-pixel
	 * side scores 100/300 ≈ 0.33, so the smaller one wins. An exact match scores 0.
	 */
	private float getMatchIndex(ImageInfo variant, int targetSize) {
		int variantSize = Math.min(variant.width, variant.height);
		if (variantSize <= targetSize) {
			return 0.5f * ((float)targetSize - variantSize) / variantSize;
		}
		return ((float)variantSize - targetSize) / targetSize;
	}
    
    private final CallbackAsyncTask.Callback<Bitmap> getThumbnailTaskController = new CallbackAsyncTask.Callback<Bitmap>() {
		@Override
		public void onFinish(CallbackAsyncTask<Bitmap> task, Bitmap result, Throwable exception) {
			// The task is cleared first so that a later attach can retry. On error nothing is
			// cached and the cell stays hidden until a new download succeeds.
			getThumbnailTask = null;
			if (exception == null) {
	            cachedPhotoReference = new SoftReference<Bitmap>(result);
	            photoBitmap = result;
	            updateViews();
			} else {
				Log.e(exception);
			}
		}
	};
    
    private class ViewHolder {
    	public final ImageView imageView;
    	
    	public ViewHolder(View view) {
    		imageView = (ImageView)view.findViewById(R.id.image).findViewById( R.id.shadow_content );
    	}
    }

}
