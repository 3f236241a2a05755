/*
 * Adds vertical and rightward fling detection to the pager, posting swipe and tap events on the
 * EventBus, with each swipe carrying the current page index. Both touch entry points first ask
 * passEventsToOther, which uses the screen band set by setTouchArea to let non-move events outside
 * that band fall through. The gesture detector is built on the first intercepted event. On page 1
 * the detector alone decides interception, so the pager's own paging is not started there. On
 * other pages either a fling or the pager itself can take the gesture.
 */
package peldetro.bright.camera.ui.camera.widget;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import peldetro.bright.camera.ui.camera2.events.SingleTapUp;
import peldetro.bright.camera.ui.camera2.events.SwipeDown;
import peldetro.bright.camera.ui.camera2.events.SwipeRight;
import peldetro.bright.camera.ui.camera2.events.SwipeUp;

import de.greenrobot.event.EventBus;

public class CameraViewPager extends ViewPager {
    /**
     * Minimum travel in pixels and minimum fling speed in pixels per second, both required along
     * the axis being tested.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private GestureDetectorCompat mDetector;
    private boolean mEnabled = true;

    private int touchTop;
    private int touchBottom;


    public CameraViewPager(Context context) {
        this(context, null);
    }

    public CameraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (passEventsToOther(ev)) return false;

        if (mDetector == null) {
            mDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
                // Start point that onFling falls back on when the detector passes a null first
                // event.
                protected MotionEvent mLastOnDownEvent = null;

                @Override
                public boolean onDown(MotionEvent e) {
                    mLastOnDownEvent = e;
                    return super.onDown(e);
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    EventBus.getDefault().post(new SingleTapUp());
                    return super.onSingleTapUp(e);
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (e1 == null) e1 = mLastOnDownEvent;
                    if (e1 == null || e2 == null) return false;

                    // The tests run up, then down, then right, and left flings return false.
                    // Example: down at y=500 and release at y=300 with velocityY -800 gives 200 >
                    // 120 and 800 > 200, so SwipeUp is posted.
                    if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                        EventBus.getDefault().post(new SwipeUp(getCurrentItem()));
                        return true;
                    } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                        EventBus.getDefault().post(new SwipeDown(getCurrentItem()));
                        return true;
                    } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        EventBus.getDefault().post(new SwipeRight(getCurrentItem()));
                        return true;
                    }
                    return false;
                }
            });
        }
        if (getCurrentItem() == 1) {
            return mDetector.onTouchEvent(ev);
        }

        try {
            // The short-circuit keeps a detected fling from reaching the pager's own intercept. An
            // IllegalArgumentException from the pager is swallowed and the event is reported as
            // consumed.
            return mEnabled && (mDetector.onTouchEvent(ev) || super.onInterceptTouchEvent(ev));
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (passEventsToOther(ev)) return false;

        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    // Non-move events outside the touch area are left to the views below the pager.
    private boolean passEventsToOther(MotionEvent event) {
        int currentItem = getCurrentItem();
        // Bounds are compared with raw screen Y. Until setTouchArea is called both bounds are 0,
        // so on page 1 every non-move event is passed on. Move events are kept so a drag already
        // under way continues.
        if (currentItem == 1 && (event.getRawY() <= touchTop || event.getRawY() >= touchBottom)) {
            return event.getAction() != MotionEvent.ACTION_MOVE;
        }
        if (currentItem == 0 && event.getRawY() <= touchTop) {
            return event.getAction() != MotionEvent.ACTION_MOVE;
        }

        return false;
    }
    public void setTouchArea(int top, int bottom){
        touchTop = top;
        touchBottom = bottom;
    }
}
