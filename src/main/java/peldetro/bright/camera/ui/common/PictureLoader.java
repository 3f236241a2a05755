package peldetro.bright.camera.ui.common;

public class PictureLoader { public PictureLoader(android.content.Context c,int cacheSize,int threads){}
 public interface PictureLoaderProvider { PictureLoader getPictureLoader(); }
 public interface OnPictureLoadedListener { void onPictureLoaded(String id, android.graphics.Bitmap picture); }
 public void addOnPictureLoadedListener(OnPictureLoadedListener l){} public android.graphics.Bitmap getPicture(String id){return null;}
 public void requestPhoto(String id, java.util.concurrent.Callable<android.graphics.Bitmap> c){} public void requestPhotoBlocking(String id, java.util.concurrent.Callable<android.graphics.Bitmap> c){}
 public void cancelRequest(String id){} }
