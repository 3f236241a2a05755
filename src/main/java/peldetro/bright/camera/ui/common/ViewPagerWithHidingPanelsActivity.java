package peldetro.bright.camera.ui.common;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import peldetro.bright.camera.common.R;

/**
 * Base of the full-screen viewers: the content view holds a ViewPager with id pager and may hold a
 * bottomPanel over it, which fades out after a while and comes back on a toggle.
 */
public class ViewPagerWithHidingPanelsActivity extends BcamDefaultActivity {
    private FadingPanelsController panelsController;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        panelsController = new FadingPanelsController(this);
    }

    /**
     * Runs on every setContentView, so subclasses set their layout after super.onCreate.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        viewPager = (ViewPager) findViewById(R.id.pager);
        View bottomPanel = findViewById(R.id.bottomPanel);
        if (bottomPanel != null) {
            panelsController.addView(bottomPanel);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetHideTimer();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Restarts the countdown after which the panels hide.
     */
    public void resetHideTimer() {
        panelsController.resetHideTimer();
    }

    public void togglePannelsVisibility() {
        panelsController.togglePanelsVisibility();
    }
}
