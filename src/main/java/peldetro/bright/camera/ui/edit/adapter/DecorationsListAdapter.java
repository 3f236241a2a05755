/*
 * Builds a flat ListView row list for one decoration mode from a Source given by the caller.
 * setMode creates a GroupItem per group. refresh walks those groups and adds each group's row,
 * then its decoration rows when it is expanded, and the progress row last. All row clicks come
 * through rowClickListener, which forwards them with the current mode to the caller's
 * OnItemClickListener. Row order and types are recomputed on each refresh, so positions and ids
 * hold only until the next one.
 */
package peldetro.bright.camera.ui.edit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.decorations.CardDecoration;
import peldetro.bright.camera.decorations.Decorations;
import peldetro.bright.camera.decorations.DecorationsSyncService;
import peldetro.bright.camera.decorations.Group;
import peldetro.bright.camera.ui.common.list.ListAdapter;
import peldetro.bright.camera.ui.common.list.ListItemAdapter;
import peldetro.bright.camera.ui.common.list.ListItemClickListeningAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's decoration list for one mode: a row per group, the group's decorations under it
 * while it is expanded, and a last row with the decoration sync progress or a retry.
 */
public class DecorationsListAdapter extends ListAdapter {
    /**
     * View type numbers. They must stay 0, 1 and 2, because getViewTypeCount returns 3 and
     * ListView needs every type below that count.
     */
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_DECORATION = 1;
    private static final int TYPE_PROGRESS = 2;

    /**
     * The groups and decorations of a mode, and which ones are locked and selected.
     */
    public interface Source {
        List<Group> getGroups(Mode mode);

        List<? extends CardDecoration> getDecorations(Mode mode, Group group);

        boolean isLocked(Group group);

        boolean isSelected(Mode mode, CardDecoration decoration);
    }

    private final Decorations decorations;
    private final Source source;
    private final OnItemClickListener listener;
    /**
     * One GroupItem per group of the current mode, kept across refreshes so their expanded state
     * survives; rows is rebuilt from them on each refresh.
     */
    private final List<GroupItem> groupItems = new ArrayList<GroupItem>();
    private final List<ListItemAdapter> rows = new ArrayList<ListItemAdapter>();
    /**
     * One shared progress row, always the last row after every refresh.
     */
    private final ProgressRetryItem progressRetryItem = new ProgressRetryItem();
    private Mode mode;

    public DecorationsListAdapter(Context context, Decorations decorations, Source source, OnItemClickListener listener) {
        super(context);
        this.decorations = decorations;
        this.source = source;
        this.listener = listener;
        progressRetryItem.setOnClickListener(rowClickListener);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        // New GroupItem objects replace the old ones, so state held by the old ones is dropped
        // whenever setMode runs.
        groupItems.clear();
        for (Group group : source.getGroups(mode)) {
            groupItems.add(new GroupItem(rowClickListener, group, decorations));
        }
        refresh();
    }

    public Mode getMode() {
        return mode;
    }

    public void setDecorationsSyncServiceBinder(DecorationsSyncService.Binder binder) {
        progressRetryItem.setDecorationsSyncServiceBinder(binder);
    }

    /**
     * Rebuilds the rows from the groups' expanded state and the source's locked and selected
     * state.
     */
    public void refresh() {
        rows.clear();
        // Before the first setMode there are no groups, so refresh yields only the progress row
        // and never asks the source with a null mode.
        for (GroupItem groupItem : groupItems) {
            boolean locked = source.isLocked(groupItem.group);
            boolean checked = false;
            rows.add(groupItem);
            for (CardDecoration decoration : source.getDecorations(mode, groupItem.group)) {
                boolean selected = source.isSelected(mode, decoration);
                // A group is marked checked when any of its decorations is selected, even while it
                // is collapsed and their rows are left out.
                checked |= selected;
                if (groupItem.expanded) {
                    DecorationItem item = new DecorationItem(rowClickListener, decoration);
                    item.selected = selected;
                    // Decoration rows take their group's lock, so each row of an unbought pack is
                    // shown locked.
                    item.locked = locked;
                    rows.add(item);
                }
            }
            groupItem.setLocked(locked);
            groupItem.setChecked(checked);
        }
        rows.add(progressRetryItem);
        notifyDataSetChanged();
    }

    private final ListItemClickListeningAdapter.OnItemClickListener rowClickListener = new ListItemClickListeningAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(ListItemAdapter adapter) {
            if (adapter instanceof DecorationItem) {
                listener.onDecorationItemClick(mode, ((DecorationItem) adapter).decoration);
            } else if (adapter instanceof GroupItem) {
                GroupItem groupItem = (GroupItem) adapter;
                // refresh reads groupItem.expanded as it is now, so the rows under the clicked
                // group are added or removed. The index reported is in groupItems, not in the row
                // list.
                refresh();
                listener.onGroupItemClick(groupItems.indexOf(groupItem), groupItem.expanded);
            } else if (adapter == progressRetryItem) {
                listener.onRetryClick();
            }
        }
    };

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when rows are added or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        ListItemAdapter row = rows.get(position);
        if (row instanceof GroupItem) return TYPE_GROUP;
        if (row instanceof DecorationItem) return TYPE_DECORATION;
        // Anything that is not a group or decoration row is the progress row.
        return TYPE_PROGRESS;
    }

    @Override
    protected View createView(LayoutInflater layoutInflater, int position, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_GROUP:
                return layoutInflater.inflate(R.layout.edit_group_item, parent, false);
            case TYPE_DECORATION:
                return layoutInflater.inflate(R.layout.edit_decoration_item, parent, false);
            default:
                return layoutInflater.inflate(R.layout.edit_progress_retry_item, parent, false);
        }
    }

    @Override
    protected ListItemAdapter getAdapter(int position) {
        return rows.get(position);
    }
}
