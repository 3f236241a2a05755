/*
 * Builds a settings tab: it inflates the layout, sends eight row clicks to one onClick dispatcher
 * and shows the installed version name. Three toggles (start camera, blur, save to camera roll)
 * live as booleans in the default SharedPreferences. A click flips the stored value and then
 * redraws that row's icon from the stored value. The Facebook and Instagram rows log in, or log
 * out after a confirm dialog. Their buttons' selected state is refreshed in onResume,
 * onPageSelected and after a logout. The remaining rows open the sent-links screen, the plus
 * dialog or the store page.
 */
package peldetro.bright.camera.ui.profile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import peldetro.bright.camera.R;
import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.model.auth.Auth;
import peldetro.bright.camera.model.social.facebook.FacebookUtils;
import peldetro.bright.camera.model.social.instagram.Instagram;
import peldetro.bright.camera.ui.common.Activities;
import peldetro.bright.camera.ui.conversation.SentLinksActivity;
import peldetro.bright.camera.ui.dialogs.AlertDialog;
import peldetro.bright.camera.ui.dialogs.PlusDialogActivity;
import peldetro.bright.camera.ui.gallery.TabCompatiblePage;
import peldetro.bright.camera.ui.social.instagram.InstagramAuthWebActivity;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import mobi.bcam.common.Log;
import mobi.bcam.common.segment.UiSegment;

public class SettingsSegment extends UiSegment implements View.OnClickListener, TabCompatiblePage {

    /**
     * Assigned in onCreateView, so fbClicked and onPageSelected depend on the view having been
     * created first.
     */
    private Auth auth;
    private View facebookLogoutButton;
    private View instagramLogoutButton;
    private Instagram instagram;

    @Override
    protected View onCreateView(Context context, LayoutInflater layoutInflater, ViewGroup container) {
        auth = AppImpl.from(getActivity()).auth();
        instagram = Instagram.instance(context);
        // Inflated with a null parent, so the view is not attached here and the root's layout
        // parameters from the XML are not applied.
        View v = layoutInflater.inflate(R.layout.settings_layout, null);

        setClickListeners(v);
        setVersionText(context, v);

        // Kept so updateLogInState can change their selected state later without another lookup.
        facebookLogoutButton = v.findViewById(R.id.facebook_logout);
        instagramLogoutButton = v.findViewById(R.id.instagram_logout);

        return v;
    }

    /**
     * Every row listed here must exist in the layout, or findViewById returns null and the call
     * throws.
     */
    private void setClickListeners(View v) {
        v.findViewById(R.id.block_links).setOnClickListener(this);
        v.findViewById(R.id.block_camera).setOnClickListener(this);
        v.findViewById(R.id.block_facebook).setOnClickListener(this);
        v.findViewById(R.id.block_instagram).setOnClickListener(this);
        v.findViewById(R.id.block_rate_us).setOnClickListener(this);
        v.findViewById(R.id.block_plus).setOnClickListener(this);
        v.findViewById(R.id.block_camera_roll).setOnClickListener(this);
        v.findViewById(R.id.block_camera_blur).setOnClickListener(this);
    }

    /**
     * Reads versionName for this app's own package. If the lookup fails, the layout's text is left
     * unchanged.
     */
    private void setVersionText(Context context, View v) {
        try {
            ((TextView) v.findViewById(R.id.version)).setText(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The exception that will never happen ;-)
        }
    }

    @Override
    protected void onViewCreated(Context context, View view) {
        // The toggle icons are read through getView, so they can only be drawn once the view
        // exists.
        super.onViewCreated(context, view);
        updateCameraCheckBox();
        updateCameraBlurCheckBox();
        updateCameraRollCheckBox();
    }

    private void updateCameraCheckBox() {
        ImageView cb = (ImageView) getView().findViewById(R.id.camera_checkBox);
        // Selected means the option is on, for example camera_start = true gives a selected icon.
        cb.setSelected(getStartCameraOption());
    }

    private void updateCameraRollCheckBox() {
        ImageView cb = (ImageView) getView().findViewById(R.id.camera_roll_checkBox);
        cb.setSelected(getSaveToCameraRollOption());
    }

    private void updateCameraBlurCheckBox() {
        ImageView cb = (ImageView) getView().findViewById(R.id.camera_blur_checkBox);
        cb.setSelected(getCameraBlurOption());
    }

    private boolean getSaveToCameraRollOption() {
        // Defaults to off when the key has never been written.
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("roll", false);
    }

    private boolean getCameraBlurOption() {
        // Defaults to on when the key has never been written, matching the default in
        // switchCameraBlurOption.
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("blur", true);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLogInState(AppImpl.from(getActivity()).auth());
    }

    /**
     * Returns a dialog with only the message and a cancel button. Callers add the log-out button
     * and show it themselves.
     */
    private AlertDialog showLogoutDialog() {
        AlertDialog dialog = new AlertDialog(getActivity());
        dialog.setMessage(R.string.confirmLogout_dialogMessage);
        dialog.setNegativeButton(R.string.dialog_cancelButton, null);
        return dialog;
    }

