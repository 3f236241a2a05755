package peldetro.bright.camera.ui.common.grid;

public interface AdapterDataInterface { void addData(java.util.List<ListItem> d); void setData(java.util.List<ListItem> d); void onSingleItemChanged(int i, ListItem item); java.util.List<ListItem> getItems(); }
