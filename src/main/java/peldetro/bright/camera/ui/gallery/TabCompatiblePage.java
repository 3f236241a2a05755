package peldetro.bright.camera.ui.gallery;

import android.widget.AbsListView;

/**
 * A page of MainActivity's tabbed pager.
 */
public interface TabCompatiblePage {
    void setOnListScrollListener(AbsListView.OnScrollListener onListScrollListener);

    void setContentTopPadding(float paddingDips);

    /**
     * Called when the page becomes the selected tab.
     */
    void onPageSelected();
}
