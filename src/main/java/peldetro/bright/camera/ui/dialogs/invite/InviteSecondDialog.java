/*
 * Shows the same kind of list dialog as InviteFirstDialog but with the complement: every app
 * handling sendIntent whose package is not in the shared package array, and no trailing extra row.
 * Picking a row sends a copy of sendIntent straight to that app's activity, logs the package under
 * flurryEventName if it was set, and closes the dialog.
 */
package peldetro.bright.camera.ui.dialogs.invite;

import android.app.Dialog;
import android.content.Context;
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

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import mobi.bcam.common.Log;
import mobi.bcam.common.Ui;

public class InviteSecondDialog extends Dialog {

    /**
     * This is the same array object as greenPackages, not a copy. Reading
     * InviteFirstDialog.greenPackages initializes that class, so its static sort has already run
     * before binarySearch uses the array here.
     */
    public static final String[] redPackages = InviteFirstDialog.greenPackages;

    private final Intent sendIntent;

    private String flurryEventName;

    public InviteSecondDialog(Context context, Intent sendIntent) {
        super(context, R.style.RateDialog);

        this.sendIntent = sendIntent;
        setCanceledOnTouchOutside(true);
    }

    public void setFlurryEventName(String flurryEventName) {
        this.flurryEventName = flurryEventName;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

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

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Ui.toPixels(getContext(), 294f), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = Ui.toPixels(getContext(), 20f);
        layoutParams.bottomMargin = Ui.toPixels(getContext(), 20f);
        layoutParams.leftMargin = Ui.toPixels(getContext(), 6f);
        layoutParams.rightMargin = Ui.toPixels(getContext(), 6f);

        setContentView(list, layoutParams);

        // Skip the apps already offered by the first dialog
        PackageManager pm = getContext().getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(sendIntent, 0);
        for (Iterator<ResolveInfo> iterator = resolveInfos.iterator(); iterator.hasNext();) {
            ResolveInfo info = iterator.next();

            // A non-negative index means the package is in the shared set, so the row is dropped;
            // this is the inverse of InviteFirstDialog's test.
            if (Arrays.binarySearch(redPackages, info.activityInfo.packageName) >= 0) {
                iterator.remove();
            }
        }

        InviteAppsAdapter adapter = new InviteAppsAdapter(getContext(), resolveInfos);
        // With no extra row, every position maps to a real ResolveInfo, so the click handler reads
        // activityInfo without a null check.
        adapter.setMoreAppsButton(false);
        list.setAdapter(adapter);
        list.setOnItemClickListener(onListItemClickListener);
    }

    private final AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // If no app remains after filtering, the list is empty and this handler never runs.
            ResolveInfo resolveInfo = (ResolveInfo) parent.getItemAtPosition(position);
            String packageName = resolveInfo.activityInfo.packageName;
            String packageClassName = resolveInfo.activityInfo.name;

            // The copy keeps the shared text and type, and the explicit class name bypasses the
            // system chooser.
            Intent intent = new Intent(sendIntent);
            intent.setClassName(packageName, packageClassName);
            getContext().startActivity(intent);

            if (flurryEventName != null) {
                Log.toFlurry(flurryEventName, "package", packageName);
            }
            dismiss();
        }
    };
}
