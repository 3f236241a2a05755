package peldetro.bright.camera.ui.common;

public class ViewPagerWithHidingPanelsActivity extends BcamDefaultActivity { public android.support.v4.view.ViewPager getViewPager(){return null;}
 public void resetHideTimer(){} public void togglePannelsVisibility(){} protected boolean isNeedFreeSelf(android.content.Intent i){return false;} }
