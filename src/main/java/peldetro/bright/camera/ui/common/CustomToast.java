/*
 * Builds toasts whose view is the inflated toast layout, with its message text set from a string
 * resource; the toast is returned unshown, so callers must call show().
 */
package peldetro.bright.camera.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import peldetro.bright.camera.common.R;

public final class CustomToast {


    /**
     * Makes a long toast with the custom layout showing the given text.
     */
    public static Toast create(Context context, int resId) {
        return create(context, resId, Toast.LENGTH_LONG);
    }

    public static Toast create(Context context, int resId, int duration) {
        final Toast result = new Toast(context);

        LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflate.inflate(R.layout.toast, null);

        final TextView tv = (TextView)v.findViewById(R.id.message);
        tv.setText(resId);

        result.setView(v);

        // Duration is passed as given, such as Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        result.setDuration(duration);
        return result;
    }

}
