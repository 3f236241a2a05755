/*
 * Fades a registered set of views in and out together and hides them on its own once a delay
 * passes without a reset. A Handler posts a delayed hide; showPanels and resetHideTimer restart
 * it, and hidePanels cancels it. panelsVisible keeps repeated show or hide calls from animating
 * twice. The Handler binds to the constructing thread's looper, so posted hides run on that
 * thread.
 */
package peldetro.bright.camera.ui.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Controls appearing and disappearing a set of views.
 */
public class FadingPanelsController {

    private final List<View> views = new ArrayList<View>();
    /**
     * Milliseconds from the last timer reset until the panels hide.
     */
    private static final long HIDE_DELAY = 4000;
    private final Handler handler = new Handler();
    private final Runnable hidePanelsRunnable = new HidePanelsRunnable(this);
    private final Animation fadeInAnimation;
    private final Animation fadeOutAnimation;
    /**
     * Starts true, so views are taken as visible when they are registered.
     */
    private boolean panelsVisible = true;

    public FadingPanelsController(Context context) {
        fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        // Both animations wait 300 ms before starting, and one instance of each is shared by all
        // views.
        fadeInAnimation.setStartOffset(300);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        fadeOutAnimation.setStartOffset(300);
    }

    public void addView(View view) {
        if (!hasView(view)) {
            views.add(view);
        }
    }

    public void removeView(View view) {
        if (views.contains(view)) {
            views.remove(view);
        }
        // The animation is cleared even for a view that was never registered.
        view.clearAnimation();
    }

    public boolean hasView(View view) {
        return views.contains(view);
    }

    public void addView(Activity parent, int viewId) {
        addView(parent.findViewById(viewId));
    }

    public void resetHideTimer() {
        // No timer starts while the panels are hidden, so a reset cannot bring them back; only
        // showPanels does.
        if (panelsVisible) {
            doResetHideTimer();
        }
    }

    public void doResetHideTimer() {
        // Removing first keeps a single pending hide, so repeated resets push the deadline back
        // instead of queueing several hides.
        handler.removeCallbacks(hidePanelsRunnable);
        handler.postDelayed(hidePanelsRunnable, HIDE_DELAY);
    }

    /**
     * Animates only when the panels are hidden; the hide timer restarts either way.
     */
    public void showPanels() {
        if (!panelsVisible) {
            for (View view : views) {
                view.startAnimation(fadeInAnimation);
                view.setVisibility(View.VISIBLE);
            }
            panelsVisible = true;
        }
        doResetHideTimer();
    }

    public void hidePanels() {
        if (panelsVisible) {
            for (View view : views) {
                view.startAnimation(fadeOutAnimation);
                view.setVisibility(View.INVISIBLE);
            }
            // Cancels any pending hide, since the panels are already hidden.
            handler.removeCallbacks(hidePanelsRunnable);
            panelsVisible = false;
        }
    }

    public void togglePanelsVisibility() {
        if (panelsVisible) {
            hidePanels();
        } else {
            showPanels();
        }
    }

    private static class HidePanelsRunnable implements Runnable {

        /**
         * Weak, so a queued hide does not keep the controller reachable; once the controller is
         * collected, the run does nothing.
         */
        private final Reference<FadingPanelsController> controllerReference;

        public HidePanelsRunnable(FadingPanelsController controller) {
            this.controllerReference = new WeakReference<FadingPanelsController>(controller);
        }

        @Override
        public void run() {
            FadingPanelsController controller = controllerReference.get();
            if (controller != null) {
                controller.hidePanels();
            }
        }

    }
}
