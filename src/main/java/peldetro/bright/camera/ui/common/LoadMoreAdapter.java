/*
 * Wraps another list adapter so a list can show one extra spinner row after its rows while the
 * next page loads. Count, item, id, view type and view queries are forwarded to the wrapped
 * adapter, except for positions at or past its count, which belong to the spinner row. Change and
 * invalidate notifications from the wrapped adapter are passed on, and switching the spinner on or
 * off notifies a change as well, so the list asks for the count again.
 */
package peldetro.bright.camera.ui.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Shows the rows of another adapter and, while a next page loads, one more row with a spinner.
 */
public class LoadMoreAdapter extends BaseAdapter {
    private final Context context;
    private final BaseAdapter adapter;
    private boolean showLoadMoreProgress;

    public LoadMoreAdapter(Context context, BaseAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
        // Passes the wrapped adapter's notifications on, so a list bound to this wrapper redraws
        // when the underlying rows change.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void setShowLoadMoreProgress(boolean show) {
        // Notifies only on a real change, so repeated calls with the same value cause no extra
        // redraw.
        if (showLoadMoreProgress != show) {
            showLoadMoreProgress = show;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Example: 20 wrapped rows with the spinner shown gives 21, and position 20 is the spinner
        // row.
        return adapter.getCount() + (showLoadMoreProgress ? 1 : 0);
    }

    private boolean isProgressRow(int position) {
        // The test uses only the wrapped count, so the list reaches such a position only when
        // getCount included the spinner.
        return position >= adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return isProgressRow(position) ? null : adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isProgressRow(position) ? -1 : adapter.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The spinner row takes the next free type id, e.g. 2 when the wrapped adapter uses 0 and
        // 1, so it never shares a recycled view with a wrapped row.
        return isProgressRow(position) ? adapter.getViewTypeCount() : adapter.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isProgressRow(position)) {
            return adapter.getView(position, convertView, parent);
        }
        // A recycled view here has the spinner's type, so it is already a spinner row and is
        // reused unchanged.
        if (convertView != null) {
            return convertView;
        }
        FrameLayout row = new FrameLayout(context);
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return row;
    }
}
