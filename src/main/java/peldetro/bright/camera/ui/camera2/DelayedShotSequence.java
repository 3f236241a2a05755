/*
 * Counts down a timed shot. Each tick posts one reused event carrying the elapsed count, and after
 * delay ticks a final event is posted and ticking stops. Example: delay 3 at the default 1000 ms
 * posts ticks 0, 1 and 2 at 0, 1 and 2 s, then the final event at 3 s.
 */
package peldetro.bright.camera.ui.camera2;

import android.os.Handler;
import android.os.Message;

import peldetro.bright.camera.ui.camera2.controller.CameraEvent;

import de.greenrobot.event.EventBus;

final class DelayedShotSequence extends Handler {
    private CameraEvent tickEvent = new CameraEvent(10);
    private int elapsed;
    private int delay;
    private int delayTick;

    public DelayedShotSequence() {
    }

    public void start(int delay) {
        start(delay, 1000);
    }

    public void start(int delay, int delayTick) {
        removeMessages(0);

        this.delay = delay;
        this.delayTick = delayTick;
        elapsed = 0;

        doTick();
    }

    public void stop() {
        removeMessages(0);
    }

    public void reset() {
        // The next tick raises this to 0, which restarts the count.
        elapsed = -1;
    }

    @Override
    public void handleMessage(Message msg) {
        ++elapsed;
        doTick();
    }

    private void doTick() {
        if (elapsed < delay) {
            tickEvent.setExtraData(elapsed);
            EventBus.getDefault().post(tickEvent);
            sendEmptyMessageDelayed(0, delayTick);
        } else {
            EventBus.getDefault().post(new CameraEvent(9));
            stop();
        }
    }
}
