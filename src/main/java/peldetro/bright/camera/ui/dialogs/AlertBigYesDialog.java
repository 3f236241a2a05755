package peldetro.bright.camera.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;

import peldetro.bright.camera.common.R;

/**
 * Dialog with a content layout, a big negative button (the "yes" the callers want) and a small
 * positive one. A click calls the button's listener, if any, and then dismisses.
 */
public class AlertBigYesDialog extends Dialog {
    private final Button negativeButton;
    private final Button positiveButton;

    public AlertBigYesDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.alert_big_yes_dialog);
        negativeButton = (Button) findViewById(R.id.negativeButton);
        positiveButton = (Button) findViewById(R.id.positiveButton);
    }

    public void setContent(int layoutId) {
        ViewGroup content = (ViewGroup) findViewById(R.id.dialogContent);
        content.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, content, true);
    }

    public void setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        AlertDialog.setButton(this, negativeButton, DialogInterface.BUTTON_NEGATIVE, resId, listener);
    }

    public void setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        AlertDialog.setButton(this, positiveButton, DialogInterface.BUTTON_POSITIVE, resId, listener);
    }
}
