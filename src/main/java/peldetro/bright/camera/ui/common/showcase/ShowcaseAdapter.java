package peldetro.bright.camera.ui.common.showcase;

public class ShowcaseAdapter extends android.widget.BaseAdapter { public ShowcaseAdapter(android.content.Context c){} public void setSourceAdapter(android.widget.Adapter a){}
 public int getCount(){return 0;} public Object getItem(int p){return null;} public long getItemId(int p){return 0;} public android.view.View getView(int p, android.view.View v, android.view.ViewGroup g){return null;} }
