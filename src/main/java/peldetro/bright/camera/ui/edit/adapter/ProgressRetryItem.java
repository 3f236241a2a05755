/*
 * Shows either a progress label or a retry control, depending on whether the bound decorations
 * sync service reports that it is running. The binder can be set at any time, and
 * UpdateStatusChanged messages handled by the handler field refresh the views.
 */
package peldetro.bright.camera.ui.edit.adapter;

import android.view.View;
import android.widget.TextView;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.decorations.DecorationsSyncService;
import peldetro.bright.camera.ui.common.list.ListItemClickListeningAdapter;

import mobi.bcam.common.message.Handler;

class ProgressRetryItem extends ListItemClickListeningAdapter {
    private DecorationsSyncService.Binder decorationsSyncServiceBinder;

    /**
     * A null binder is allowed and leaves only the retry control visible.
     */
    public void setDecorationsSyncServiceBinder(DecorationsSyncService.Binder decorationsSyncServiceBinder) {
        this.decorationsSyncServiceBinder = decorationsSyncServiceBinder;
        updateViews();
    }

    /**
     * Each UpdateStatusChanged message refreshes the views, so the progress and retry states
     * follow the service.
     */
    private final Handler<DecorationsSyncService.UpdateStatusChanged> updateStatusChangedHandler =
            new Handler<DecorationsSyncService.UpdateStatusChanged>(DecorationsSyncService.UpdateStatusChanged.class) {

                @Override
                protected void handle(DecorationsSyncService.UpdateStatusChanged message) {
                    ProgressRetryItem.this.updateViews();
                }
            };

    @Override
    protected void onViewUpdate(View view) {
        View progress = view.findViewById(R.id.update_progress);
        View retry = view.findViewById(R.id.retry);
        if (decorationsSyncServiceBinder != null && decorationsSyncServiceBinder.isRunning()) {
            progress.setVisibility(View.VISIBLE);
            // INVISIBLE keeps both controls' space, so swapping between them does not move the
            // layout.
            retry.setVisibility(View.INVISIBLE);
            TextView tv = (TextView) progress.findViewById(R.id.progress_label);
            // The reloading label while reloading, else the layout's updating one.
            tv.setText(decorationsSyncServiceBinder.isReloading() ? R.string.reloadingText : R.string.edit_updating);
        } else {
            progress.setVisibility(View.INVISIBLE);
            retry.setVisibility(View.VISIBLE);
        }

    }

}
