/*
 * Wraps a source Adapter into rows with a fixed number of cells, each row being one list item. The
 * row count rounds up, and the trailing slots of the last row get empty stub views, so every row
 * has the full column count. onMetricsChanged derives the half-paddings, default edge paddings and
 * cell sizes, and each setter reruns it; createRow and updateCellLayoutParams turn these values
 * into row paddings and cell margins. A DataSetObserver passes the source's changes on to this
 * adapter.
 */
package peldetro.bright.camera.ui.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import peldetro.bright.camera.common.R;

import mobi.bcam.common.Ui;
import mobi.bcam.common.ui.ViewTags;

public class GridAdapter extends BaseAdapter {

    public static final float DEFAULT_PADDING_DIPS = 1f;

    /**
     * Values kept in each cell's R.id.type tag: NULL means no cell existed at that column, ITEM
     * means a view from the source, and STUB means a filler view.
     */
    private static final int NULL = 0;
    private static final int ITEM = 1;
    private static final int STUB = 2;
    private final Context context;
    private final int columns;
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };
    private Adapter source;
    private int itemsPadding;
    private int halfPaddingStart;
    private int halfPaddingEnd;
    private int cellHeight;
    private int cellWidth;
    /**
     * True when the constructor got -1 as the width, meaning the width is computed from the
     * screen.
     */
    private final boolean autoCellWidth;
    private int cellExtraHeight;
    private int leftEdgePadding;
    private int rightEdgePadding;
    private int topEdgePadding;
    private int bottomEdgePadding;
    /**
     * Set by setEdgesPaddings and never cleared; after that, the edges no longer follow
     * itemsPadding.
     */
    private boolean overrideEdgesPadding;

    public GridAdapter(Context context, int columns) {
        // The default uses an automatic cell width and a 1-dip gap passed through Ui.toPixels.
        this(context, columns, -1, Ui.toPixels(context, DEFAULT_PADDING_DIPS));
    }

    public GridAdapter(Context context, int columns, int cellWidth, int padding) {
        this.context = context;
        this.columns = columns;
        this.itemsPadding = padding;
        this.cellWidth = cellWidth;
        this.autoCellWidth = cellWidth == -1;
        onMetricsChanged();
    }

    public void setEdgesPadding(int pad) {
        setEdgesPaddings(pad, pad, pad, pad);
    }

    public void setCellExtraHeight(int cellHeightOffset) {
        this.cellExtraHeight = cellHeightOffset;
        onMetricsChanged();
    }

    public void setEdgesPaddings(int pLeft, int pRight, int pTop, int pBottom) {
        this.leftEdgePadding = pLeft;
        this.rightEdgePadding = pRight;
        this.topEdgePadding = pTop;
        this.bottomEdgePadding = pBottom;
        this.overrideEdgesPadding = true;
        onMetricsChanged();
    }

    private void onMetricsChanged() {
        // Splits the gap between neighbours so the halves add back to itemsPadding: for 5 px,
        // start is 5 - 2 = 3 and end is 2. A cell's right margin takes the start half and the next
        // cell's left margin the end half, giving 3 + 2 = 5.
        halfPaddingStart = itemsPadding - (itemsPadding / 2);
        halfPaddingEnd = itemsPadding - halfPaddingStart;

        if (!overrideEdgesPadding) {
            topEdgePadding = itemsPadding;
            bottomEdgePadding = itemsPadding;
            leftEdgePadding = itemsPadding;
            rightEdgePadding = itemsPadding;
        }
        // A width of -1 given to the constructor is derived again on every metric change, so it
        // follows the edge paddings.
        if (autoCellWidth) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;

            int totalHorizontalPaddings = leftEdgePadding + rightEdgePadding + itemsPadding
                    * (columns - 1);

            // With a 1080 px screen, 3 columns and all paddings 3 px, the total is 3 + 3 + 3 * 2 =
            // 12, so each cell gets (1080 - 12) / 3 = 356 px; integer division drops the
            // remainder.
            cellWidth = (screenWidth - totalHorizontalPaddings) / columns;
        }
        // Cells are square unless an extra height is set.
        cellHeight = cellWidth + cellExtraHeight;

        notifyDataSetChanged();
    }

    /**
     * Overrides the derived height until the next metric change recomputes it, and does not call
     * notifyDataSetChanged.
     */
    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }

    public void setSourceAdapter(Adapter source) {
        // Detaching the old observer stops a replaced source's changes from reaching this adapter.
        if (this.source != null) {
            this.source.unregisterDataSetObserver(dataSetObserver);
        }
        this.source = source;
        source.registerDataSetObserver(dataSetObserver);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int result;
        if (source == null) {
            result = 0;
        } else {
            result = source.getCount();

            // Ceiling division: 7 items in 3 columns gives 7 / 3 = 2, and since 2 * 3 is not 7,
            // the result is 3 rows.
            result /= columns;
            if (result * columns != source.getCount()) {
                ++result;
            }
        }
        return result;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Rows have no item object, so getItem returns null and the id is just the row position.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup row;
        if (convertView == null) {
            row = createRow(position, getCount());
        } else {
            row = (LinearLayout)convertView;
        }
        for (int column = 0; column < columns; ++column) {
            int index = position * columns + column;

            View oldCell = row.getChildAt(column);
            // A recycled row already holds one tagged cell per column, and that tag decides
            // whether the cell can be reused.
            int oldType = oldCell == null ? NULL : (Integer)ViewTags.getTag(oldCell, R.id.type);

            View newCell;
            int newType;
            if (index < source.getCount()) {
                // Only a view that came from the source is handed back to it as convertView; a
                // stub is never passed to the source.
                if (oldType == ITEM) {
                    newCell = source.getView(index, oldCell, null);
                } else {
                    newCell = source.getView(index, null, null);
                }
                newType = ITEM;
                ViewTags.setTag(newCell, R.id.type, newType);
            } else {
                if (oldType == STUB) {
                    newCell = oldCell;
                } else {
                    newCell = new View(context);
                }
                newType = STUB;
                ViewTags.setTag(newCell, R.id.type, newType);
            }
            // Applied to every cell, new or reused, so sizes recomputed by onMetricsChanged reach
            // views that already exist.
            updateCellLayoutParams(newCell, column, columns);

            // The child is swapped only when the cell changed: a new type, or a new view from the
            // source.
            if (oldType == NULL) {
                row.addView(newCell, column);
            } else if (newCell != oldCell) {
                row.removeViewAt(column);
                row.addView(newCell, column);
            }
        }
        return row;
    }

    protected Context getContext() {
        return context;
    }

    protected ViewGroup createRow(int position, int gridAdapterCount) {
        final LinearLayout row = new LinearLayout(getContext());

        // Outer rows take the edge paddings and inner rows take half-gaps, so two adjacent rows
        // are separated by halfPaddingStart plus halfPaddingEnd, the full itemsPadding.
        int top = position == 0 ? topEdgePadding : halfPaddingEnd;
        int bottom = position == gridAdapterCount - 1 ? bottomEdgePadding : halfPaddingStart;

        row.setPadding(leftEdgePadding, top, rightEdgePadding, bottom);

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, cellHeight + top + bottom);
        row.setLayoutParams(layoutParams);

        return row;
    }

    protected void updateCellLayoutParams(View cell, int column, int gridAdapterColumns) {
        // Same split as for rows: edge columns take the edge padding, and inner sides take
        // half-gaps.
        int left = column == 0 ? leftEdgePadding : halfPaddingEnd;
        int right = column == gridAdapterColumns - 1 ? rightEdgePadding : halfPaddingStart;

        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(cellWidth, cellHeight);

        layout.setMargins(left, 0, right, 0);

        cell.setLayoutParams(layout);
    }

}
