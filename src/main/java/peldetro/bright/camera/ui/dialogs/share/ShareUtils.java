package peldetro.bright.camera.ui.dialogs.share;

public class ShareUtils { public static String createLinkForSharing(android.app.Activity a, android.net.Uri u, int timeout){return null;}
 public static void onSmsShare(android.app.Activity a, Class<?> shareLinkServiceClass, android.net.Uri u, int timeout){} public static boolean isAppInstalled(android.content.Context c, String pkg){return false;} }
