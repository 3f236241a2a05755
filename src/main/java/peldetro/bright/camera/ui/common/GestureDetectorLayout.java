package peldetro.bright.camera.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * This is a special RelativeLayout which is needed to detect gestures. {@link #dispatchTouchEvent(MotionEvent)
 * dispatchTouchEvent} is used instead of gesture detector listener, because listener is only triggered on certain
 * events (set by gesture detector). If you need to intercept another events, it's core functionality is useless
 */
public class GestureDetectorLayout extends RelativeLayout {

    private OnTouchListener touchListener;

    public GestureDetectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The listener sees every event before the children do, and its return value is ignored,
        // so it can watch touches but never consume them.
        if (touchListener != null) {
            touchListener.onTouch(this, event);
        }
        return super.dispatchTouchEvent(event);
    }
}
