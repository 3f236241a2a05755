/*
 * Binds one FeedDropdownMenuItem to a row view: its label text and, if the item has an image URL,
 * an icon from a shared PictureLoader. A cache miss during onViewUpdate queues a download. When
 * any picture arrives, the registered listener refreshes this row only if the URL matches. release
 * must be called before the adapter is dropped so the loader stops notifying it.
 */
package peldetro.bright.camera.ui.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.ui.common.LoadPictureFromUrlCallable;
import peldetro.bright.camera.ui.common.PictureLoader;
import peldetro.bright.camera.ui.common.list.ListItemAdapter;

import java.util.concurrent.Callable;

import mobi.bcam.common.http.HttpClient;

class FeedDropdownItemAdapter extends ListItemAdapter {

    private final PictureLoader pictureLoader;
    private final FeedDropdownMenuItem menuItem;
    /**
     * Null when the item has no image URL; used only when one is present.
     */
    private final Callable<Bitmap> loadPhotoCallable;

    public FeedDropdownItemAdapter(FeedDropdownMenuItem menuItem, PictureLoader pictureLoader, Context context,
            HttpClient httpClient) {
        this.menuItem = menuItem;
        this.pictureLoader = pictureLoader;

        // The loader is shared by every item, so each adapter registers its own listener until
        // release.
        pictureLoader.addOnPictureLoadedListener(onPictureLoadedListener);

        if (menuItem.imageUrl != null) {
            loadPhotoCallable = new LoadPictureFromUrlCallable(menuItem.imageUrl, httpClient);
        } else {
            loadPhotoCallable = null;
        }
    }

    public void release() {
        pictureLoader.removeOnPictureLoadedListener(onPictureLoadedListener);
    }

    public FeedDropdownMenuItem getItem() {
        return menuItem;
    }

    @Override
    protected void onViewAttached(View view) {
        ImageView icon = (ImageView) view.findViewById(R.id.menu_item_icon);
        // The icon is hidden entirely for items without an image, so it takes no space in the row.
        if (menuItem.imageUrl != null) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onViewUpdate(View view) {
        TextView nameView = (TextView) view.findViewById(R.id.menu_item_text);
        nameView.setText(menuItem.text);

        if (menuItem.imageUrl != null) {
            ImageView icon = (ImageView) view.findViewById(R.id.menu_item_icon);
            Bitmap bitmap = pictureLoader.getPicture(menuItem.imageUrl);
            if (bitmap == null) {
                // On a cache miss this starts a load, and the listener refreshes the views once
                // the picture arrives.
                pictureLoader.requestPhoto(menuItem.imageUrl, loadPhotoCallable);
            }
            // Null on a miss, which also clears any earlier bitmap in the view.
            icon.setImageBitmap(bitmap);
        }
    }

    private final PictureLoader.OnPictureLoadedListener onPictureLoadedListener = new PictureLoader.OnPictureLoadedListener() {
        @Override
        public void onPictureLoaded(String url, Bitmap picture) {
            // Items without a URL never match, since equals with a null argument returns false.
            if (url.equals(menuItem.imageUrl)) {
                updateViews();
            }
        }
    };

}
