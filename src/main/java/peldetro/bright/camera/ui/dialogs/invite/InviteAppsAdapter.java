/*
 * Backs a ListView of apps that can handle an intent. The constructor loads each ResolveInfo's
 * label and icon once through PackageManager, wraps them in Item and sorts them by label, and
 * getView binds them to invite_dialog_list_item rows. If setMoreAppsButton(true) is called before
 * the list reads the adapter, one extra row after the apps stands for sharing elsewhere. getItem
 * returns null for that row, which is how callers tell it apart from a real app.
 */
package peldetro.bright.camera.ui.dialogs.invite;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import peldetro.bright.camera.common.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class InviteAppsAdapter extends BaseAdapter {
    /**
     * Labels and icons are loaded here, up front, so scrolling reuses cached values instead of
     * asking PackageManager for each row.
     */
    public InviteAppsAdapter(Context context, List<ResolveInfo> resolveInfos) {
        PackageManager pm = context.getPackageManager();
        items = new ArrayList<Item>();
        for (ResolveInfo resolveInfo : resolveInfos) {
            Item item = new Item(resolveInfo, pm);
            items.add(item);
        }
        Collections.sort(items);
        layoutInflater = LayoutInflater.from(context);
    }

    private final List<Item> items;
    private final LayoutInflater layoutInflater;
    /**
     * Defaults to false, so without a setter call the list shows only the apps.
     */
    private boolean isMoreAppsButton;

    public void setMoreAppsButton(boolean isMoreAppsButton) {
        this.isMoreAppsButton = isMoreAppsButton;
    }

    @Override
    public int getCount() {
        // With three apps and the button on, this gives 4 rows, and the fourth (position 3) is the
        // button.
        return isMoreAppsButton ? items.size() + 1 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the ResolveInfo for app rows and null for the button row at position
        // items.size().
        return isMoreAppsButton && items.size() == position ? null : items.get(position).resolveInfo;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are only rebound, so both branches below must set both the text and the
        // icon to replace what the previous row left.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.invite_dialog_list_item, parent, false);
        }

        // The extra last row is the "more apps" button
        Item item = isMoreAppsButton && position == items.size() ? null : items.get(position);

        if (item != null) {
            TextView text = (TextView) convertView.findViewById(R.id.text);
            text.setText(item.label);

            ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);
            iconView.setImageDrawable(item.icon);
        } else {
            TextView text = (TextView) convertView.findViewById(R.id.text);
            text.setText(R.string.invite_dialog_externalShare);

            ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);
            iconView.setImageResource(R.drawable.share_dialog_social);
        }

        return convertView;
    }

    private static class Item implements Comparable<Item> {
        public final ResolveInfo resolveInfo;
        public final CharSequence label;
        public final Drawable icon;

        public Item(ResolveInfo resolveInfo, PackageManager pm) {
            this.resolveInfo = resolveInfo;
            label = resolveInfo.loadLabel(pm);
            icon = resolveInfo.loadIcon(pm);
        }

        @Override
        public int compareTo(Item another) {
            // Plain, case-sensitive String comparison: "Zoom" sorts before "alpha" because
            // uppercase code points are smaller.
            return label.toString().compareTo(another.label.toString());
        }
    }
}
