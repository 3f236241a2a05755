/*
 * Represents a decoration group header in the list, with expanded, checked and locked flags that
 * drive its plus or minus icon, highlight and new-badge. Each setter refreshes the views only when
 * the value differs, and a click flips the expanded state before the base click handling. The
 * preview comes from a resource id, a drawable name or a group bitmap, drawn in a CircleDrawable.
 */
package peldetro.bright.camera.ui.edit.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.decorations.Decorations;
import peldetro.bright.camera.decorations.Group;
import peldetro.bright.camera.ui.common.list.ListItemClickListeningAdapter;

import mobi.bcam.common.ui.CircleDrawable;

class GroupItem extends ItemAdapter {
    public boolean expanded;
    public final Group group;
    public boolean locked;
    public Decorations decorations;
    public boolean checked;

    public GroupItem(ListItemClickListeningAdapter.OnItemClickListener onItemClickListener, Group group, Decorations decorations) {
        super(onItemClickListener, 0, group.title);
        this.group = group;
        this.decorations = decorations;
    }

    public void setLocked(boolean locked) {
        if (this.locked != locked) {
            this.locked = locked;
            updateViews();
        }
    }

    class ViewHolder {
        ImageView plusMark;
        View badgeMark;
        TextView newMark;
        ImageView circle;
        TextView groupName;
    }

    /**
     * Reuses a holder stored on the view under tag key 100 if there is one; otherwise looks up
     * each child view by id.
     */
    private ViewHolder holderFromView(View view) {
        ViewHolder result = (ViewHolder)view.getTag(100);
        if (result == null) {
            result = new ViewHolder();
            result.plusMark = (ImageView)view.findViewById(R.id.plus);
            result.badgeMark = view.findViewById(R.id.badge_new);
            result.newMark = (TextView)view.findViewById(R.id.new_text);
            result.groupName = (TextView)view.findViewById(R.id.text);
            result.circle = (ImageView)view.findViewById(R.id.circle);
        }
        return result;
    }

    @Override
    protected void onViewUpdate(View view) {
        super.onViewUpdate(view);
        boolean showMark = decorations.isNew(view.getContext(), group);
        ViewHolder holder = holderFromView(view);

        // A new group swaps the plus icon for the badge and its text; INVISIBLE keeps each view's
        // space so the row layout does not shift.
        if (showMark) {
            holder.plusMark.setVisibility(View.INVISIBLE);
            holder.badgeMark.setVisibility(View.VISIBLE);
            holder.newMark.setVisibility(View.VISIBLE);
        } else {
            holder.plusMark.setVisibility(View.VISIBLE);
            holder.badgeMark.setVisibility(View.INVISIBLE);
            holder.newMark.setVisibility(View.INVISIBLE);
        }

        holder.plusMark.setSelected(expanded);
        holder.circle.setSelected(checked);
        // Four icons from two flags: for example checked and expanded gives group_minus_selected,
        // while unchecked and collapsed gives group_plus.
        holder.plusMark.setImageResource(checked ?
                        (expanded ? R.drawable.group_minus_selected : R.drawable.group_plus_selected) :
                        (expanded ? R.drawable.group_minus : R.drawable.group_plus));
        holder.groupName.setSelected(checked);
    }

    @Override
    protected void onViewClick() {
        // Flipped before the base handling so anything it triggers sees the new expanded value.
        setExpanded(!expanded);
        super.onViewClick();
    }

    public void setExpanded(boolean expanded) {
        if (this.expanded != expanded) {
            this.expanded = expanded;
            updateViews();
        }
    }

    @Override
    protected void setImage(ImageView imageView) {
        int resIdInt = 0;
        if (group.previewIconId != 0) {
            resIdInt = group.previewIconId;
        } else if (group.previewIconIdString != null) {
            // Looks the drawable up by name in the app package and stores the result back on the
            // group, so later calls take the id branch; a failed lookup stores 0 and is retried
            // next time.
            resIdInt = imageView.getContext().getResources().
                    getIdentifier(group.previewIconIdString, "drawable",
                            imageView.getContext().getPackageName());
            group.previewIconId = resIdInt;
        }
        if (resIdInt != 0){
            Bitmap bm = BitmapFactory.decodeResource(imageView.getContext().getResources(), resIdInt);
            imageView.setImageDrawable(new CircleDrawable(bm));
        } else {
            Bitmap bitmap = group.getPreviewIcon(imageView.getContext());
            // With no id and no bitmap the image is set to null, so the view shows no earlier
            // picture.
            if (bitmap != null) {
                imageView.setImageDrawable(new CircleDrawable(bitmap));
            } else {
                imageView.setImageDrawable(null);
            } 
        }
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            updateViews();
        }        
    }

}
