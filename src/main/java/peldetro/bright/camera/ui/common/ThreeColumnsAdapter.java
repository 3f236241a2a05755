package peldetro.bright.camera.ui.common;

public class ThreeColumnsAdapter extends GridAdapter { public ThreeColumnsAdapter(android.content.Context c){super(c,3);} public ThreeColumnsAdapter(android.content.Context c,int cellWidth,int padding){super(c,3,cellWidth,padding);}
 public static int estimateCellSize(android.util.DisplayMetrics m){return 0;} }
