package peldetro.bright.camera.vending;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import mobi.bcam.common.ui.LayoutUtils;

/**
 * Frame layout that squares its children. Each child is measured at exactly the width from the
 * measure spec on both sides.
 */
public class SquareLayouter extends FrameLayout {
public SquareLayouter(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

@Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // An UNSPECIFIED width gives 0, so children are then measured at 0 by 0.
    int side = getDefaultSize(0, widthMeasureSpec);
    for (int i = 0; i < getChildCount(); ++i) {
      View child = getChildAt(i);
      LayoutUtils.measureChildExactly(child, side, side);
      }
    // The height spec can shrink the result. For example, width 300 with height at most 200
    // reports 300 by 200.
    setMeasuredDimension(
      resolveSize(side, widthMeasureSpec),
      resolveSize(side, heightMeasureSpec)
      );
  }
}
