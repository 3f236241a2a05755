/*
 * Dialog that lists tappable lines, each with a label and an optional icon, and reports the chosen
 * line's id to a listener before it closes itself. Callers set the lines, an optional attachment
 * and the listener. onCreate builds a styled ListView backed by a MultiLineDialogListAdapter.
 * Lines set before onCreate are held in a field and handed to the adapter when it is made; lines
 * set later go straight to the adapter.
 */
package peldetro.bright.camera.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import peldetro.bright.camera.common.R;

import java.util.List;

import mobi.bcam.common.Ui;

public class MultiLineDialog extends Dialog {
    private List<Line> lines;
    /**
     * Arbitrary caller data carried with the dialog so the click listener can read it back through
     * getAttachment. The dialog itself never reads it.
     */
    private Object attachment;
    private OnLineClickListener onLineClickListener;
    private MultiLineDialogListAdapter listAdapter;

    public MultiLineDialog(Activity activity) {
        super(activity, R.style.DialogTheme);
        // Tapping outside the list cancels the dialog without calling the line listener.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Safe to call before or after onCreate: before, the adapter is still null and onCreate passes
     * the stored list on; after, the adapter refreshes right away.
     */
    public void setLines(List<Line> lines) {
        this.lines = lines;
        if (listAdapter != null) {
            listAdapter.setLines(lines);
        }
    }

    public void setAttachment(Object attachment) {
        this.attachment = attachment;
    }

    public Object getAttachment() {
        return attachment;
    }

    public void setOnLineClickListener(OnLineClickListener onLineClickListener) {
        this.onLineClickListener = onLineClickListener;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears the window background so only the list's own drawable shows around the rounded
        // panel.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        list.setCacheColorHint(Color.TRANSPARENT);
        list.setDivider(getContext().getResources().getDrawable(R.drawable.separator_gray));
        list.setSelector(android.R.color.transparent);
        list.setBackgroundResource(R.drawable.background_dialogue_2);
        // Padding and sizes are given in dp and converted to pixels with Ui.toPixels, so the panel
        // looks the same across screen densities.
        list.setPadding(Ui.toPixels(getContext(), 10), Ui.toPixels(getContext(), 5), Ui.toPixels(getContext(), 10), Ui.toPixels(getContext(), 5));
        list.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Fixed 278 dp width with wrap-content height, plus 20 dp of space above and below.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Ui.toPixels(getContext(), 278), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = Ui.toPixels(getContext(), 20);
        lp.bottomMargin = Ui.toPixels(getContext(), 20);
        setContentView(list, lp);
        listAdapter = new MultiLineDialogListAdapter(getContext());
        listAdapter.setLines(lines);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(onListItemClickListener);
    }

    /**
     * The id passed on is the adapter's getItemId, which is the Line's own id, not the row
     * position.
     */
    private final AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (onLineClickListener != null) {
                onLineClickListener.onLineClick(MultiLineDialog.this, id);
            }
            // Dismisses even when no listener is set, so any tap closes the dialog.
            dismiss();
        }
    };

    public static class Line {
        public final long id;
        public final int labelResId;
        /**
         * A value of 0 means no icon; the adapter then hides the icon view.
         */
        public final int iconResId;

        public Line(long id, int labelResId, int iconResId) {
            super();
            this.id = id;
            this.labelResId = labelResId;
            this.iconResId = iconResId;
        }
    }

    public interface OnLineClickListener {
        void onLineClick(MultiLineDialog dialog, long id);
    }
}
