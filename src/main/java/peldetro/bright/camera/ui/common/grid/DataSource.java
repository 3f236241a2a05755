package peldetro.bright.camera.ui.common.grid;

import java.util.List;

/**
 * Loads grid items a page at a time and reports each load to one LoadCallback.
 */
public interface DataSource {

    enum LoadType {
        LOAD_MORE,
        UPDATE
    }

    interface LoadCallback {
        /**
         * data is null when exception is set.
         */
        void onLoadComplete(LoadType loadType, List<ListItem> data, Throwable exception);
    }

    interface DataChangedCallback {
        void onSingleItemChanged(int index, ListItem item);
    }

    void setOnLoadCompleteCallback(LoadCallback callback);

    void setOnDataChangedCallback(DataChangedCallback callback);

    boolean isLoading();

    /**
     * Reloads from the first page; the result comes as LoadType.UPDATE.
     */
    void doUpdate();

    boolean isBottomReached();

    /**
     * Loads the page after tail, the last item shown; the result comes as LoadType.LOAD_MORE.
     */
    void loadMore(Object tail);
}
