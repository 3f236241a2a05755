package it.sephiroth.android.library.widget;

public abstract class AbsHListView { public static class LayoutParams extends android.view.ViewGroup.LayoutParams { public LayoutParams(int w,int h){super(w,h);} } }
