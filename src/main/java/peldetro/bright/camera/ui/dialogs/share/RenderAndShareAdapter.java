/*
 * Defers each share choice until the edited image has been rendered. Most callbacks record the
 * destination in afterRenderAction and ask the host, through RenderActivityActions, to render and
 * save. The host must then call postRenderAction with the saved Uri, which performs the recorded
 * share and resets the pending action. onBcamShare and onGameShare skip rendering and call
 * proceedShare directly, and log events use a configurable event name plus the timeout.
 */
package peldetro.bright.camera.ui.dialogs.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.model.auth.Auth;
import peldetro.bright.camera.model.social.facebook.FacebookUtils;
import peldetro.bright.camera.ui.dialogs.SendImageIntentChooserDialog;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.List;

import mobi.bcam.common.Log;

public class RenderAndShareAdapter implements ShareDialogController {
	private static final int AFTER_RENDER_SEND_TO_ANOTHER_APP = 1;
	private static final int AFTER_RENDER_SEND_TO_INSTAGRAM = 2;
	private static final int AFTER_RENDER_SAVE_TO_GALLERY = 3;
	private static final int AFTER_RENDER_SEND_TO_MESSENGER = 4;
	private static final int AFTER_RENDER_SEND_TO_WHATSAPP = 5;
	private static final int AFTER_RENDER_SEND_TO_LINK = 6;
	private static final int AFTER_RENDER_SEND_SMS = 7;
	private static final int AFTER_RENDER_SEND_TO_ICQ = 8;
	private static final int AFTER_RENDER_SEND_TO_FB_NATIVE = 9;
	/**
	 * 0 means no share is pending, so a postRenderAction call with no prior choice changes nothing
	 * apart from resetting to 0.
	 */
	private static final int AFTER_RENDER_NOTHING = 0;

	private final Activity activity;
	private final Auth auth;
	private String eventName="Share from editor: dialog button click";
	private int afterRenderAction =AFTER_RENDER_NOTHING;
	private int afterFacebookLoginAction = -1;
	private int timeout;
    private final RenderActivityActions renderActivityActions;
    private final Class<?> shareLinkServiceClass;
	/**
	 * Public field set by the caller. When true, the Messenger branch replies through
	 * finishShareToMessenger instead of starting a new share with request code 0.
	 */
	public boolean sendBack;

	public RenderAndShareAdapter(Activity activity, Auth auth, RenderActivityActions activityActions, Class<?> shareLinkServiceClass) {
		this.activity = activity;
		this.auth = auth;
        this.renderActivityActions=activityActions;
        this.shareLinkServiceClass=shareLinkServiceClass;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Only one action can be pending: a second choice made before rendering finishes overwrites
     * the first. For example, onInstagramShare sets 2 and calls renderAndSave; the host then calls
     * postRenderAction(uri), which sends uri to Instagram and sets the action back to 0.
     */
    public void postRenderAction(Uri uri) {
		if(afterRenderAction == AFTER_RENDER_SEND_TO_ANOTHER_APP){
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);

			SendImageIntentChooserDialog chooserDialog = new SendImageIntentChooserDialog(activity, intent);
			chooserDialog.setFlurryEventName("Share external editor");
			chooserDialog.show();
		}else if(afterRenderAction == AFTER_RENDER_SEND_TO_INSTAGRAM){
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.putExtra(Intent.EXTRA_TEXT,"#brightcam");
			intent.setPackage("com.instagram.android");
			activity.startActivity(intent);
		}else if(afterRenderAction == AFTER_RENDER_SEND_TO_FB_NATIVE){
			SharePhoto photo = new SharePhoto.Builder()
					.setImageUrl(uri)
					.build();
			SharePhotoContent content = new SharePhotoContent.Builder()
					.addPhoto(photo)
					.build();
			ShareDialog.show(activity, content);
		}else if(afterRenderAction == AFTER_RENDER_SAVE_TO_GALLERY){
            // The rendered Uri is not used for saving; the host's proceedShare(true, false)
            // handles that itself.
            renderActivityActions.proceedShare(true, false);
		}else if(afterRenderAction == AFTER_RENDER_SEND_TO_MESSENGER){
			ShareToMessengerParams shareToMessengerParams =
					ShareToMessengerParams.newBuilder(uri, "image/jpeg")
							.build();
			if(sendBack)
				MessengerUtils.finishShareToMessenger(activity, shareToMessengerParams);
			else
				MessengerUtils.shareToMessenger(
						activity,
						0,
						shareToMessengerParams);
		}else if(afterRenderAction == AFTER_RENDER_SEND_TO_WHATSAPP){
            // WhatsApp and the link action share a generated text link, not the rendered image
            // stream.
            String link=ShareUtils.createLinkForSharing(activity, uri, timeout);

            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, link);
            PackageManager pm = activity.getPackageManager();
            List<ResolveInfo> activityList = pm.queryIntentActivities(whatsappIntent, 0);
            for(ResolveInfo info:activityList)
                if(info.activityInfo.packageName.equalsIgnoreCase("com.whatsapp")){
                    whatsappIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    activity.startActivity(whatsappIntent);
                    break;
                }
        }else if(afterRenderAction == AFTER_RENDER_SEND_TO_ICQ){
            Intent icqIntent = new Intent(Intent.ACTION_SEND);
            icqIntent.setType("image/*");
            icqIntent.putExtra(Intent.EXTRA_STREAM, uri);
            icqIntent.setPackage("com.icq.mobile.client");
            activity.startActivity(icqIntent);
        }else if(afterRenderAction == AFTER_RENDER_SEND_TO_LINK){
            String link=ShareUtils.createLinkForSharing(activity, uri, timeout);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, link);

