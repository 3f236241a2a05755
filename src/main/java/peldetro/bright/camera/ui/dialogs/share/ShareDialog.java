/*
 * Sets up its buttons in onCreate: every id in BUTTON_IDS gets this dialog as click listener, the
 * in-app post button is shown or hidden, and the timeout is reset to its first value, which also
 * tells the controller. onClick then dispatches by view id. The timeout button cycles and leaves
 * the dialog open. The four buttons tied to another app first check that app's package and stay
 * open if it is missing. Every other path calls one controller method and dismisses.
 */
package peldetro.bright.camera.ui.dialogs.share;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.model.auth.Auth;

/**
 * One button per share target, each handing the share to the controller and closing the dialog.
 * A target whose app is missing only says so. The timeout button steps through the link timeouts.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * Timeout values, paired by index with TIMEOUT_ICONS; both arrays must keep the same length,
     * since one timeoutIndex reads both.
     */
    private static final int[] TIMEOUTS = {0, 2, 5};
    private static final int[] TIMEOUT_ICONS = {R.drawable.time_off_normal, R.drawable.time_2_normal, R.drawable.time_5_normal};
    /**
     * Each id must exist in the share_dialog layout, as onCreate calls findViewById on all of them
     * without a null check.
     */
    private static final int[] BUTTON_IDS = {R.id.share_bcam, R.id.share_facebook, R.id.share_messenger,
            R.id.share_whatsapp, R.id.share_instagram, R.id.share_icq, R.id.share_sms, R.id.share_link,
            R.id.share_external, R.id.share_save, R.id.share_timeout};

    private final Auth auth;
    private final ShareDialogController controller;
    private boolean showSendToBcamButton = true;
    /**
     * Index into TIMEOUTS and TIMEOUT_ICONS, kept in 0..2 by the modulo in onClick.
     */
    private int timeoutIndex;

    public ShareDialog(Activity activity, Auth auth, ShareDialogController controller) {
        super(activity, R.style.DialogTheme);
        setCanceledOnTouchOutside(true);
        this.auth = auth;
        this.controller = controller;
    }

    /**
     * The in-app post button shows only when this is on (the default) and the user is logged in,
     * not as a phantom. Must be called before show.
     */
    public void setShowSendToBcamButton(boolean show) {
        this.showSendToBcamButton = show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_dialog);
        for (int id : BUTTON_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        // Read once, here, so a later change to the flag or to the login state does not update a
        // dialog already created.
        boolean bcam = showSendToBcamButton && auth.isLoggedInNotPhantom();
        findViewById(R.id.share_bcam).setVisibility(bcam ? View.VISIBLE : View.GONE);
        // Runs on every onCreate, so each newly created dialog starts at the first timeout, 0, and
        // the controller is told so.
        setTimeoutIndex(0);
    }

    private void setTimeoutIndex(int index) {
        timeoutIndex = index;
        ((ImageView) findViewById(R.id.share_timeout)).setImageResource(TIMEOUT_ICONS[index]);
        controller.setTimeout(TIMEOUTS[index]);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_timeout) {
            // Worked example: from index 2 (value 5), 2 + 1 = 3 and 3 % 3 = 0, so the next tap
            // goes back to 0; the early return keeps the dialog open for more taps.
            setTimeoutIndex((timeoutIndex + 1) % TIMEOUTS.length);
            return;
        } else if (id == R.id.share_bcam) {
            controller.onBcamShare();
        } else if (id == R.id.share_facebook) {
            controller.onFacebookShare();
        } else if (id == R.id.share_messenger) {
            // A false return has already shaken the button and shown the toast, so leaving here
            // keeps the dialog open without calling the controller.
            if (!isInstalled(v, "com.facebook.orca", R.string.install_messenger)) return;
            controller.onFacebookChatShare();
        } else if (id == R.id.share_whatsapp) {
            if (!isInstalled(v, "com.whatsapp", R.string.install_whatsapp)) return;
            controller.onWhatsappShare();
        } else if (id == R.id.share_instagram) {
            if (!isInstalled(v, "com.instagram.android", R.string.install_instagram)) return;
            controller.onInstagramShare();
        } else if (id == R.id.share_icq) {
            if (!isInstalled(v, "com.icq.mobile.client", R.string.install_icq)) return;
            controller.onICQShare();
        } else if (id == R.id.share_sms) {
            controller.onSmsShare();
        } else if (id == R.id.share_link) {
            controller.onSendlinkShare();
        } else if (id == R.id.share_external) {
            controller.onExternalShare();
        } else if (id == R.id.share_save) {
            controller.onSaveToGallery();
        }
        // Reached by every share button that got past its install check; only the timeout button
        // and a missing app skip it.
        dismiss();
    }

    /**
     * When the app is missing, the button shakes, a toast says so and the dialog stays open.
     */
    private boolean isInstalled(View button, String packageName, int notInstalledText) {
        if (ShareUtils.isAppInstalled(getContext(), packageName)) {
            return true;
        }
        button.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
        Toast.makeText(getContext(), notInstalledText, Toast.LENGTH_SHORT).show();
        return false;
    }
}
