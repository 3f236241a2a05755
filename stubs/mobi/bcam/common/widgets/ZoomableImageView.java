package mobi.bcam.common.widgets;

public class ZoomableImageView extends android.widget.ImageView { public ZoomableImageView(android.content.Context c){super(c);} public void setZoomInOnDoubleTap(boolean b){} }
