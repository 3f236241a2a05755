package peldetro.bright.camera.ui.common;

public class LoadMoreAdapter extends android.widget.BaseAdapter { public LoadMoreAdapter(android.content.Context c, android.widget.BaseAdapter a){} public void setShowLoadMoreProgress(boolean b){}
 public int getCount(){return 0;} public Object getItem(int p){return null;} public long getItemId(int p){return 0;} public android.view.View getView(int p, android.view.View v, android.view.ViewGroup g){return null;} }
