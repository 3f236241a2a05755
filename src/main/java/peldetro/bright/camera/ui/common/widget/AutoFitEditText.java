package peldetro.bright.camera.ui.common.widget;

public class AutoFitEditText extends android.widget.EditText { public AutoFitEditText(android.content.Context c, android.util.AttributeSet a){super(c,a);} }
