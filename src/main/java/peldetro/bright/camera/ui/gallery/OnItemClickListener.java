package peldetro.bright.camera.ui.gallery;

public interface OnItemClickListener { void onItemClick(long imageId, android.graphics.Bitmap picture); void onItemLongClick(long imageId); void onItemDoubleTap(long imageId, android.graphics.Bitmap picture); }
