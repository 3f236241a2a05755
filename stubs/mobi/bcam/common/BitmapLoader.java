package mobi.bcam.common;

public class BitmapLoader {
 public static android.graphics.Bitmap createBitmapThumbnail(String path,int w,int h,boolean rough) throws java.io.IOException {return null;}
 public static android.graphics.Bitmap createBitmapThumbnail(android.content.Context c, android.net.Uri u,int w,int h,boolean rough) throws java.io.IOException {return null;}
 public static android.graphics.Bitmap createOptimizedPictureWithBorders(android.content.Context c, peldetro.bright.camera.model.card.CardData d,int maxBytes) throws java.io.IOException {return null;}
 public static android.graphics.Bitmap createOptimizedPicture(android.content.Context c, peldetro.bright.camera.model.card.CardData d,int maxBytes) throws java.io.IOException {return null;}
 public static android.graphics.Bitmap loadOptimizedForCenterCrop(String path,int w,int h,boolean b) throws java.io.IOException {return null;} }
