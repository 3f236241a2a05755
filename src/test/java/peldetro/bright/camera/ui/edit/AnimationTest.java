package peldetro.bright.camera.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The editor's list slide: Animation steps a value to its target over the seconds it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationTest {
    @Test
    public void takesItsSecondsAndEndsOnTheTarget() throws InterruptedException {
        final List<Float> values = new ArrayList<Float>();
        final long[] completed = new long[1];
        Animation animation = new Animation(new Animation.Callback() {
            @Override
            public void onAnimatedPropertyChanged(float value) {
                values.add(value);
            }

            @Override
            public void onAnimationComplete() {
                completed[0] = System.nanoTime();
            }
        });

        long start = System.nanoTime();
        animation.start(100, 0, 0.3f);
        // A frame about every 16 ms.
        while (completed[0] == 0) {
            Thread.sleep(16);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // It lands up to a frame early; a tenth of the time would be 30 ms.
        assertTrue("took " + (completed[0] - start) + " ns", completed[0] - start >= 200000000L);
        // Within the 1e-4 at which it counts as finished.
        assertEquals(0f, values.get(values.size() - 1), 0.0001f);
    }
}
