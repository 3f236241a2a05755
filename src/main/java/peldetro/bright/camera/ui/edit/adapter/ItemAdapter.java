/*
 * Base for the edit list items: fills the item's image through the subclass's setImage and sets or
 * hides its caption text.
 */
package peldetro.bright.camera.ui.edit.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.ui.common.list.ListItemClickListeningAdapter;

public abstract class ItemAdapter extends ListItemClickListeningAdapter {
    private final int nameResId;
    private final String caption;
    private final boolean showCaption;

    public ItemAdapter(ListItemClickListeningAdapter.OnItemClickListener onItemClickListener,
            int nameResId, String caption) {
        // Decided once at construction: for example, nameResId 0 and a null caption hide the text
        // view on every update.
        this.showCaption = nameResId != 0 || caption != null;
        this.nameResId = nameResId;
        this.caption = caption;
        setOnClickListener(onItemClickListener);
    }

    @Override
    protected void onViewUpdate(View view) {
        ImageView imageView = (ImageView)view.findViewById(R.id.image);
        setImage(imageView);
        TextView name = (TextView)view.findViewById(R.id.text);
        // Layouts without a text view are allowed; only the image is then set.
        if (name != null) {
            if (showCaption) {
                name.setVisibility(View.VISIBLE);
                // A caption string wins over the resource id when both are given.
                if (caption != null) {
                    name.setText(caption);
                } else {
                    name.setText(nameResId);
                }
            } else {
                name.setVisibility(View.GONE);
            }
        }
    }

    protected abstract void setImage(ImageView imageView);
}
