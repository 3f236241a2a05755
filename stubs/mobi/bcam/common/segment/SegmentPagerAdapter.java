package mobi.bcam.common.segment;

public abstract class SegmentPagerAdapter extends android.support.v4.view.PagerAdapter { public SegmentPagerAdapter(android.content.Context c){}
 protected abstract UiSegment getItem(int position);
 public boolean isViewFromObject(android.view.View v, Object o){return false;} }
