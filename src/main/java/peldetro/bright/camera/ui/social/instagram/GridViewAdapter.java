/*
 * Grid data source for Instagram pictures. Each added picture gets its own ItemAdapter, which
 * carries the HTTP client and the click listener in effect when the picture was added. The base
 * PhotosGridAdapter asks for those item adapters by position to draw its cells.
 */
package peldetro.bright.camera.ui.social.instagram;

import android.content.Context;

import peldetro.bright.camera.model.social.instagram.InstagramPicture;
import peldetro.bright.camera.ui.common.list.ListItemAdapter;
import peldetro.bright.camera.ui.social.common.PhotosGridAdapter;

import java.util.ArrayList;
import java.util.List;

import mobi.bcam.common.http.HttpClient;

class GridViewAdapter extends PhotosGridAdapter {

    private final ArrayList<ItemAdapter> adapters = new ArrayList<ItemAdapter>();
    private final HttpClient httpClient;
    private ItemAdapter.OnItemClickListener onItemClickListener;

    public GridViewAdapter(Context context, HttpClient httpClient) {
        super(context);
        this.httpClient = httpClient;
    }

    public void setOnItemClickListener(ItemAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void addData(List<InstagramPicture> photos) {
        for (InstagramPicture photo : photos) {
            ItemAdapter adapter = new ItemAdapter(httpClient, photo);
            // The listener is copied into each item at this point, so setOnItemClickListener must
            // be called before addData for the new items to receive it.
            adapter.setOnItemClickListener(onItemClickListener);

            this.adapters.add(adapter);

            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return adapters.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the picture rather than its item adapter, so callers of getItem see model data.
        return adapters.get(position).getPhoto();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected ListItemAdapter getAdapter(int position) {
        return adapters.get(position);
    }

    public void clear() {
        adapters.clear();
        notifyDataSetChanged();
    }
}
