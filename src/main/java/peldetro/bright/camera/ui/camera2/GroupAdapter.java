/*
 * Feeds the effect manager's groups to a list, one row per group with a round icon and the group's
 * title. The row for the manager's current group is marked selected and given the pressed color,
 * while other rows get color 0. Rows are recycled, so every field is set again on each call.
 */
package peldetro.bright.camera.ui.camera2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.decorations.Group;

import mobi.bcam.common.ui.CircleDrawable;

public class GroupAdapter extends BaseAdapter {
    private CameraEffectManager manager;
    private Context context;

    public GroupAdapter(Context context, CameraEffectManager manager) {
        this.context = context;
        this.manager = manager;
    }

    @Override
    public int getCount() {
        return manager.groupCount();
    }

    @Override
    public Object getItem(int position) {
        return manager.getGroup(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids because the manager's group list is fixed at construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.camera_viewpager_side_bar_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.image);
        TextView text = (TextView) convertView.findViewById(R.id.text);
        Group group = this.manager.getGroup(position);
        setImage(group, icon);

        text.setText(group.title);
        text.setSelected(this.manager.getCurrentGroup() == position);
        convertView.setBackgroundColor(this.manager.getCurrentGroup() == position ? this.context.getResources().getColor(R.color.button_pressed) : 0);
        return convertView;
    }

    protected void setImage(Group group, ImageView imageView) {
        int resIdInt = 0;

        if (group.previewIconId != 0) {
            resIdInt = group.previewIconId;
        } else if (group.previewIconIdString != null) {
            // A name found this way is cached into the shared Group, so later rows skip the
            // lookup. A name that resolves to 0 is looked up again every time.
            resIdInt = imageView.getContext().getResources().getIdentifier(group.previewIconIdString, "drawable", imageView.getContext().getPackageName());
            group.previewIconId = resIdInt;
        }

        if (resIdInt != 0) {
            final Bitmap bm = BitmapFactory.decodeResource(imageView.getContext().getResources(), resIdInt);
            final CircleDrawable circleDrawable = new CircleDrawable(bm);
            imageView.setImageDrawable(circleDrawable);
        } else {
            // With no resource available, the group supplies its own bitmap. A null result clears
            // the image so a recycled row does not keep another group's icon.
            Bitmap bitmap = group.getPreviewIcon(imageView.getContext());
            if (bitmap != null) {
                CircleDrawable circleDrawable = new CircleDrawable(bitmap);
                imageView.setImageDrawable(circleDrawable);
            } else {
                imageView.setImageDrawable(null);
            }
        }
    }
}
