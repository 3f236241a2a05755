package peldetro.bright.camera.ui.camera.widget;

public class ForegroundImageView extends android.widget.ImageView { public ForegroundImageView(android.content.Context c, android.util.AttributeSet a){super(c,a);} }
