package mobi.bcam.common;

public class Log { public static void d(String m){} public static void d(String m, Throwable t){} public static void d(Throwable t){}
 public static void e(Throwable t){} public static void e(String m){} public static void e(String m, Throwable t){} public static void w(String m){}
 public static void toFlurry(String event, String... keyValues){} }
