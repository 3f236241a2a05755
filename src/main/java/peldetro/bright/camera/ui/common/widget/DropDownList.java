/*
 * Wires its children once, in onFinishInflate: the first child toggles between expand and
 * collapse, and each later child starts hidden and, when clicked, collapses the list before
 * reporting itself. The expanded flag is the only state. expand and collapse change it only when
 * it differs, switch the visibility of every child but the first, and then tell the
 * OnExpandListener. Children added after inflation get no listener and are not hidden.
 */
package peldetro.bright.camera.ui.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical list whose first child is the header, always shown; the other children, the choices,
 * show only while expanded. A click on the header toggles; a click on a choice collapses the list
 * and reports the choice.
 */
public class DropDownList extends LinearLayout {
    public interface OnExpandListener {
        void onExpand(DropDownList view);

        void onCollapse(DropDownList view);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(DropDownList view, View item);
    }

    private OnExpandListener onExpandListener;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Starts false, matching the choices hidden in onFinishInflate.
     */
    private boolean expanded;

    public DropDownList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (i == 0) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (expanded) {
                            collapse();
                        } else {
                            expand();
                        }
                    }
                });
            } else {
                child.setVisibility(GONE);
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collapsing first means the selection listener already sees isExpanded()
                        // as false and onCollapse has already fired.
                        collapse();
                        if (onItemSelectedListener != null) {
                            onItemSelectedListener.onItemSelected(DropDownList.this, v);
                        }
                    }
                });
            }
        }
    }

    public void setOnExpandListener(OnExpandListener listener) {
        onExpandListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    private void expand() {
        // The early returns here and in collapse keep onExpand and onCollapse from firing twice
        // for the same state, e.g. when collapse is called from outside on a closed list.
        if (expanded) return;
        expanded = true;
        setItemsVisibility(VISIBLE);
        if (onExpandListener != null) {
            onExpandListener.onExpand(this);
        }
    }

    public void collapse() {
        if (!expanded) return;
        expanded = false;
        setItemsVisibility(GONE);
        if (onExpandListener != null) {
            onExpandListener.onCollapse(this);
        }
    }

    private void setItemsVisibility(int visibility) {
        // Starts at 1 to leave the header, child 0, always visible.
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }
}
