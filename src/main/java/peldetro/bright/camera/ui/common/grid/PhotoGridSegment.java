/*
 * Shows items from a DataSource in a ListView by wrapping a list adapter in a three-column or
 * showcase decorator, then in a LoadMoreAdapter. The constructor registers load and change
 * callbacks on the data source. onViewCreated builds the adapter chain and requests the first
 * update. Scrolling to the end asks for the page after the last item. Results come back through
 * loadCallback into adapterDataInterface, and that callback uses loadMoreAdapter and progress,
 * which exist only after onViewCreated.
 */
package peldetro.bright.camera.ui.common.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.ui.common.LoadMoreAdapter;
import peldetro.bright.camera.ui.common.ThreeColumnsAdapter;
import peldetro.bright.camera.ui.common.showcase.ShowcaseAdapter;

import java.util.List;

import mobi.bcam.common.Log;
import mobi.bcam.common.segment.UiSegment;

public class PhotoGridSegment extends UiSegment {
    private final DataSource dataSource;
    private OnItemClickListener onItemClickListener;
    private AbsListView.OnScrollListener onListScrollListenerExternal;
    private View progress;
    private LoadMoreAdapter loadMoreAdapter;
    private BaseAdapter listAdapter;
    private DecoratorAdapterType decoratorAdapterType = DecoratorAdapterType.THREE_COLUMNS;
    private AdapterDataInterface adapterDataInterface;

    /**
     * Passes every scroll event on to the external listener first, so callers see all events even
     * when this one also starts a load.
     */
    private final AbsListView.OnScrollListener onListScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (onListScrollListenerExternal != null) {
                onListScrollListenerExternal.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            // Fires when the last row is on screen, e.g. first 20 + visible 5 >= total 25;
            // requiring more than one visible row ignores layouts that show only a single row.
            if (visibleItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                onScrolledToBottom();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (onListScrollListenerExternal != null) {
                onListScrollListenerExternal.onScrollStateChanged(view, scrollState);
            }
        }
    };

    /**
     * Used for both load types: it clears the load-more indicator, then appends the data for
     * LOAD_MORE or replaces it for UPDATE. A failed load is only logged and leaves the adapter
     * data as it was.
     */
    private DataSource.LoadCallback loadCallback = new DataSource.LoadCallback() {
        @Override
        public void onLoadComplete(DataSource.LoadType loadType, List<ListItem> data, Throwable exception) {
            loadMoreAdapter.setShowLoadMoreProgress(false);
            if (exception == null) {
                switch (loadType) {
                    case LOAD_MORE:
                        adapterDataInterface.addData(data);
                        break;
                    case UPDATE:
                        adapterDataInterface.setData(data);
                        break;
                }
            } else {
                Log.e(exception);
            }

            // A ViewGroup still draws a child that has a running animation even when it is not
            // visible, so the fade-in is cleared before the view is hidden.
            progress.clearAnimation();
            progress.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Turns an item adapter's click into the segment listener's call, passing the item's data and
     * this segment; clicks are dropped while no listener is set.
     */
    private final ItemAdapter.OnViewClickListener onItemClickListenerProxy = new ItemAdapter.OnViewClickListener() {
        @Override
        public void onClick(ItemAdapter adapter) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(adapter.getData(), PhotoGridSegment.this);
            }
        }
    };
    /**
     * Forwards a change to one item by index, so the adapter can refresh that item without
     * reloading the whole list.
     */
    private DataSource.DataChangedCallback dataChangedCallback = new DataSource.DataChangedCallback() {
        @Override
        public void onSingleItemChanged(int itemIndex, ListItem newItem) {
            adapterDataInterface.onSingleItemChanged(itemIndex, newItem);
        }
    };


