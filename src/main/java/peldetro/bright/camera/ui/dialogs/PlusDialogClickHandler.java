/*
 * Handles the PlusDialog's plus-one button. For a non-null intent it marks the prompt as shown,
 * logs the intent, starts it from the dialog's parent activity with REQUEST_CODE_PLUS_ONE and
 * dismisses the dialog. That dismissal fires the activity's dismiss listener. A null intent does
 * nothing.
 */
package peldetro.bright.camera.ui.dialogs;

import android.content.Intent;

import mobi.bcam.common.Log;

class PlusDialogClickHandler {
    final PlusDialogActivity.PlusDialog dialog;

    PlusDialogClickHandler(PlusDialogActivity.PlusDialog dialog) {
        this.dialog = dialog;
    }

    public void onPlusOneClick(Intent plusOneIntent) {
        if (plusOneIntent != null) {
            PlusDialogActivity.setShown(dialog.getContext());
            Log.d("Plus clicked: " + plusOneIntent.toString());
            dialog.parentActivity.startActivityForResult(plusOneIntent, PlusDialogActivity.PlusDialog.REQUEST_CODE_PLUS_ONE);
            dialog.dismiss();
        }
    }
}
