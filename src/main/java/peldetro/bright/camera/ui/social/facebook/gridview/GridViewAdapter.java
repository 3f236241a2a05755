/*
 * Grid adapter holding one ItemAdapter per photo, in arrival order. The parent PhotosGridAdapter
 * gets each cell's adapter from getAdapter, while getItem returns the underlying photo for click
 * handling.
 */
package peldetro.bright.camera.ui.social.facebook.gridview;

import android.content.Context;

import peldetro.bright.camera.model.social.facebook.FacebookPhoto;
import peldetro.bright.camera.ui.common.list.ListItemAdapter;
import peldetro.bright.camera.ui.social.common.PhotosGridAdapter;

import java.util.ArrayList;
import java.util.List;

import mobi.bcam.common.http.HttpClient;

class GridViewAdapter extends PhotosGridAdapter {
    private final Context context;
    private final ArrayList<ItemAdapter> adapters = new ArrayList<ItemAdapter>();
    private final HttpClient httpClient;
    
    public GridViewAdapter(Context context, HttpClient httpClient) {
        super(context);
        this.httpClient = httpClient;
        this.context = context;
    }
    
    public void addData(List<FacebookPhoto> photos) {
        // Listeners are notified after each photo, not once per page. Photos are not
        // de-duplicated, so a photo delivered twice gets two cells.
        for (FacebookPhoto photo : photos) {
        	ItemAdapter adapter = new ItemAdapter(context, httpClient, photo);
        	adapters.add(adapter);
        	notifyDataSetChanged();
        }
    }
    
    public void clear() {
        adapters.clear();
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return adapters.size();
    }
    
    @Override
    protected ListItemAdapter getAdapter(int position) {
    	return adapters.get(position);
    }

    @Override
    public Object getItem(int position) {
        return adapters.get(position).getPhoto();
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids refer to new photos after clear.
        return position;
    }
}
