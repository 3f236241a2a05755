/*
 * Transparent host activity that exists only to show one dialog, chosen by the "dialogId" extra,
 * and to finish when that dialog closes. RateUtils starts it with id 7 for the invite prompt or 3
 * for the rate prompt; ids 11 and 12 build the first and second invite dialogs. Each dialog gets
 * the same dismiss listener. For ids 7 and 3 that listener pushes the picture-count threshold for
 * that prompt further out in default SharedPreferences before finishing, so a dismissed prompt
 * returns later rather than on the next picture.
 */
package peldetro.bright.camera.ui.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.R;
import peldetro.bright.camera.ui.common.BcamDefaultActivity;
import peldetro.bright.camera.ui.dialogs.invite.InviteDialog;
import peldetro.bright.camera.ui.dialogs.invite.InviteFirstDialog;
import peldetro.bright.camera.ui.dialogs.invite.InviteSecondDialog;
import peldetro.bright.camera.ui.dialogs.invite.InviteUtils;

import mobi.bcam.common.Log;

public class DialogProxyActivity extends BcamDefaultActivity {
    /**
     * Read from the intent in onCreate and used again on dismiss, so setLater knows which
     * threshold to push back.
     */
    private int dialogId;

    /**
     * Runs on every dismissal, including after the user accepts, so the threshold moves even when
     * the prompt also gets marked as shown.
     */
    private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            setLater(DialogProxyActivity.this);
            finish();
        }
    };

    /**
     * Adds RateUtils.IMAGES_SKIPED to the stored threshold for the current dialog. For example, an
     * invite threshold still at its default of 7 becomes 14. Ids other than 7 and 3 leave
     * preferences untouched.
     */
    private void setLater(Context context) {

        switch (dialogId) {
            // invite dialog
            case 7: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

                // When nothing is stored yet, the default is used here, which matches the value
                // RateUtils.rate assumes.
                int invitePicCount = prefs.getInt(RateUtils.KEY_IMAGES_TO_SHOW_INVITE, RateUtils.DEFAULT_IMAGES_INVITE);
                //skipping images
                invitePicCount += RateUtils.IMAGES_SKIPED;

                prefs.edit().putInt(RateUtils.KEY_IMAGES_TO_SHOW_INVITE, invitePicCount).apply();
                break;
            }

            // rate dialog
            case 3: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

                int ratePicCount = prefs.getInt(RateUtils.KEY_IMAGES_TO_SHOW_RATE, RateUtils.DEFAULT_IMAGES_RATE);
                //skipping images
                ratePicCount += RateUtils.IMAGES_SKIPED;
                prefs.edit().putInt(RateUtils.KEY_IMAGES_TO_SHOW_RATE, ratePicCount).apply();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base activity sees it while it sets itself up.
        useRoundedCorners = false;
        super.onCreate(savedInstanceState);

        // Falls back to 3, the rate dialog, when the extra is missing.
        dialogId = getIntent().getIntExtra("dialogId", 3);
        // The framework's managed-dialog path calls onCreateDialog with this id the first time.
        showDialog(dialogId);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Stays null for any id not handled below.
        Dialog res = null;
        switch (id) {
            case RateUtils.DIALOG_INVITE_1: {
                InviteFirstDialog dialog =
                        new InviteFirstDialog(this, InviteUtils.createInviteIntent(DialogProxyActivity.this, Long.toString(AppImpl.from(this).auth().getUserId())));
                dialog.setFlurryEventName("Invite Ok Pressed");
                res = dialog;
                res.setOnDismissListener(onDismissListener);
                break;
            }

            case RateUtils.DIALOG_INVITE_2: {
                InviteSecondDialog dialog =
                        new InviteSecondDialog(this, InviteUtils.createInviteIntent(DialogProxyActivity.this, Long.toString(AppImpl.from(this).auth().getUserId())));
                dialog.setFlurryEventName("Invite Ok Pressed");
                res = dialog;
                res.setOnDismissListener(onDismissListener);
                break;
            }

            // invite dialog
            case 7: {
                Dialog dialog = new InviteDialog(this);
                res = dialog;
                res.setOnDismissListener(onDismissListener);
                break;
            }
            // rate dialog
            case 3: {
                Dialog dialog = new RateDialog(this);
                res = dialog;
                res.setOnDismissListener(onDismissListener);
                break;
            }
        }
        return res;
    }

    /**
     * Rate prompt. The rate label is placed on the negative button with onRateAccepted, and the
     * "no" label on the positive button with an empty handler.
     */
    private static class RateDialog extends AlertBigYesDialog {

        public RateDialog(Context context) {
            super(context, R.style.RateDialog);
            setContent(R.layout.rate_dialog_content);
            setNegativeButton(R.string.rateDialog_rate, onRateAccepted);
            setPositiveButton(R.string.rateDialog_no, onRateDeclined);
        }

        private final OnClickListener onRateAccepted = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Builds a market: URI for this app's own package so a store app can open its
                // listing.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getApplicationContext().getPackageName()));
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(e);
                }

                // Setting KEY_IS_RATE_SHOWN makes RateUtils.rate skip this prompt from now on.
                // Declining does not set it, so only the threshold bump from the dismiss listener
                // applies.
                RateDialog.setShown(getContext());
            }
        };

        private final OnClickListener onRateDeclined = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        private static void setShown(Context context) {
            SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
            settings.putBoolean(RateUtils.KEY_IS_RATE_SHOWN, true);
            settings.apply();
        }
    }
}
