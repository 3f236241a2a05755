package mobi.bcam.common.utils;

public class ShareHelper { public static ShareHelper getInstance(){return null;}
 public void sort(android.content.Context c, java.util.List<android.content.pm.ResolveInfo> l){} public void saveToHistory(android.content.Context c, android.content.pm.ResolveInfo r){} }
