/*
 * Binds one ListItem to an ImageView grid cell through ListItemAdapter's attach, update and detach
 * hooks. onViewUpdate shows the cached picture for the item's pictureKey, or clears the image and
 * asks the PictureLoader to load it; onPictureLoaded runs the update again once the picture
 * arrives. Attached views send clicks to the OnViewClickListener, and when the last view detaches
 * the pending load is cancelled.
 */
package peldetro.bright.camera.ui.common.grid;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import peldetro.bright.camera.ui.common.PictureLoader;
import peldetro.bright.camera.ui.common.list.ListItemAdapter;

/**
 * Binds one ListItem to a grid cell: shows its picture from the PictureLoader, requesting it when
 * it is not cached, and reports clicks on the cell.
 */
public class ItemAdapter extends ListItemAdapter {

    public interface OnViewClickListener {
        void onClick(ItemAdapter adapter);
    }

    private final ListItem item;
    private final PictureLoader pictureLoader;
    private final OnViewClickListener onViewClickListener;
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener may be null, and then clicks do nothing.
            if (onViewClickListener != null) {
                onViewClickListener.onClick(ItemAdapter.this);
            }
        }
    };

    public ItemAdapter(ListItem item, PictureLoader pictureLoader, OnViewClickListener onViewClickListener) {
        this.item = item;
        this.pictureLoader = pictureLoader;
        this.onViewClickListener = onViewClickListener;
    }

    public ListItem getItem() {
        return item;
    }

    public Object getData() {
        return item.data;
    }

    /**
     * Called by the list adapter when the loader reports this item's picture.
     */
    void onPictureLoaded() {
        updateViews();
    }

    @Override
    protected void onViewAttached(View view) {
        view.setOnClickListener(onClickListener);
    }

    @Override
    protected void onViewDeattached(View view) {
        // Detached views lose the listener, so a recycled view does not report clicks for this
        // item.
        view.setOnClickListener(null);
    }

    @Override
    protected void onLastViewDeattached() {
        // No view shows the item any more, so a queued load is dropped; a load already running
        // still fills the cache.
        pictureLoader.cancelRequest(item.pictureKey);
    }

    @Override
    protected void onViewUpdate(View view) {
        ImageView imageView = (ImageView) view;
        Bitmap picture = pictureLoader.getPicture(item.pictureKey);
        // Setting a null picture clears whatever image the cell showed before.
        imageView.setImageBitmap(picture);
        if (picture == null) {
            // The loader ignores a key that is cached or already requested, so repeated updates
            // start no second load.
            pictureLoader.requestPhoto(item.pictureKey, item.pictureCallable);
        }
    }
}
