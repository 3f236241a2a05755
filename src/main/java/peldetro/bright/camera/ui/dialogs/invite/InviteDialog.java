/*
 * Shows a two-button prompt with invite_dialog_content. The button wired to onOk records in the
 * default shared preferences that the invite dialog was shown, then starts DialogProxyActivity
 * with dialogId DIALOG_INVITE_1. The button wired to onCancel has an empty listener.
 */
package peldetro.bright.camera.ui.dialogs.invite;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.ui.dialogs.AlertBigYesDialog;
import peldetro.bright.camera.ui.dialogs.DialogProxyActivity;
import peldetro.bright.camera.ui.dialogs.RateUtils;

public class InviteDialog extends AlertBigYesDialog {
  private final DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      // The flag is written before the next activity starts, so it is set even if that launch is
      // left unfinished.
      setShown(activity);

      Intent i = new Intent(activity, DialogProxyActivity.class);
      // DialogProxyActivity receives DIALOG_INVITE_1; InviteFirstDialog uses the same extra with
      // DIALOG_INVITE_2 for its more-apps row.
      i.putExtra("dialogId", RateUtils.DIALOG_INVITE_1);
      activity.startActivity(i);
    }
  };

  private final DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
  };

  /**
   * Kept so the click listener can reach preferences and start the next activity after
   * construction.
   */
  private Activity activity;

  public InviteDialog(Activity activity) {
    super(activity, R.style.RateDialog);

    this.activity = activity;
    
    setContent(R.layout.invite_dialog_content);

    setNegativeButton(R.string.invite_intro_ok, onOk);
    setPositiveButton(R.string.rateDialog_no, onCancel);
  }

  /**
   * Stores invite_dialog_shown=true; apply() writes to disk in the background, so the call returns
   * at once.
   */
  private static void setShown(Context context) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor edit = sp.edit();
    edit.putBoolean("invite_dialog_shown", true);
    edit.apply();
  }
}
