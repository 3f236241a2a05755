/*
 * Backs one grid cell for a single Instagram picture. When a view is attached, it reuses the
 * thumbnail still held by a soft reference or starts one GetThumbnailTask, whose callback stores
 * the bitmap and redraws. onViewUpdate shows the bitmap, or hides the image while none is held.
 * When the last view detaches, the strong reference is dropped and any running task is abandoned,
 * so only the soft reference may keep the bitmap.
 */
package peldetro.bright.camera.ui.social.instagram;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.model.social.instagram.InstagramPicture;
import peldetro.bright.camera.ui.common.list.ListItemAdapter;

import java.lang.ref.SoftReference;

import mobi.bcam.common.Log;
import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.ui.ViewTags;

public class ItemAdapter extends ListItemAdapter {

    private final HttpClient httpClient;
    private final InstagramPicture photo;
    private Bitmap photoBitmap;
    private GetThumbnailTask getThumbnailTask;
    /**
     * A soft reference lets the garbage collector reclaim thumbnails of cells that are off screen;
     * photoBitmap keeps a strong reference only while views are attached.
     */
    private SoftReference<Bitmap> cachedPhotoReference;

    private OnItemClickListener onItemClickListener;
    private final CallbackAsyncTask.Callback<Bitmap> callback = new CallbackAsyncTask.Callback<Bitmap>() {
        @Override
        public void onFinish(CallbackAsyncTask<Bitmap> callbackAsyncTask, Bitmap bitmap, Throwable exception) {
            // Clearing the task first lets a later attach start a new download if the bitmap is
            // missing or gets collected. A null bitmap from a file that would not decode is stored
            // as is and shows as an empty cell.
            getThumbnailTask = null;
            if (exception == null) {
                cachedPhotoReference = new SoftReference<Bitmap>(bitmap);
                photoBitmap = bitmap;
                updateViews();
            } else {
                Log.e(exception);
            }
        }
    };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(photo);
            }
        }
    };

    public ItemAdapter(HttpClient httpClient, InstagramPicture photo) {
        this.httpClient = httpClient;
        this.photo = photo;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;

    }

    public InstagramPicture getPhoto() {
        return photo;
    }

    public Bitmap getPhotoBitmap() {
        return cachedPhotoReference != null ? cachedPhotoReference.get() : null;
    }

    @Override
    protected void onViewUpdate(View view) {
        ViewHolder viewHolder = (ViewHolder) ViewTags.getTag(view, R.id.viewHolder);
         ImageView imageView = viewHolder.imageView;

        Bitmap photo = getPhotoBitmap();
        if (photo != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(photo);
        } else {
            // INVISIBLE rather than GONE keeps the cell's size while the thumbnail loads.
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onViewAttached(View view) {
        ViewHolder viewHolder = (ViewHolder) ViewTags.getTag(view, R.id.viewHolder);
        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            ViewTags.setTag(view, R.id.viewHolder, viewHolder);
        }

        photoBitmap = cachedPhotoReference != null ? cachedPhotoReference.get() : null;

        if (photoBitmap == null) {
            // At most one download runs per item, however many views attach.
            if (getThumbnailTask == null) {
                getThumbnailTask = new GetThumbnailTask(httpClient, photo.thumbnail, photo.id);
                getThumbnailTask.execute(callback);
            }
        }

        viewHolder.imageView.setOnClickListener(onClickListener);
    }

    @Override
    protected void onLastViewDeattached() {
        photoBitmap = null;

        if (getThumbnailTask != null) {
            getThumbnailTask.abandon();
            getThumbnailTask = null;
        }
    }

    private class ViewHolder {
        public final ImageView imageView;

        public ViewHolder(View view) {
            // The image shown is the shadow_content child inside the view with id image.
            this.imageView = (ImageView) view.findViewById(R.id.image).findViewById(R.id.shadow_content);
        }
    }

    public static interface OnItemClickListener {
        void onItemClick(InstagramPicture instagramPicture);
    }
}
