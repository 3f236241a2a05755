package peldetro.bright.camera.ui.common.grid;

import android.graphics.Bitmap;

import java.util.concurrent.Callable;

/**
 * One grid cell: the data reported on click and the picture shown in the cell, loaded through a
 * PictureLoader under pictureKey.
 */
public class ListItem {
    public final Object data;
    public final String pictureKey;
    public final Callable<Bitmap> pictureCallable;

    public ListItem(Object data, String pictureKey, Callable<Bitmap> pictureCallable) {
        this.data = data;
        this.pictureKey = pictureKey;
        this.pictureCallable = pictureCallable;
    }
}
