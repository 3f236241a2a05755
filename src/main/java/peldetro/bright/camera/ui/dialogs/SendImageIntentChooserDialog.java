/*
 * Dialog that acts as a custom share chooser for a given send intent. On creation it asks the
 * PackageManager for every activity that can handle the intent, lets ShareHelper reorder them, and
 * lists them in a styled ListView. Tapping a row copies the send intent and points it at the
 * chosen activity. It then starts that activity, records the choice in ShareHelper's history, logs
 * an analytics event if an event name was set, and dismisses the dialog.
 */
package peldetro.bright.camera.ui.dialogs;

import android.app.Activity;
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
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import peldetro.bright.camera.common.R;

import java.util.List;

import mobi.bcam.common.Log;
import mobi.bcam.common.Ui;
import mobi.bcam.common.utils.ShareHelper;

public class SendImageIntentChooserDialog extends Dialog {
    /**
     * Template intent. Each click copies it, so the stored intent is never pointed at one app.
     */
    private final Intent sendIntent;
    /**
     * Optional. When null, clicks are not sent to analytics.
     */
    private String flurryEventName;

    public SendImageIntentChooserDialog(Activity activity, Intent sendIntent) {
        super(activity, R.style.DialogTheme);
        setCanceledOnTouchOutside(true);
        this.sendIntent = sendIntent;
    }

    public void setFlurryEventName(String flurryEventName) {
        this.flurryEventName = flurryEventName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context context = getContext();
        PackageManager packageManager = context.getPackageManager();
        // Queried in onCreate, so the list reflects the apps installed when the dialog is first
        // shown.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(sendIntent, 0);

        ListView list = new ListView(context);
        list.setCacheColorHint(Color.TRANSPARENT);
        list.setDivider(context.getResources().getDrawable(R.drawable.separator_gray));
        list.setSelector(android.R.color.transparent);
        list.setBackgroundResource(R.drawable.background_dialogue_2);
        list.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_INSET);

        // 278 dp wide with wrap-content height, with 20 dp margins above and below and 6 dp at the
        // sides.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Ui.toPixels(context, 278), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = Ui.toPixels(context, 20);
        lp.bottomMargin = Ui.toPixels(context, 20);
        lp.leftMargin = Ui.toPixels(context, 6);
        lp.rightMargin = Ui.toPixels(context, 6);
        setContentView(list, lp);

        // Reorders the list in place before it goes to the adapter, so the sorted order is the one
        // shown.
        ShareHelper.getInstance().sort(context, resolveInfos);
        BaseAdapter listAdapter = new SendImageIntentChooserListAdapter(context, resolveInfos, packageManager);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(onListItemClickListener);
    }

    private final AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Assumes the adapter's getItem returns the row's ResolveInfo.
            ResolveInfo resolveInfo = (ResolveInfo) parent.getItemAtPosition(position);
            String packageName = resolveInfo.activityInfo.packageName;
            String packageClassName = resolveInfo.activityInfo.name;

            final Intent intent = new Intent(sendIntent);
            // Makes the copy explicit, so it opens exactly the tapped activity instead of showing
            // the system chooser.
            intent.setClassName(packageName, packageClassName);

            getContext().startActivity(intent);
            // Saved after the launch, so the chosen app can affect later sorting by ShareHelper.
            ShareHelper.getInstance().saveToHistory(getContext(), resolveInfo);
            if (flurryEventName != null) {
                Log.toFlurry(flurryEventName, "package", packageName);
            }
            dismiss();
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears the window background so only the list's own drawable frames the content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
