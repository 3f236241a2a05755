package peldetro.bright.camera.ui.dialogs;

class SendImageIntentChooserListAdapter extends android.widget.BaseAdapter { SendImageIntentChooserListAdapter(android.content.Context c, java.util.List<android.content.pm.ResolveInfo> l, android.content.pm.PackageManager pm){}
 public int getCount(){return 0;} public Object getItem(int p){return null;} public long getItemId(int p){return 0;} public android.view.View getView(int p, android.view.View v, android.view.ViewGroup g){return null;} }
