package mobi.bcam.common.widgets;

public class TintableImageView extends android.widget.ImageView { public TintableImageView(android.content.Context c){super(c);} }
