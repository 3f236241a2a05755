/*
 * Transparent activity that shows a prompt with a plus-one button, which opens this app's store
 * page, and finishes when the prompt is dismissed. On dismissal, setLater pushes the plus prompt's
 * picture-count threshold back by RateUtils.IMAGES_SKIPED. A click on the button goes through
 * PlusDialogClickHandler. That handler calls setShown, so RateUtils.rate stops offering the
 * prompt, then starts the store intent from this activity and dismisses the dialog, which runs the
 * same dismiss path.
 */
package peldetro.bright.camera.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.ui.common.BcamDefaultActivity;

public class PlusDialogActivity extends BcamDefaultActivity {
    /**
     * Runs on every dismissal, including the one that follows a plus-one click.
     */
    private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            setLater(PlusDialogActivity.this);
            PlusDialogActivity.this.finish();
        }
    };

    /**
     * Example: with no stored value the threshold starts at 5 and becomes 12 after the first
     * dismissal.
     */
    private static void setLater(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int plusPicCount = prefs.getInt(RateUtils.KEY_IMAGES_TO_SHOW_PLUS, RateUtils.DEFAULT_IMAGES_PLUS);
        //skipping images
        plusPicCount += RateUtils.IMAGES_SKIPED;
        prefs.edit().putInt(RateUtils.KEY_IMAGES_TO_SHOW_PLUS, plusPicCount).apply();
    }

    /**
     * Package-private so PlusDialogClickHandler can mark the prompt as done.
     */
    static void setShown(Context context) {
        SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
        settings.putBoolean(RateUtils.KEY_IS_PLUS_SHOWN, true);
        settings.apply();
    }

    /**
     * Ignores the id and always builds a PlusDialog; onCreate asks only for id 0.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        PlusDialog dialog = new PlusDialog(this);
        dialog.setOnDismissListener(onDismissListener);
        return dialog;
    }

    static class PlusDialog extends Dialog {
        /**
         * Fallback store link. It is replaced with one built from the runtime package name
         * whenever that name is not null.
         */
        private String storeUrl = "https://play.google.com/store/apps/details?id=peldetro.bright.camera";
        Activity parentActivity;
        /**
         * Request code used when the store intent is started with startActivityForResult from the
         * parent activity.
         */
        static final int REQUEST_CODE_PLUS_ONE = 10;

        public PlusDialog(Activity activity) {
            super(activity, R.style.RateDialog);
            String packageName = activity.getApplicationContext().getPackageName();
            if (packageName != null) {
                storeUrl = "https://play.google.com/store/apps/details?id=" + packageName;
            }
            // Kept so the click handler can start the store intent for a result from the activity
            // rather than from the dialog's context.
            parentActivity = activity;
            setCanceledOnTouchOutside(true);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            View container = getLayoutInflater().inflate(R.layout.plus_dialog_content, null);
            TextView hint = (TextView) container.findViewById(R.id.hint);
            // The hint string is rendered as HTML, so markup in the resource shows as styled text.
            hint.setText(Html.fromHtml(getContext().getString(R.string.gplus_hint)));
            final PlusDialogClickHandler clickHandler = new PlusDialogClickHandler(this);
            container.findViewById(R.id.plus_one).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHandler.onPlusOneClick(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
                }
            });
            setContentView(container);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode == 0) {
            mIntentInProgress = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base activity sees it while it sets itself up.
        useRoundedCorners = false;
        super.onCreate(savedInstanceState);

        // Uses the framework's managed-dialog path, which reaches onCreateDialog above.
        showDialog(0);
    }

    private boolean mIntentInProgress;
}
