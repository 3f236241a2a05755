package mobi.bcam.common.ui;

public class LayoutUtils { public static void measureChildExactly(android.view.View v,int w,int h){} public static void layoutChild(android.view.View v,int l,int t){} }
