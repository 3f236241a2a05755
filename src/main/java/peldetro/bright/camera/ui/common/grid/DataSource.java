package peldetro.bright.camera.ui.common.grid;

public interface DataSource { enum LoadType { LOAD_MORE, UPDATE }
 interface LoadCallback { void onLoadComplete(LoadType t, java.util.List<ListItem> data, Throwable e); }
 interface DataChangedCallback { void onSingleItemChanged(int index, ListItem item); }
 void setOnLoadCompleteCallback(LoadCallback c); void setOnDataChangedCallback(DataChangedCallback c); boolean isLoading(); void doUpdate(); boolean isBottomReached(); void loadMore(Object tail); }
