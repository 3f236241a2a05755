/*
 * Modal dialog that shows a progress layout with a message taken from a string resource, at a
 * fixed width of 274 dp.
 */
package peldetro.bright.camera.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import peldetro.bright.camera.common.R;

public class ProgressDialog extends Dialog {
    /**
     * Read only in onCreate, so setMessage must be called before the dialog is first shown to take
     * effect.
     */
    private int messageResId;

    public ProgressDialog(Activity activity) {
        super(activity, R.style.DialogTheme);
    }

    public void setMessage(int messageResId) {
        this.messageResId = messageResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Converts dp to pixels by hand, e.g. at density 3.0 the width is 822 px.
        int width = Math.round(274 * getContext().getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);
        setContentView(view, lp);
        TextView message = (TextView) findViewById(R.id.message);
        message.setText(messageResId);
    }
}
