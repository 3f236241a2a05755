package mobi.bcam.common.ui;

public class ViewTags { public static void setTag(android.view.View v,int key,Object o){} public static Object getTag(android.view.View v,int key){return null;} }
