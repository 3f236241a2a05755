/*
 * Gives album lists their item layout: createView inflates the small album row and is final, so
 * subclasses cannot change the row layout.
 */
package peldetro.bright.camera.ui.social.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.ui.common.list.ListAdapter;

public abstract class AlbumsListAdapter extends ListAdapter {

    public AlbumsListAdapter(final Context context) {
        super(context);
    }

    @Override
    protected final View createView(final LayoutInflater layoutInflater, final int position, final ViewGroup parent) {
        // attachToRoot is false so the list, not the inflater, attaches the row, while the parent
        // still supplies layout params.
        return layoutInflater.inflate(R.layout.albums_item_small, parent, false);
    }

}
