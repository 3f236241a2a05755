// Stand-in for the Android HorizontalListView library (it.sephiroth.android.library.widget), which is
// not available; written from the app's callers: only the LayoutParams that MainActivity passes
// to addContentView.
package it.sephiroth.android.library.widget;

public abstract class AbsHListView { public static class LayoutParams extends android.view.ViewGroup.LayoutParams { public LayoutParams(int w,int h){super(w,h);} } }
