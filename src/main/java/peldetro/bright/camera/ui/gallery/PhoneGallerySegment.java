package peldetro.bright.camera.ui.gallery;

public class PhoneGallerySegment extends mobi.bcam.common.segment.UiSegment { public PhoneGallerySegment(int mode){}
 protected android.view.View onCreateView(android.content.Context c, android.view.LayoutInflater i, android.view.ViewGroup g){return null;}
 public void setOnGalleryItemClickListener(OnItemClickListener l){} public void setOnListScrollListener(android.widget.AbsListView.OnScrollListener l){} }
