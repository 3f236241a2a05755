package peldetro.bright.camera.ui.gallery;

import android.graphics.Bitmap;

/**
 * Hears about gestures on a phone gallery picture, given by its MediaStore image id; picture is
 * the thumbnail shown, or null when it is not loaded yet.
 */
public interface OnItemClickListener {
    void onItemClick(long imageId, Bitmap picture);

    void onItemLongClick(long imageId);

    void onItemDoubleTap(long imageId, Bitmap picture);
}
