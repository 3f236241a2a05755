package peldetro.bright.camera.ui.common.grid;

import java.util.List;

/**
 * The item list behind a grid adapter, fed by PhotoGridSegment from its DataSource.
 */
public interface AdapterDataInterface {
    void addData(List<ListItem> data);

    void setData(List<ListItem> data);

    void onSingleItemChanged(int index, ListItem item);

    List<ListItem> getItems();
}