    /**
     * Selected means logged in. The null check skips the update when the view has not been built
     * yet.
     */
    private void updateLogInState(Auth auth) {
        if (facebookLogoutButton != null) {
            if (auth.hasAuthData(Auth.LoginType.FACEBOOK)) {
                facebookLogoutButton.setSelected(true);
            } else {
                facebookLogoutButton.setSelected(false);
            }

            if (instagram.isLoggedIn()) {
                instagramLogoutButton.setSelected(true);
            } else {
                instagramLogoutButton.setSelected(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, and any id not listed here is ignored.
        int id = v.getId();
        if (id == R.id.block_camera) {
            cameraClicked();
        } else if (id == R.id.block_facebook) {
            fbClicked();
        } else if (id == R.id.block_instagram) {
            instagramClicked();
        } else if (id == R.id.block_rate_us) {
            rateUsClicked();
        } else if (id == R.id.block_plus) {
            plusOneClicked();
        } else if (id == R.id.block_links) {
            linksClicked();
        } else if (id == R.id.block_camera_roll) {
            saveToRollClicked();
        } else if (id == R.id.block_camera_blur) {
            cameraBlurClicked();
        }
    }

    private void cameraBlurClicked() {
        switchCameraBlurOption();
        updateCameraBlurCheckBox();
    }

    private void switchCameraBlurOption() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The read default must match getCameraBlurOption. On first use the value reads true, is
        // stored as false, and the icon is drawn unselected.
        boolean option = defaultSharedPreferences.getBoolean("blur", true);
        // apply updates the in-memory preferences at once, so the icon refresh right after this
        // reads the new value.
        defaultSharedPreferences.edit().putBoolean("blur", !option).apply();
    }

    private void saveToRollClicked() {
        switchSaveToCameraRollOption();
        updateCameraRollCheckBox();
    }

    private void switchSaveToCameraRollOption() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // With no stored value this reads false, so the first click stores true.
        boolean saveToRoll = defaultSharedPreferences.getBoolean("roll", false);
        defaultSharedPreferences.edit().putBoolean("roll", !saveToRoll).apply();
    }

    private void linksClicked() {
        Intent i = new Intent(getActivity(), SentLinksActivity.class);
        Activities.startActivity(getActivity(), i);
    }

    private void cameraClicked() {
        switchStartCameraOption();
        updateCameraCheckBox();
    }

    private void plusOneClicked() {
        Intent runDialogIntent = new Intent(getActivity(), PlusDialogActivity.class);
        getActivity().startActivity(runDialogIntent);
    }

    private void rateUsClicked() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName()));
        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the store URI, the error is only logged and the screen stays
            // as it is.
            Log.e(e);
        }

        // The flag is written whether or not the store page opened.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putBoolean("rate_dialog_shown", true);
        editor.apply();
    }

    private void instagramClicked() {
        if (instagram.isLoggedIn()) {
            final AlertDialog dialog = showLogoutDialog();
            dialog.setPositiveButton(R.string.dialog_logOutButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    instagram.logout();
                    updateLogInState(AppImpl.from(getActivity()).auth());
                }
            });
            dialog.show();
        } else {
            Intent intent = new Intent(getActivity(), InstagramAuthWebActivity.class);
            // Started from the host activity with request code 2000, so the login result arrives
            // in that activity's onActivityResult rather than here.
            getActivity().startActivityForResult(intent, 2000);
            getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.fade_out);
        }
    }

    private void fbClicked() {
        if (!auth.hasAuthData(Auth.LoginType.FACEBOOK)) {
            // On success, the token and its expiry time in milliseconds are handed to auth with a
            // source label. Cancel and error leave the login state unchanged.
            FacebookUtils.showLoginDialog(getActivity(), new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    AccessToken token = loginResult.getAccessToken();
                    auth.facebookLogIn(token.getToken(), token.getExpires().getTime(), "SettingsActivity");
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException e) {

                }
            });
        } else {
            final AlertDialog dialog = showLogoutDialog();
            dialog.setPositiveButton(R.string.dialog_logOutButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The SDK's own data is cleared first, then the stored auth for this login
                    // type, and only then are the buttons redrawn from auth.
                    FacebookUtils.clearData(getActivity());
                    auth.clearAuthData(Auth.LoginType.FACEBOOK);
                    updateLogInState(auth);
                }
            });
            dialog.show();
        }
    }

    private boolean getStartCameraOption() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The default expression is always true because the two literals differ, so starting the
        // camera counts as on until it is first toggled.
        return defaultSharedPreferences.getBoolean("camera_start",
                !"white".equals("red"));
    }

    private void switchStartCameraOption() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Uses the same default as getStartCameraOption, so the first click turns the option from
        // on to off.
        boolean startCamera = defaultSharedPreferences.getBoolean("camera_start",
                !"white".equals("red"));
        defaultSharedPreferences.edit().putBoolean("camera_start", !startCamera).apply();
    }

    /**
     * The tab container calls these hooks, and this page does nothing for scrolling or top
     * padding.
     */
    @Override
    public void setOnListScrollListener(AbsListView.OnScrollListener onListScrollListener) {

    }

    @Override
    public void setContentTopPadding(float paddingDips) {

    }

    @Override
    public void onPageSelected() {
        // the tab is selected and visible
        updateLogInState(auth);

    }
}
