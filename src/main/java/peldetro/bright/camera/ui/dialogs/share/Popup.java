/*
 * Plays a brief animated image centered over the activity as feedback. The ImageView is built and
 * added to the content view lazily on the first show, then reused, so later calls only restart the
 * animation.
 */
package peldetro.bright.camera.ui.dialogs.share;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import peldetro.bright.camera.common.R;

public class Popup {
	private final Activity activity;
	private ImageView view;

	public Popup(Activity activity) {
		this.activity=activity;
	}

	public void show() {
		if(view==null){
			view = new ImageView(activity);
			view.setImageResource(R.drawable.id_shared);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity=Gravity.CENTER;
			activity.addContentView(view, layoutParams);
			// The view is left INVISIBLE, so it is seen only while its animation runs.
			view.setVisibility(View.INVISIBLE);
		}
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.popup_animation);
		view.startAnimation(animation);
	}
}
