package peldetro.bright.camera.ui.common.widget;

public class DropDownList extends android.view.View { public DropDownList(android.content.Context c){super(c);}
 public interface OnExpandListener { void onExpand(DropDownList v); void onCollapse(DropDownList v); }
 public void setOnExpandListener(OnExpandListener l){} public void collapse(){} public boolean isExpanded(){return false;} }
