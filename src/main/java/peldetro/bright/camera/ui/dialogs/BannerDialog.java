/*
 * Displays a Banner's layout as the whole dialog and reports one outcome through the optional
 * listener: BUTTON_POSITIVE after opening the banner's link on a tap, BUTTON_NEGATIVE on cancel.
 */
package peldetro.bright.camera.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import peldetro.bright.camera.common.R;

/**
 * Shows a banner's layout. A tap on it opens the banner's link and reports BUTTON_POSITIVE; closing
 * it any other way reports BUTTON_NEGATIVE.
 */
public class BannerDialog extends Dialog {
    public BannerDialog(Context context, final DialogInterface.OnClickListener onClickListener, final Banner banner) {
        super(context, R.style.DialogTheme);
        // A tap outside counts as a cancel, so it reaches the cancel listener below and reports
        // BUTTON_NEGATIVE.
        setCanceledOnTouchOutside(true);
        View content = View.inflate(context, banner.getLayoutId(), null);
        setContentView(content);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getUrl())));
                if (onClickListener != null) {
                    onClickListener.onClick(BannerDialog.this, BUTTON_POSITIVE);
                }
                // dismiss rather than cancel, so the cancel listener does not also fire and the
                // listener hears exactly one answer.
                dismiss();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onClickListener != null) {
                    onClickListener.onClick(BannerDialog.this, BUTTON_NEGATIVE);
                }
            }
        });
    }
}
