package mobi.bcam.common;

public class BitmapInput { public BitmapInput(String path){} public BitmapInput(android.content.Context c, android.net.Uri u){}
 public android.graphics.Bitmap decode(android.graphics.BitmapFactory.Options o) throws java.io.IOException {return null;} public boolean exists(){return false;} }
