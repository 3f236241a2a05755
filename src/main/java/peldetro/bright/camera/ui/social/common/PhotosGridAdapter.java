/*
 * Lays out photo cells for a three-column grid, each one third of the screen width wide, with
 * padding set so inner gaps match the outer edges. getView inflates or recycles a cell and keeps
 * its AdapterSocket in a view tag. It then sets padding and size from the cell's row and column
 * and plugs in the ListItemAdapter the subclass gives for that position. Taps on the cell's
 * shadow_content view go to the listener set through setOnClickListener.
 */
package peldetro.bright.camera.ui.social.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.ui.common.list.AdapterSocket;
import peldetro.bright.camera.ui.common.list.ListItemAdapter;

import mobi.bcam.common.ui.ViewTags;

public abstract class PhotosGridAdapter extends BaseAdapter {

    private static final int COLUMNS = 3;
    private final LayoutInflater layoutInflater;
    private final int padding ;
    private final int halfPadding;
    private final int itemSize;
    protected AdapterView.OnItemClickListener onClickListener;

    public PhotosGridAdapter(final Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        // Half a density-independent pixel, truncated: density 3.0 gives 1 and a padding of 2,
        // while density 1.0 truncates 0.5 to 0, so there is no padding at all.
        this.halfPadding = (int) (1.0f * context.getResources().getDisplayMetrics().density / 2.0f);
        this.padding = halfPadding * 2;
        final int deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        // For example, 1080 pixels across gives 360-pixel cells.
        this.itemSize = deviceWidth / COLUMNS;
    }

    @Override
    public final View getView(final int position, View viewOrNull, final ViewGroup parent) {

        final View view;
        final AdapterSocket socket;
        if (viewOrNull == null) {
            view = createView(layoutInflater);
            final View itemView = view;
            // Made once per inflated cell. The position is asked from the parent at tap time, so a
            // recycled cell reports the item it currently shows, and the id is passed as 0.
            view.findViewById(R.id.shadow_content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if(onClickListener != null) {
                        onClickListener.onItemClick((AdapterView<?>)parent, itemView, ((AdapterView<?>)parent).getPositionForView(itemView), 0);
                    }
                }
            });
            socket = new AdapterSocket(view);
            ViewTags.setTag(view, R.id.adapterSocket, socket);
        } else {
            view = viewOrNull;
            socket = (AdapterSocket) ViewTags.getTag(view, R.id.adapterSocket);
        }

        // Edge sides get full padding and inner sides half, so two neighbours' halves add up to
        // one full gap. With 7 items, position 6 is in the last row (6/3 == 6/3) and gets full
        // bottom padding, while position 4 gets half padding on all sides.
        final int top = (position >= 0) && (position < COLUMNS) ? padding : halfPadding;
        final int bottom = position / COLUMNS == (getCount() - 1) / COLUMNS ? padding : halfPadding;
        final int left = position % COLUMNS == 0 ? padding : halfPadding;
        final int right = position % COLUMNS == (COLUMNS - 1) ? padding : halfPadding;
        view.setPadding(left, top, right, bottom);

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A cell may arrive without layout params, so a fresh set is created to carry the size.
        if (lp == null) lp = new AbsListView.LayoutParams(0, 0);
        lp.width = itemSize;
        // First and last rows are taller by halfPadding because one of their edges carries full
        // padding instead of half.
        if (((position >= 0) && (position < COLUMNS)) || (position / COLUMNS == (getCount() - 1) / COLUMNS)) {
            lp.height = itemSize + halfPadding;
        } else {
            lp.height = itemSize;
        }
        view.setLayoutParams(lp);

        final ListItemAdapter adapter = getAdapter(position);
        socket.plugAdapter(adapter);

        return view;
    }

    private View createView(final LayoutInflater layoutInflater) {
        // Inflated with no parent, so the layout params set in getView decide the cell size.
        return layoutInflater.inflate(R.layout.social_photo_item, null);
    }


    protected abstract ListItemAdapter getAdapter(final int position);

    public void setOnClickListener(final AdapterView.OnItemClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

}
