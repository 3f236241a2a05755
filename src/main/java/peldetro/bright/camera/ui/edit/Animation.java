package peldetro.bright.camera.ui.edit;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Utility class for animation purposes.
 * 
 */
public class Animation extends Handler {
    /**
     * To receive animation values this interface should be implemented and instance of its implementation should be passed to {@link Animation#Animation(Callback)} constructor.
     */
    public interface Callback {
        /**
         * Called during animation when animated property changes its value.
         * 
         * @param value Current value of animated property.
         */
        void onAnimatedPropertyChanged(float value);

        /**
         * Called after animation has been finished.
         * 
         */
        void onAnimationComplete();
    }

    private final WeakReference<Callback> callbackReference;

    private long startAnimationTime;

    /**
     * The callback is held weakly, so a queued frame message does not keep it alive; it may be
     * cleared at any time.
     */
    public Animation(Callback callback) {
        this.callbackReference = new WeakReference<Animation.Callback>(callback);
        animatedPropertyDelta = -1;
    }

    private long lastFrameTime;

    private float animationDuration;

    private float animatedProperty;

    private float animatedPropertyDelta;

    private float animateTo;

    public void start(float startAt, float stopAt, float inSeconds) {
        // Drops any queued frame so that a restart never runs two frame loops at once.
        removeMessages(0);

        animatedProperty = startAt;
        animateTo = stopAt;
        animationDuration = inSeconds;
        startAnimationTime = System.nanoTime();

        lastFrameTime = System.nanoTime();
        sendMessage(obtainMessage(0));
    }

    /**
     * Cancels queued frames and reports completion, even if no animation is running.
     */
    public void stop() {
        removeMessages(0);
        Callback callback = callbackReference.get();
        if (callback != null) callback.onAnimationComplete();
    }

    @Override
    public void handleMessage(Message msg) {
        Callback callback = callbackReference.get();

        long currentTime = System.nanoTime();
        // Nanoseconds times 1e-9 give seconds, compared directly with animationDuration.
        float animationSpent = (currentTime - startAnimationTime) * 1e-9f;

        float frameSpent = (currentTime - lastFrameTime) * 1e-9f;

        if (animationSpent < animationDuration) {
            // Estimates the remaining frames from the length of the last frame. For example, 0.5 s
            // left at 0.05 s per frame gives 10, so this step covers a tenth of the remaining
            // distance.
            float framesLeft = (animationDuration - animationSpent) / frameSpent;

            animatedPropertyDelta = (animateTo - animatedProperty) / framesLeft;

            animatedProperty += animatedPropertyDelta;

            // Clamps an overshoot to the target, whichever direction the property is moving.
            if (animatedPropertyDelta > 0) {
                if (animatedProperty > animateTo) {
                    animatedProperty = animateTo;
                }
            } else {
                if (animatedProperty < animateTo) {
                    animatedProperty = animateTo;
                }
            }

            // The callback, if still held, hears every step, the last one included.
            if (callback != null) callback.onAnimatedPropertyChanged(animatedProperty);

            // Being within 1e-4 of the target counts as finished, and no further frame is queued.
            if (Math.abs(animatedProperty - animateTo) < 1e-4) {
                stop();
            } else {
                lastFrameTime = System.nanoTime();
                sendMessage(obtainMessage(0));
            }
        } else {
            // When time runs out, the property ends on animateTo before completion is reported.
            animatedProperty = animateTo;
            if (callback != null) callback.onAnimatedPropertyChanged(animatedProperty);
            stop();
        }

    }
}