            SendImageIntentChooserDialog chooserDialog = new SendImageIntentChooserDialog(activity, sendIntent);
            chooserDialog.setFlurryEventName("Send link external editor");
            chooserDialog.show();
        }else if(afterRenderAction == AFTER_RENDER_SEND_SMS){
            ShareUtils.onSmsShare(activity, shareLinkServiceClass, uri, timeout);
        }

        // Resetting here means a later render with no new choice triggers no share.
        afterRenderAction =AFTER_RENDER_NOTHING;
	}

    @Override
    public void onGameShare() {
        onBcamShare();
    }

	@Override
	public void onFacebookShare() {
		afterRenderAction =AFTER_RENDER_SEND_TO_FB_NATIVE;
		renderActivityActions.renderAndSave();

		doFlurryLogging("facebook native app");
	}

	@Override
	public void onBcamShare() {
        // No render is queued for this action; the host's proceedShare(false, false) takes over
        // directly.
        renderActivityActions.proceedShare(false, false);
		doFlurryLogging("bright camera");
	}

	@Override
	public void onFacebookChatShare() {
		afterRenderAction =AFTER_RENDER_SEND_TO_MESSENGER;
		renderActivityActions.renderAndSave();
		doFlurryLogging("FB chat");
	}

	@Override
	public void onWhatsappShare() {
		afterRenderAction =AFTER_RENDER_SEND_TO_WHATSAPP;
		renderActivityActions.renderAndSave();
		doFlurryLogging("WhatsApp");
	}

	@Override
	public void onSendlinkShare() {
		afterRenderAction =AFTER_RENDER_SEND_TO_LINK;
		renderActivityActions.renderAndSave();
		doFlurryLogging("Send link");
	}

    @Override
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
	public void onExternalShare() {
		afterRenderAction =AFTER_RENDER_SEND_TO_ANOTHER_APP;
		renderActivityActions.renderAndSave();
		doFlurryLogging("With other app");
	}

	@Override
	public void onInstagramShare() {
		afterRenderAction =AFTER_RENDER_SEND_TO_INSTAGRAM;
		renderActivityActions.renderAndSave();
		doFlurryLogging("Instagram");
	}

	@Override
	public void onSaveToGallery() {
		afterRenderAction =AFTER_RENDER_SAVE_TO_GALLERY;
		renderActivityActions.renderAndSave();
		doFlurryLogging("Save to gallery");
	}

	@Override
	public void onSmsShare() {
		afterRenderAction =AFTER_RENDER_SEND_SMS;
		renderActivityActions.renderAndSave();
		doFlurryLogging("Send sms");
	}

    @Override
    public void onICQShare() {
        afterRenderAction =AFTER_RENDER_SEND_TO_ICQ;
        renderActivityActions.renderAndSave();
        doFlurryLogging("ICQ");
    }

    private void doFlurryLogging(String service) {
        Log.toFlurry(eventName, "Service", service, "Timeout", Integer.toString(timeout));
    }

    /**
     * If the current token already holds publish_actions, the host proceeds with a Facebook share
     * at once. Otherwise a login callback is registered on the app's CallbackManager and the
     * publish-permission dialog is shown; only onSuccess proceeds, onCancel just logs the token's
     * permissions, and onError does nothing.
     */
    private void proceedFacebookShare() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken.getPermissions().contains("publish_actions")){
			renderActivityActions.proceedShare(false, true);
            afterFacebookLoginAction = -1;
		}else{
			LoginManager.getInstance().registerCallback(AppImpl.from(activity).getCallbackManager(), new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
                    renderActivityActions.proceedShare(false, true);
					afterFacebookLoginAction = -1;
				}

				@Override
				public void onCancel() {
					Log.e(AccessToken.getCurrentAccessToken().getPermissions().toString());
				}

				@Override
				public void onError(FacebookException exception) {
				}
			});
			FacebookUtils.showPublishPermissionsDialog(activity);
		}
	}

	/**
	 * Host contract: after renderAndSave finishes, the host must pass the saved Uri to
	 * postRenderAction for any deferred share to happen. proceedShare receives flags selecting a
	 * gallery save or a Facebook share.
	 */
	public static interface RenderActivityActions {
        void renderAndSave();
        void proceedShare(boolean toGallery, boolean toFacebook);

    }

}
