/*
 * Base activity that adds a drawable foreground over the content view, a lazily rebuilt
 * PictureLoader, and a right fling that acts as Back. onCreate converts the fling thresholds from
 * dips to pixels and stores them in static fields that closingGestureListener reads, so the
 * thresholds are zero until an instance has been created. Back and finishWithAnimation play the
 * same exit transition as Activities.finishActivity.
 */
package peldetro.bright.camera.ui.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import peldetro.bright.camera.common.R;

import java.lang.ref.WeakReference;

import mobi.bcam.common.Utils;
import mobi.bcam.common.segment.SegmentedActivity;

public class BcamDefaultActivity extends SegmentedActivity implements PictureLoader.PictureLoaderProvider {

    /**
     * A fling closes only when it moves right, faster than mMinimumVelocity and farther than
     * mFlingDistance, with horizontal motion beating vertical in both speed and distance.
     */
    protected final GestureDetector.OnGestureListener closingGestureListener = new GestureDetector.SimpleOnGestureListener() {

        protected MotionEvent lastDownEvent = null;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true keeps the detector tracking the gesture, and the saved down event
            // stands in when a fling arrives with a null start event.
            lastDownEvent = e;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null) {
                e1 = lastDownEvent;
            }

            boolean result = false;
            if (e1 != null && e2 != null) {
                final float xDistance = e2.getX() - e1.getX();
                final float yDistance = e2.getY() - e1.getY();
                // With density 2, a fling needs velocityX above 800 px/s and a rightward move of
                // more than 50 px; the signed checks reject left flings.
                if (Math.abs(velocityX) > Math.abs(velocityY) && velocityX > mMinimumVelocity
                        && Math.abs(xDistance) > Math.abs(yDistance)
                        && xDistance > mFlingDistance) {
                    onClosingGesture();
                }
                // The fling is reported as handled whenever both events exist, even if it did not
                // close the activity.
                result = true;
            }
            return result;
        }
    };

    private static final int MIN_DISTANCE_FOR_FLING = 25; // dips
    /**
     * The fling threshold in DIPs for a fling to be considered a swipe.
     */
    private static final int MIN_FLING_VELOCITY = 400; // dips
    /**
     * Checked in onCreate after super.onCreate, so a subclass must call hideRoundCorners before
     * calling super.onCreate to skip the foreground.
     */
    protected boolean useRoundedCorners = true;
    private static int mMinimumVelocity;
    private static int mFlingDistance;

    /**
     * Weak, so the loader can be collected once nothing else holds it; getPictureLoader then
     * builds a new one.
     */
    private WeakReference<PictureLoader> pictureLoaderReference;

    public static void setupForeground(Activity activity) {
        View androidRoot = activity.getWindow().findViewById(android.R.id.content);
        if (androidRoot instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout)androidRoot;
            Drawable backgroundDrawable = activity.getResources().getDrawable(R.drawable.background_0);
            frameLayout.setForeground(backgroundDrawable);
            frameLayout.setForegroundGravity(Gravity.FILL);
        }
    }

    @Override
    public PictureLoader getPictureLoader() {
        PictureLoader pictureLoader = null;

        if (pictureLoaderReference != null) {
            pictureLoader = pictureLoaderReference.get();
        }

        // A loader is built when none was made yet or the previous one was collected, with its
        // thread count taken from the active network info.
        if (pictureLoader == null) {
            ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            pictureLoader = new PictureLoader(this, 16,
                    Utils.threadCountForNetwork(cm.getActiveNetworkInfo()));
            pictureLoaderReference = new WeakReference<PictureLoader>(pictureLoader);
        }

        return pictureLoader;
    }

    protected void onClosingGesture() {
        onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.pull_out_to_right);
    }

    @Override
    protected void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.pull_out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (useRoundedCorners) {
            setupForeground(this);
        }

        // Calculate distances in pixels using dp-s and density scale
        float density = getResources().getDisplayMetrics().density;
        // The casts truncate: density 1.5 gives 600 px/s and 37 px, since 25 * 1.5 = 37.5.
        mMinimumVelocity = (int)(MIN_FLING_VELOCITY * density);
        mFlingDistance = (int)(MIN_DISTANCE_FOR_FLING * density);
    }

    protected void hideRoundCorners() {
        this.useRoundedCorners = false;
    }
}
