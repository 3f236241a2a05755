/*
 * Presents a given list of ResolveInfo as rows, each showing the activity's label and icon loaded
 * through the PackageManager. getItem hands back the ResolveInfo itself, so a click handler can
 * cast it back.
 */
package peldetro.bright.camera.ui.dialogs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import peldetro.bright.camera.common.R;

import java.util.List;

/**
 * Rows of the send chooser: each activity's label and icon, in the list's order.
 */
class SendImageIntentChooserListAdapter extends BaseAdapter {
    private final LayoutInflater layoutInflater;
    private final List<ResolveInfo> resolveInfos;
    private final PackageManager packageManager;

    SendImageIntentChooserListAdapter(Context context, List<ResolveInfo> resolveInfos, PackageManager packageManager) {
        this.layoutInflater = LayoutInflater.from(context);
        this.resolveInfos = resolveInfos;
        this.packageManager = packageManager;
    }

    @Override
    public int getCount() {
        return resolveInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return resolveInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; nothing in this adapter reorders or changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; label and icon are set on every call, so nothing from
        // its previous position survives.
        View result = convertView != null ? convertView
                : layoutInflater.inflate(R.layout.multiline_dialog_list_item, parent, false);
        ResolveInfo info = resolveInfos.get(position);
        ((TextView) result.findViewById(R.id.text)).setText(info.loadLabel(packageManager));
        ((ImageView) result.findViewById(R.id.icon)).setImageDrawable(info.loadIcon(packageManager));
        return result;
    }
}
