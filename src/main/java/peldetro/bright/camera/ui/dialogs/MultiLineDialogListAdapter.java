/*
 * Adapter that turns MultiLineDialog lines into list rows, each showing a label and an icon that
 * may be hidden. It reuses recycled row views and reports each Line's own id as the item id, which
 * the dialog passes to its click listener.
 */
package peldetro.bright.camera.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.ui.dialogs.MultiLineDialog.Line;

import java.util.List;

class MultiLineDialogListAdapter extends BaseAdapter {
    private final LayoutInflater layoutInflater;
    private List<Line> lines;

    public MultiLineDialogListAdapter(Context context) {
        super();

        layoutInflater = LayoutInflater.from(context);
    }

    public void setLines(List<Line> lines) {
        this.lines = lines;
        // Makes an attached ListView rebuild its rows when the list is replaced after display.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView can be attached before setLines is called.
        return lines != null ? lines.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the Line's own id rather than the position, so callers get stable ids whatever
        // the row order.
        return lines.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;
        // Inflates a row only when the ListView offers no recycled view; otherwise the old row is
        // reused and refilled below.
        if (convertView == null) {
            result = layoutInflater.inflate(R.layout.multiline_dialog_list_item, parent, false);
        } else {
            result = convertView;
        }
        Line item = lines.get(position);
        TextView text = (TextView) result.findViewById(R.id.text);
        text.setText(item.labelResId);
        ImageView iconView = (ImageView) result.findViewById(R.id.icon);
        // Visibility is set in both branches because a recycled row may still carry the previous
        // line's icon or hidden state.
        if (item.iconResId != 0) {
            iconView.setImageResource(item.iconResId);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        return result;
    }
}
