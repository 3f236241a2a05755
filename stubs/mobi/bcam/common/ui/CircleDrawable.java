package mobi.bcam.common.ui;

public class CircleDrawable extends android.graphics.drawable.Drawable { public CircleDrawable(android.graphics.Bitmap b){}
 public void draw(android.graphics.Canvas c){} public void setAlpha(int a){} public void setColorFilter(android.graphics.ColorFilter f){} public int getOpacity(){return 0;} }
