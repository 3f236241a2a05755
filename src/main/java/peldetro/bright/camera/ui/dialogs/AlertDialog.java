package peldetro.bright.camera.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import peldetro.bright.camera.common.R;

/**
 * The app's message dialog with up to two buttons. A button calls its listener, if any, and then
 * dismisses the dialog; a button that was never set stays hidden.
 */
public class AlertDialog extends android.app.Dialog {
    private final TextView message;

    public AlertDialog(Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.alert_dialog);
        message = (TextView) findViewById(R.id.message);
    }

    public AlertDialog setMessage(int resId) {
        message.setText(resId);
        return this;
    }

    public AlertDialog setMessage(String text) {
        message.setText(text);
        return this;
    }

    public AlertDialog setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        setButton(this, (Button) findViewById(R.id.positiveButton), DialogInterface.BUTTON_POSITIVE, resId, listener);
        return this;
    }

    public AlertDialog setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        setButton(this, (Button) findViewById(R.id.negativeButton), DialogInterface.BUTTON_NEGATIVE, resId, listener);
        return this;
    }

    /**
     * Shows the dialog's button with the text; a click calls the listener, if any, then dismisses.
     */
    static void setButton(final android.app.Dialog dialog, Button button, final int which, int resId,
                          final DialogInterface.OnClickListener listener) {
        button.setText(resId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                dialog.dismiss();
            }
        });
    }
}
