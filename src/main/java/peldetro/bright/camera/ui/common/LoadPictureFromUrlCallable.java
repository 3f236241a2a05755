package peldetro.bright.camera.ui.common;

public class LoadPictureFromUrlCallable implements java.util.concurrent.Callable<android.graphics.Bitmap> { public LoadPictureFromUrlCallable(String url, mobi.bcam.common.http.HttpClient h){}
 public void setScaleParameters(int a,int w,int h,boolean b){} public android.graphics.Bitmap call(){return null;} }
