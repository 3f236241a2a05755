/*
 * Serves a fixed array of UI segments to the pager, one page per element in array order, keeping
 * the array as passed.
 */
package peldetro.bright.camera.ui.main;

import android.content.Context;

import peldetro.bright.camera.model.auth.StateChanged;

import mobi.bcam.common.message.Handler;
import mobi.bcam.common.segment.SegmentPagerAdapter;
import mobi.bcam.common.segment.UiSegment;

class PagerAdapter extends SegmentPagerAdapter {
    private final UiSegment[] segments;

    public PagerAdapter(Context context, UiSegment[] segments) {
        super(context);
        this.segments = segments;
    }

    @Override
    public int getCount() {
        return segments.length;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_UNCHANGED tells the pager no page moved or disappeared, so a data-set change
        // keeps existing pages.
        return POSITION_UNCHANGED;
    }

    @Override
    protected UiSegment getItem(int position) {
        return segments[position];
    }

    /**
     * Each auth StateChanged message it receives triggers notifyDataSetChanged.
     */
    private final Handler<StateChanged> authStateChangedhandler = new Handler<StateChanged>(StateChanged.class) {
        @Override
        protected void handle(StateChanged message) {
            notifyDataSetChanged();
        }
    };

}
