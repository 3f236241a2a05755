package peldetro.bright.camera.ui.camera2.util;

public class CamUtils { public static android.util.Pair<Integer,Integer> calcTopBottomHeights(android.app.Activity a){return null;}
 public static boolean glWhiteScreenBugDevice(){return false;} public static boolean hasRootAccess(){return false;} public static void restartCameraService(){} }
