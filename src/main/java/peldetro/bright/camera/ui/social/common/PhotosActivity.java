/*
 * Base screen for a grid of photos, with loading and click behaviour left to subclasses through
 * empty hook methods. onCreate inflates the layout, caches the title, progress and empty-text
 * views, and disables the pull-to-refresh grid. Subclasses pass a PhotosGridAdapter to
 * setGridAdapter, which also routes the adapter's item clicks to onPictureClick. Scrolling near
 * the end calls onScrolledToBottom, and cancelling the save-card progress dialog calls
 * onSaveCardProgressDialogCancel. The back key and the back button both leave with the same fade
 * and slide transition.
 */
package peldetro.bright.camera.ui.social.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.ui.common.BcamDefaultActivity;
import peldetro.bright.camera.ui.dialogs.ProgressDialog;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public abstract class PhotosActivity extends BcamDefaultActivity {

    public static final String EXTRA_ALBUM = "album";
    /**
     * Id that subclasses pass to showDialog to get the loading-photo progress dialog.
     */
    protected static final int SAVE_CARD_PROGRESS_DIALOG_ID = 0;

    private TextView title;
    private View progress;
    private TextView listEmptyText;
    protected PullToRefreshGridView refreshLayout;

    private final AbsListView.OnScrollListener onGridViewScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
        }

        @Override
        public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount,
                             final int totalItemCount) {
            // Fires within two items of the end. For example, with 30 items, 20 first visible and
            // 8 visible gives 28 >= 28. It fires on every scroll callback while in range, so the
            // hook may run many times in a row.
            if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 2)) {
                onScrolledToBottom();
            }
        }
    };

    private final DialogInterface.OnCancelListener onSaveCardProgressDialogCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(final DialogInterface dialogInterface) {
            onSaveCardProgressDialogCancel();
        }
    };

    @Override
    protected Dialog onCreateDialog(final int id) {

        ProgressDialog dialog;

        // Any other id yields null.
        if (id == SAVE_CARD_PROGRESS_DIALOG_ID) {
            dialog = new ProgressDialog(this);
            dialog.setMessage(R.string.socialPhoto_loadingPhoto_dialog_message);
            dialog.setOnCancelListener(onSaveCardProgressDialogCancelListener);

        } else {
            dialog = null;
        }

        return dialog;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so it replaces the default exit animation of the finishing
        // activity.
        overridePendingTransition(R.anim.fade_in, R.anim.pull_out_to_right);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_photos_activity);
        this.progress = findViewById(R.id.progress);
        title = (TextView) findViewById(R.id.title);
        listEmptyText = (TextView) findViewById(R.id.listEmptyText);
        refreshLayout = (PullToRefreshGridView) findViewById(R.id.gridview);
        refreshLayout.setEnabled(false);
        refreshLayout.setOnScrollListener(onGridViewScrollListener);
        findViewById(R.id.backButton).setOnClickListener(onBackButtonClickListener);
    }

    protected void setGridAdapter(final PhotosGridAdapter adapter) {
        refreshLayout.setAdapter(adapter);
        // The listener goes to the adapter rather than the grid, because the adapter dispatches
        // taps from a view inside each cell.
        adapter.setOnClickListener(onPictureClickListener);
    }

    private final View.OnClickListener onBackButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.pull_out_to_right);
        }
    };
    
    private AdapterView.OnItemClickListener onPictureClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            PhotosActivity.this.onPictureClick(parent, view, position, id);
        }
    };

    /**
     * Empty hooks; subclasses override only the ones they need.
     */
    protected void onPictureClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    }

    protected void onScrolledToBottom() {
    }

    protected void onSaveCardProgressDialogCancel() {
    }
    
    protected View getProgress() {
        return progress;
    }

    protected TextView getListEmptyText() {
        return listEmptyText;
    }

    /**
     * A String argument picks this overload over Activity.setTitle(CharSequence), so the text goes
     * to the layout's own title view.
     */
    protected void setTitle(String title) {
        this.title.setText(title);
    }
    
}
