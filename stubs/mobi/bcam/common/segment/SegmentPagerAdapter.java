// Stand-in for the maker's shared library (mobi.bcam.common), which is not available; written from
// the app's callers.
package mobi.bcam.common.segment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages the views of UiSegments: each page is getItem(position)'s view, made on first use with the
 * adapter's activity (MainActivity) and kept by the segment when its page is dropped.
 */
public abstract class SegmentPagerAdapter extends PagerAdapter {
    private final Context context;

    public SegmentPagerAdapter(Context context) {
        this.context = context;
    }

    protected abstract UiSegment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        UiSegment segment = getItem(position);
        container.addView(segment.createView((Activity) context, LayoutInflater.from(context), container));
        return segment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((UiSegment) object).getView());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object instanceof UiSegment && ((UiSegment) object).getView() == view;
    }
}
