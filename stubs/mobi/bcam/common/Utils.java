package mobi.bcam.common;

public class Utils { public static void copy(java.io.InputStream i, java.io.OutputStream o) throws java.io.IOException {}
 public static long getIdFromUri(android.net.Uri u){return 0;} public static void closeSilently(java.io.Closeable c){} public static void closeSilently(android.database.Cursor c){}
 public static void closeSilently(org.apache.http.HttpEntity e){} public static int threadCountForNetwork(android.net.NetworkInfo n){return 0;}
 public static boolean isNetworkAvailable(android.content.Context c){return false;} public static android.graphics.Bitmap decodeFile(String p){return null;}
 public static boolean isNotEmpty(String s){return false;} }
