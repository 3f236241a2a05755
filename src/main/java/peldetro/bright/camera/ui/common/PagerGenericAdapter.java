/*
 * Shows a BaseAdapter's views as ViewPager pages. instantiateItem asks the adapter for the view at
 * a position, passing a recycled view of the same type when one is free, and tags the view with
 * that type. destroyItem reads the tag back and files the removed view in the list for its type.
 * Change and invalidate notices from the adapter both become notifyDataSetChanged, and
 * getItemPosition makes the pager rebuild its pages after each one.
 */
package peldetro.bright.camera.ui.common;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import peldetro.bright.camera.common.R;

import java.util.ArrayList;

/**
 * Shows a list adapter's views as ViewPager pages and follows its data changes. Pages removed
 * from the pager are given back to the list adapter as convert views.
 */
public class PagerGenericAdapter extends PagerAdapter {
    private final BaseAdapter adapter;
    /**
     * Views of removed pages, grouped by view type; a list grows in destroyItem and shrinks in
     * instantiateItem.
     */
    private final SparseArray<ArrayList<View>> recycledViews = new SparseArray<ArrayList<View>>();

    public PagerGenericAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int type = adapter.getItemViewType(position);
        ArrayList<View> views = recycledViews.get(type);
        // Takes the last view, so removing it from the ArrayList shifts no other element.
        View convertView = views == null || views.isEmpty() ? null : views.remove(views.size() - 1);
        View view = adapter.getView(position, convertView, container);
        // destroyItem reads this tag to pick the recycle list for the view.
        view.setTag(R.id.type, type);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        Integer type = (Integer) view.getTag(R.id.type);
        ArrayList<View> views = recycledViews.get(type);
        if (views == null) {
            views = new ArrayList<View>();
            recycledViews.put(type, views);
        }
        views.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the view itself, so plain identity
        // matches them.
        return view == object;
    }

    /**
     * Every page is rebuilt on a data change, since views carry no position.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
