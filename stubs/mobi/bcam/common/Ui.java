package mobi.bcam.common;

public class Ui { public static int toPixels(android.content.Context c, float dips){return 0;} }
