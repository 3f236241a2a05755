package peldetro.bright.camera.ui.gallery.detail;

public abstract class BaseLoadAndCacheCallable implements java.util.concurrent.Callable<android.graphics.Bitmap> { protected android.content.Context context; protected android.net.Uri uri; protected int width; protected int height; protected boolean rough;
 public BaseLoadAndCacheCallable(android.content.Context c, android.net.Uri u, String tag){} protected abstract android.graphics.Bitmap getBitmap() throws java.io.IOException;
 public void setScaleParameters(int w,int h,boolean rough){} public android.graphics.Bitmap call() throws Exception {return null;} }
