package peldetro.bright.camera.ui.common.grid;

public class PhotoGridListAdapter extends android.widget.BaseAdapter implements AdapterDataInterface { public PhotoGridListAdapter(android.content.Context c, ItemAdapter.OnViewClickListener l){}
 public void addData(java.util.List<ListItem> d){} public void setData(java.util.List<ListItem> d){} public void onSingleItemChanged(int i, ListItem item){} public java.util.List<ListItem> getItems(){return null;}
 public int getCount(){return 0;} public Object getItem(int p){return null;} public long getItemId(int p){return 0;} public android.view.View getView(int p, android.view.View v, android.view.ViewGroup g){return null;} }