    /**
     * The callbacks are registered here, before any load is requested, so every result of the
     * loads below reaches this segment.
     */
    public PhotoGridSegment(DataSource dataSource) {
        this.dataSource = dataSource;
        dataSource.setOnLoadCompleteCallback(loadCallback);
        dataSource.setOnDataChangedCallback(dataChangedCallback);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnListScrollListener(AbsListView.OnScrollListener onListScrollListener) {
        this.onListScrollListenerExternal = onListScrollListener;
    }

    /**
     * The decorator is chosen once in onViewCreated, so changing the type after the view exists is
     * rejected, and null is rejected too.
     */
    public void setDecoratorAdapterType(DecoratorAdapterType decoratorAdapterType) {
        if (decoratorAdapterType == null) {
            throw new IllegalArgumentException();
        }

        if (getView() != null) {
            throw new IllegalStateException();
        }

        this.decoratorAdapterType = decoratorAdapterType;
    }

    /**
     * A supplied adapter stops the default PhotoGridListAdapter from being created, so
     * setAdapterDataInterface must also be called: load results reach the list only through
     * adapterDataInterface.
     */
    public void setListAdapter(BaseAdapter listAdapter) {
        this.listAdapter = listAdapter;
    }

    public void setAdapterDataInterface(AdapterDataInterface adapterDataInterface) {
        this.adapterDataInterface = adapterDataInterface;
    }

    /**
     * Delegates to adapterDataInterface, so it works only after that is set, which for the default
     * adapter happens in onViewCreated.
     */
    public List<ListItem> getListItems() {
        return adapterDataInterface.getItems();
    }

    @Override
    protected View onCreateView(Context context, LayoutInflater layoutInflater, ViewGroup container) {
        // The layout must contain the list and progress ids that onViewCreated looks up.
        return layoutInflater.inflate(R.layout.photo_grid_segment, null);
    }

    @Override
    protected void onViewCreated(Context context, View view) {
        ListView list = (ListView) view.findViewById(R.id.list);

        // The default adapter plays both roles: it is the list adapter and it also receives data.
        if (listAdapter == null) {
            PhotoGridListAdapter listAdapter = new PhotoGridListAdapter(context, onItemClickListenerProxy);
            this.listAdapter = listAdapter;
            adapterDataInterface = listAdapter;
        }

        // The decorator wraps listAdapter and LoadMoreAdapter wraps the decorator, so the ListView
        // shows the decorator's rows plus the load-more indicator.
        final BaseAdapter decoratorAdapter;
        switch (decoratorAdapterType) {
            case THREE_COLUMNS:
                ThreeColumnsAdapter threeColumnAdatper = new ThreeColumnsAdapter(context);
                threeColumnAdatper.setSourceAdapter(listAdapter);
                decoratorAdapter = threeColumnAdatper;
                break;

            case SHOWCASE:
                ShowcaseAdapter showCaseAdapter = new ShowcaseAdapter(context);
                showCaseAdapter.setSourceAdapter(listAdapter);
                decoratorAdapter = showCaseAdapter;
                break;

            default:
                throw new IllegalStateException();
        }

        loadMoreAdapter = new LoadMoreAdapter(getActivity(), decoratorAdapter);
        list.setAdapter(loadMoreAdapter);
        list.setOnScrollListener(onListScrollListener);

        progress = view.findViewById(R.id.progress);
        // The fade-in is started even while progress may still be hidden; doUpdate then makes it
        // visible only for an empty list.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anti_blink_progress_fade_in);
        animation.setDuration(300);
        progress.startAnimation(animation);


        doUpdate();
    }

    /**
     * Does nothing while a load is in flight. The spinner appears only when the list has no items,
     * e.g. a count of 0, so refreshing an existing list keeps showing its contents.
     */
    private void doUpdate() {
        if (!dataSource.isLoading()) {
            dataSource.doUpdate();

            if (listAdapter.getCount() <= 0) {
                progress.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The isLoading check stops repeated onScroll calls during a load from sending duplicate
     * requests. The last item of listAdapter, not of the decorator, is passed as the anchor for
     * the next page.
     */
    private void onScrolledToBottom() {
        if (!dataSource.isBottomReached() && !dataSource.isLoading()) {
            Object tail = listAdapter.getItem(listAdapter.getCount() - 1);

            dataSource.loadMore(tail);
            loadMoreAdapter.setShowLoadMoreProgress(true);
        }
    }


    public static interface OnItemClickListener {
        void onItemClick(Object object, PhotoGridSegment segment);
    }

    /**
     * THREE_COLUMNS is the default used when no type is set.
     */
    public static enum DecoratorAdapterType {
        THREE_COLUMNS,
        SHOWCASE
    }
}
