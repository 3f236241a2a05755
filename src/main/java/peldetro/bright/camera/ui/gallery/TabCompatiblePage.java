package peldetro.bright.camera.ui.gallery;

public interface TabCompatiblePage { void setOnListScrollListener(android.widget.AbsListView.OnScrollListener l); void setContentTopPadding(float paddingDips); void onPageSelected(); }
