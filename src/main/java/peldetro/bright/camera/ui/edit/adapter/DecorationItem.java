/*
 * Wraps one CardDecoration as a list item that shows its title, a preview image and selected and
 * locked marks; the flags are public, but the setters also refresh the views.
 */
package peldetro.bright.camera.ui.edit.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.decorations.CardDecoration;
import peldetro.bright.camera.ui.common.list.ListItemClickListeningAdapter;

class DecorationItem extends ItemAdapter {
    public boolean selected;
    public boolean locked;

    public final CardDecoration decoration;

    public DecorationItem(ListItemClickListeningAdapter.OnItemClickListener onItemClickListener, CardDecoration decoration) {
        super(onItemClickListener, decoration.titleResId, decoration.title);
        this.decoration = decoration;
    }

    /**
     * Refreshes even when the value is unchanged, unlike setLocked, which skips the refresh when
     * nothing changed.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        updateViews();
    }

    public void setLocked(boolean locked) {
        if (this.locked != locked) {
            this.locked = locked;
            updateViews();
        }
    }

    @Override
    protected void onViewUpdate(View view) {
        super.onViewUpdate(view);

        view.findViewById(R.id.selector).setSelected(selected);
        view.findViewById(R.id.text).setSelected(selected);
        View lock = view.findViewById(R.id.lock);
        // GONE rather than INVISIBLE, so an unlocked item reserves no room for the lock icon.
        lock.setVisibility(locked ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setImage(ImageView imageView) {
        // A nonzero resource id takes priority; otherwise the decoration builds a bitmap from the
        // context.
        if (decoration.previewIconId != 0) {
            imageView.setImageResource(decoration.previewIconId);
        } else {
            Bitmap bitmap = decoration.getPreviewIcon(imageView.getContext());
            imageView.setImageBitmap(bitmap);
        }
    }
}
