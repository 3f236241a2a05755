package peldetro.bright.camera.ui.common;

public class PagerGenericAdapter extends android.support.v4.view.PagerAdapter { public PagerGenericAdapter(android.widget.BaseAdapter a){}
 public int getCount(){return 0;} public boolean isViewFromObject(android.view.View v, Object o){return false;} }
