/*
 * Connects a ListView to a MenuListAdapter and forwards row clicks to an optional
 * OnMenuItemClickListener. setMenuItems replaces the list contents, and the listener may be
 * swapped or cleared at any time.
 */
package peldetro.bright.camera.ui.feed;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import mobi.bcam.common.http.HttpClient;

public class FeedDropdownMenu {

    private final MenuListAdapter menuAdapter;
    private OnMenuItemClickListener onMenuItemClickListener;

    public FeedDropdownMenu(ListView menuListView, Context context, OnMenuItemClickListener onMenuItemClickListener,
            HttpClient httpClient) {
        this.onMenuItemClickListener = onMenuItemClickListener;
        menuListView.setOnItemClickListener(onListItemClickListener);

        menuAdapter = new MenuListAdapter(context, httpClient);
        menuListView.setAdapter(menuAdapter);
    }

    /**
     * Field initialisers run before the constructor body, so this is already set when the
     * constructor registers it.
     */
    private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> listView, View itemView, int itemIndex, long id) {
            if (onMenuItemClickListener != null) {
                // The id is the row position, because MenuListAdapter.getItemId returns the
                // position.
                onMenuItemClickListener.onMenuItemClick(id);
            }
        }
    };

    public static interface OnMenuItemClickListener {
        void onMenuItemClick(long id);
    }

    public void setMenuItems(FeedDropdownMenuItem[] menuItems) {
        menuAdapter.updateMenu(menuItems);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

}
