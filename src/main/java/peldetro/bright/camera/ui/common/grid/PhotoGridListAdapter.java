/*
 * Keeps two parallel lists, the items and one ItemAdapter per item, at the same indexes. The
 * ItemAdapter for a position goes to the ListAdapter base through getAdapter, while createView
 * supplies a bare center-cropped ImageView. One PictureLoader serves the adapter for its whole
 * life. A single listener, registered in the constructor, routes each loaded picture by key to the
 * ItemAdapters whose item has that key. addData, setData and onSingleItemChanged each end with
 * notifyDataSetChanged.
 */
package peldetro.bright.camera.ui.common.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import peldetro.bright.camera.ui.common.PictureLoader;
import peldetro.bright.camera.ui.common.list.ListAdapter;
import peldetro.bright.camera.ui.common.list.ListItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The default grid list: one picture cell per ListItem. Pictures come from the context's
 * PictureLoader when it provides one.
 */
public class PhotoGridListAdapter extends ListAdapter implements AdapterDataInterface {
    private final Context context;
    private final PictureLoader pictureLoader;
    private final ItemAdapter.OnViewClickListener onViewClickListener;
    /**
     * Index i here and in adapters describe the same cell; each method here that changes one list
     * changes the other in the same step.
     */
    private final ArrayList<ListItem> items = new ArrayList<ListItem>();
    private final ArrayList<ItemAdapter> adapters = new ArrayList<ItemAdapter>();

    /**
     * One listener for all cells, so refreshed items leave nothing registered on a shared loader.
     */
    private final PictureLoader.OnPictureLoadedListener onPictureLoadedListener = new PictureLoader.OnPictureLoadedListener() {
        @Override
        public void onPictureLoaded(String key, Bitmap picture) {
            // Several cells may share a key, so every match is told, not just the first; an item
            // whose pictureKey is null never matches.
            for (ItemAdapter adapter : adapters) {
                if (key.equals(adapter.getItem().pictureKey)) {
                    adapter.onPictureLoaded();
                }
            }
        }
    };

    public PhotoGridListAdapter(Context context, ItemAdapter.OnViewClickListener onViewClickListener) {
        super(context);
        this.context = context;
        this.onViewClickListener = onViewClickListener;
        if (context instanceof PictureLoader.PictureLoaderProvider) {
            pictureLoader = ((PictureLoader.PictureLoaderProvider) context).getPictureLoader();
        } else {
            pictureLoader = new PictureLoader(context, 16, 2);
        }
        // Registered once here; setData and onSingleItemChanged replace ItemAdapters without
        // touching the loader, so a replaced adapter drops out of this listener's loop as soon as
        // it leaves the list.
        pictureLoader.addOnPictureLoadedListener(onPictureLoadedListener);
    }

    @Override
    public void addData(List<ListItem> data) {
        for (ListItem item : data) {
            items.add(item);
            adapters.add(new ItemAdapter(item, pictureLoader, onViewClickListener));
        }
        notifyDataSetChanged();
    }

    @Override
    public void setData(List<ListItem> data) {
        items.clear();
        adapters.clear();
        addData(data);
    }

    @Override
    public void onSingleItemChanged(int index, ListItem item) {
        items.set(index, item);
        // A fresh ItemAdapter is made rather than reusing the old one, so the cell loads the new
        // item's picture; index must already exist, or ArrayList.set throws.
        adapters.set(index, new ItemAdapter(item, pictureLoader, onViewClickListener));
        notifyDataSetChanged();
    }

    @Override
    public List<ListItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable: after setData or a replacement, the
        // same id may name a different item.
        return position;
    }

    @Override
    protected View createView(LayoutInflater layoutInflater, int position, ViewGroup parent) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }

    @Override
    protected ListItemAdapter getAdapter(int position) {
        return adapters.get(position);
    }
}
