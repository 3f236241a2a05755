package mobi.bcam.common.segment;

public abstract class UiSegment extends Segment {
 protected abstract android.view.View onCreateView(android.content.Context c, android.view.LayoutInflater i, android.view.ViewGroup g);
 protected void onViewCreated(android.content.Context c, android.view.View v){} public android.view.View getView(){return null;} public android.view.View findViewById(int id){return null;}
 public android.view.View createView(android.app.Activity a, android.view.LayoutInflater i){return null;} }
