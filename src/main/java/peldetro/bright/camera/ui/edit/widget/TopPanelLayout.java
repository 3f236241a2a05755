/*
 * Top bar that manages its DropDownList children so only one stays open and the bar grows while
 * one is open. After inflation it collects the direct DropDownList children and gives each the
 * same expand listener. Expanding one collapses the others and sets the bar's height to
 * MATCH_PARENT. While a list is expanded, dispatchTouchEvent swallows touches outside it and
 * collapses it, and any collapse restores the fixed height from edit_topbar_height.
 */
package peldetro.bright.camera.ui.edit.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.ui.common.widget.DropDownList;

import java.util.ArrayList;


public class TopPanelLayout extends LinearLayout {

    /**
     * Filled in onFinishInflate; only direct children are found, not nested ones.
     */
    private ArrayList<DropDownList> dropDownLists;
    private final Rect tempRect = new Rect();

    public TopPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dropDownLists = new ArrayList<DropDownList>();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof DropDownList) {
                DropDownList dropDownList = (DropDownList) child;
                dropDownList.setOnExpandListener(onDropDownListExpandListener);
                dropDownLists.add(dropDownList);
            }
        }

        dropDownLists.trimToSize();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result;
        // Takes the first expanded list found.
        DropDownList expandedList = getExpandedList();
        if (expandedList != null) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            Rect rect = tempRect;
            // The hit rect is in this layout's coordinates, the same space as the event's x and y
            // here.
            expandedList.getHitRect(rect);
            if (rect.contains(x, y)) {
                result = super.dispatchTouchEvent(ev);
            } else {
                // Touch outside the open list: collapse it, restore the bar height, and consume
                // the event so no child receives it.
                expandedList.collapse();
                onAllCollapsed();
                result = true;
            }
        } else {
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

    private final DropDownList.OnExpandListener onDropDownListExpandListener = new DropDownList.OnExpandListener() {
        @Override
        public void onExpand(DropDownList view) {
            for (DropDownList list : dropDownLists) {
                if (list != view) {
                    list.collapse();
                }
            }

            // Growing to MATCH_PARENT gives the expanded list room beyond the bar's normal height.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(layoutParams);
        }

        @Override
        public void onCollapse(DropDownList view) {
            onAllCollapsed();
        }
    };

    private DropDownList getExpandedList() {
        DropDownList result = null;
        for (DropDownList list : dropDownLists) {
            if (list.isExpanded()) {
                result = list;
                break;
            }
        }
        return result;
    }

    private void onAllCollapsed() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Height returns to the fixed bar dimension from resources.
        layoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.edit_topbar_height);
        setLayoutParams(layoutParams);
        requestLayout();
    }

}
