/*
 * List adapter for the feed dropdown. It keeps one FeedDropdownItemAdapter per menu item and
 * delegates row binding to it, and all items share one PictureLoader created here. updateMenu
 * replaces the whole set, releasing the old item adapters first.
 */
package peldetro.bright.camera.ui.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.ui.common.PictureLoader;
import peldetro.bright.camera.ui.common.list.ListAdapter;
import peldetro.bright.camera.ui.common.list.ListItemAdapter;

import java.util.ArrayList;

import mobi.bcam.common.http.HttpClient;

class MenuListAdapter extends ListAdapter {

    private final Context context;
    private final PictureLoader pictureLoader;
    private final ArrayList<FeedDropdownItemAdapter> menuItemAdapters = new ArrayList<FeedDropdownItemAdapter>();
    private final HttpClient httpClient;

    public MenuListAdapter(Context context, HttpClient httpClient) {
        super(context);
        this.context = context.getApplicationContext();
        this.httpClient = httpClient;
        pictureLoader = new PictureLoader(context, 128, 1);
    }

    @Override
    public int getCount() {
        return menuItemAdapters.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the menu item itself, not its adapter.
        return menuItemAdapters.get(position).getItem();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id that FeedDropdownMenu passes to its click listener.
        return position;
    }

    public void updateMenu(FeedDropdownMenuItem[] menu) {
        // Releasing first detaches each old adapter's listener from the shared loader; clearing
        // alone would leave them registered.
        for (FeedDropdownItemAdapter adapter : menuItemAdapters) {
            adapter.release();
        }
        menuItemAdapters.clear();

        // menu must not be null; an empty array leaves the list empty.
        for (FeedDropdownMenuItem menuItem : menu) {
            menuItemAdapters.add(new FeedDropdownItemAdapter(menuItem, pictureLoader, context, httpClient));
        }

        notifyDataSetChanged();
    }

    @Override
    protected View createView(LayoutInflater layoutInflater, int position, ViewGroup parent) {
        // Passing parent with attachToRoot false applies the parent's layout params without adding
        // the view to it.
        return layoutInflater.inflate(R.layout.dropdown_menu_item, parent, false);
    }

    @Override
    protected ListItemAdapter getAdapter(int position) {
        return menuItemAdapters.get(position);
    }

}
