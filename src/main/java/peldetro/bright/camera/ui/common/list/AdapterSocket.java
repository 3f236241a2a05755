/*
 * Binds at most one ListItemAdapter to a row view at a time, detaching the old adapter before
 * attaching the new one; plugging the same adapter again does nothing.
 */
package peldetro.bright.camera.ui.common.list;

import android.view.View;

public class AdapterSocket {
    private final View view;
    private ListItemAdapter adapter;

    public AdapterSocket(View view) {
        this.view = view;
    }

    public void plugAdapter(ListItemAdapter adapter) {
        if (this.adapter != adapter) {
            if (this.adapter != null) {
                this.adapter.deattachFrom(view);
            }

            if (adapter != null) {
                adapter.attachTo(view);
            }

            this.adapter = adapter;
        }
    }
}
