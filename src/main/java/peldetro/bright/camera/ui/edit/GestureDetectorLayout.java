/*
 * A RelativeLayout whose own touch handling can be handed to an outside OnTouchListener.
 */
package peldetro.bright.camera.ui.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class GestureDetectorLayout extends RelativeLayout {
    public GestureDetectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View.OnTouchListener touchListener;

    public void setTouchListener(View.OnTouchListener l) {
        touchListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a listener set, its return value alone decides whether the event is consumed; the
        // layout's default handling runs only when none is set.
        return (touchListener != null) ? touchListener.onTouch(this, event) : super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

}
