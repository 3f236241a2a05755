/*
 * Sets up CameraActivity fully under Robolectric and checks that it keeps running and has a
 * foreground drawable on its content frame.
 */
package peldetro.bright.camera.ui.camera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void startsWithTheRoundedCornerForeground() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();

        assertFalse(activity.isFinishing());
        assertNotNull(((FrameLayout) activity.findViewById(android.R.id.content)).getForeground());
    }
}
