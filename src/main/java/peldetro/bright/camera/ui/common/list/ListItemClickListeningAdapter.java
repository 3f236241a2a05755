/*
 * An item adapter that puts one shared click listener on each view attached to it and clears it on
 * detach, so a click on any of its views is reported as a click on this adapter.
 */
package peldetro.bright.camera.ui.common.list;

import android.view.View;

public abstract class ListItemClickListeningAdapter extends ListItemAdapter {
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onViewClick();
        }
    };

    private OnItemClickListener listener;


    public void setOnClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Subclasses may override this; with no listener set, clicks are ignored.
     */
    protected void onViewClick() {
        if (listener != null) {
            listener.onItemClick(this);
        }
    }

    @Override
    protected void onViewAttached(View view) {
        view.setOnClickListener(onClickListener);
    }

    @Override
    protected void onViewDeattached(View view) {
        view.setOnClickListener(null);
    }


    public static interface OnItemClickListener {
        void onItemClick(ListItemAdapter adapter);
    }

}
