/*
 * Shows a borderless list dialog of installed apps that handle sendIntent, narrowed to the fixed
 * package set in greenPackages, plus a trailing row that opens DialogProxyActivity with
 * DIALOG_INVITE_2. Picking an app forwards a copy of sendIntent to that exact activity. Packages
 * starting with "com.facebook" instead go through the Facebook SDK invite flow, logging in first
 * when there is no access token. Each app pick is logged under flurryEventName when it was set,
 * and the dialog dismisses after any row.
 */
package peldetro.bright.camera.ui.dialogs.invite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.model.social.facebook.FacebookUtils;
import peldetro.bright.camera.ui.dialogs.DialogProxyActivity;
import peldetro.bright.camera.ui.dialogs.RateUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import mobi.bcam.common.Log;
import mobi.bcam.common.Ui;

public class InviteFirstDialog extends Dialog {

    private String flurryEventName;

    private final Intent sendIntent;

    public InviteFirstDialog(Activity context, Intent sendIntent) {
        super(context, R.style.RateDialog);

        this.context = context;

        this.sendIntent = sendIntent;
        // Touching outside the list closes the dialog without a selection, so nothing is logged.
        setCanceledOnTouchOutside(true);
    }

    public void setFlurryEventName(String flurryEventName) {
        this.flurryEventName = flurryEventName;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Clears the window's default frame so only the list's bg_dialog background shows.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        list.setCacheColorHint(Color.TRANSPARENT);
        list.setDivider(getContext().getResources().getDrawable(R.drawable.separator_gray));
        list.setSelector(android.R.color.transparent);
        list.setBackgroundResource(R.drawable.bg_dialog);
        list.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

        // Width is fixed at 294dp converted to pixels and height wraps the rows; the margins keep
        // the list away from the screen edges.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Ui.toPixels(getContext(), 294f), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = Ui.toPixels(getContext(), 20f);
        layoutParams.bottomMargin = Ui.toPixels(getContext(), 20f);
        layoutParams.leftMargin = Ui.toPixels(getContext(), 6f);
        layoutParams.rightMargin = Ui.toPixels(getContext(), 6f);

        setContentView(list, layoutParams);

        // Keep only the preferred messaging apps
        PackageManager pm = getContext().getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(sendIntent, 0);
        // Entries are removed through the iterator so the list can shrink while it is walked
        // without a ConcurrentModificationException.
        for (Iterator<ResolveInfo> iterator = resolveInfos.iterator(); iterator.hasNext();) {
            ResolveInfo info = iterator.next();

            // binarySearch returns a negative value when the name is absent; this relies on the
            // array having been sorted in the static block below.
            if (Arrays.binarySearch(greenPackages, info.activityInfo.packageName) < 0) {
                iterator.remove();
            }
        }

        InviteAppsAdapter adapter = new InviteAppsAdapter(getContext(), resolveInfos);
        // Turned on here so getCount adds the trailing row that leads to the second dialog.
        adapter.setMoreAppsButton(true);
        list.setAdapter(adapter);
        list.setOnItemClickListener(onListItemClickListener);
    }

    private final AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The trailing row yields null from getItem, which routes to the else branch.
            ResolveInfo resolveInfo = (ResolveInfo) parent.getItemAtPosition(position);

            if (resolveInfo != null) {
                String packageName = resolveInfo.activityInfo.packageName;
                // Of greenPackages, only one entry has this prefix, so that app takes the SDK path
                // instead of receiving sendIntent.
                if (packageName.startsWith("com.facebook")) {
                    showFacebookInviteDialog();
                } else {
                   // The copy keeps sendIntent's action, type and text; setClassName then targets
                   // the chosen activity directly, so no chooser appears.
                   Intent intent = new Intent(sendIntent);
                   intent.setClassName(packageName, resolveInfo.activityInfo.name);
                   getContext().startActivity(intent);
                }

                if (flurryEventName != null) {
                    Log.toFlurry(flurryEventName, "package", packageName);
                }
            } else {
                // No event is logged for this row because there is no package name to report.
                Intent i = new Intent(getContext(), DialogProxyActivity.class);
                i.putExtra("dialogId", RateUtils.DIALOG_INVITE_2);
                getContext().startActivity(i);
            }

            // The list closes on every click, whether the target was started here or the SDK flow
            // has only begun.
            dismiss();
        }
    };

    /*
     * Facebook
     */
    private Activity context;

    /**
     * Without a current token, the invite opens only after login succeeds; if login is cancelled
     * or fails, nothing further is shown.
     */
    private void showFacebookInviteDialog() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            FacebookUtils.showLoginDialog(context, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    showFacebookInvite();
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException error) {

                }
            });
        } else {
            showFacebookInvite();
        }
    }

    private void showFacebookInvite() {
        Bundle params = new Bundle();
        AppInviteDialog inviteDialog = new AppInviteDialog(context);

        // The invite carries this app's store link and a preview image, and is shown through the
        // SDK dialog tied to the stored Activity.
        AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl("https://play.google.com/store/apps/details?id=peldetro.bright.camera")
                .setPreviewImageUrl("https://lh3.ggpht.com/RQLzvZ5udt2_gqQ1qX4WnGFKLfRKTC3RCQcFMxxsjX5GFe86QHwiIp3MYd7FeMeWxA=w300-rw")
                .build();
        inviteDialog.show(content);
    }

    /**
     * Public and shared: InviteSecondDialog uses this same array to exclude what this dialog
     * offers, so editing it changes both lists.
     */
    public static final String[] greenPackages = new String[]{
            "com.icq.mobile.client",
            "com.whatsapp",
            "com.facebook.katana",
            "com.viber.voip",
            "jp.naver.line.android",
            "com.kakao.talk",
            "com.skype.raider",
            "com.android.mms",
            "com.google.android.gm"
    };

    // Sorted for binarySearch
    static {
        // Runs once when the class is initialized, before any binarySearch, because both dialogs
        // reach the array only through this class.
        Arrays.sort(greenPackages);
    }

}
