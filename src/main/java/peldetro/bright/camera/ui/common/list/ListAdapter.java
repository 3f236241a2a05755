/*
 * Base for list adapters whose rows are driven by ListItemAdapter objects. getView creates or
 * reuses a row and stores an AdapterSocket in the row's tags when the row is created. It lets the
 * subclass update the row, then plugs that position's item adapter into the socket.
 */
package peldetro.bright.camera.ui.common.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import peldetro.bright.camera.common.R;

import mobi.bcam.common.ui.ViewTags;

public abstract class ListAdapter
        extends BaseAdapter {
    private final LayoutInflater layoutInflater;


    public ListAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        final AdapterSocket adapterSocket;

        if (convertView == null) {
            view = createView(layoutInflater, position, parent);

            adapterSocket = new AdapterSocket(view);
            ViewTags.setTag(view, R.id.adapterSocket, adapterSocket);
        } else {
            view = convertView;
            // Expects convertView to have come from this adapter's own getView, which set the tag.
            adapterSocket = (AdapterSocket) ViewTags.getTag(view, R.id.adapterSocket);
        }

        updateView(position, view, parent);

        ListItemAdapter adapter = getAdapter(position);
        // Plugging detaches the item adapter last bound to this recycled row, so the old item
        // stops pushing updates into it.
        adapterSocket.plugAdapter(adapter);

        return view;
    }

    protected abstract View createView(LayoutInflater layoutInflater, int position, ViewGroup parent);

    protected void updateView(int position, View view, ViewGroup parent) {
    }

    protected abstract ListItemAdapter getAdapter(int position);

}
