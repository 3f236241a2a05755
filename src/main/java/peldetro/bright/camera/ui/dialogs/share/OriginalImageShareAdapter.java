/*
 * Sends an already finished image, held as the Uri `result`, to whichever destination a share
 * dialog picks, through the ShareDialogController callbacks. Each callback reads the shared
 * `result` and `timeout`, and the in-app post also reads the origin and source fields set earlier
 * through setters. From these it builds an intent, calls the Facebook SDK or starts
 * PostCardService, and most callbacks then log a Flurry event tagged with the service and the
 * timeout. Only `result` survives activity recreation: onSaveInstanceState stores it in a nested
 * bundle and restore rebuilds the adapter from it, so setter values must be applied again
 * afterwards.
 */
package peldetro.bright.camera.ui.dialogs.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.CommonApp;
import peldetro.bright.camera.model.auth.Auth;
import peldetro.bright.camera.model.card.CardData;
import peldetro.bright.camera.model.card.CardsUtils;
import peldetro.bright.camera.model.card.post.PostCardParams;
import peldetro.bright.camera.model.card.post.PostCardService;
import peldetro.bright.camera.ui.dialogs.SendImageIntentChooserDialog;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.UUID;

import mobi.bcam.common.Log;
import mobi.bcam.common.Utils;

public class OriginalImageShareAdapter implements ShareDialogController{
    protected static final String RESULT_TAG = "result";
    /**
     * The adapter's state sits in its own sub-bundle under this key, so it cannot clash with other
     * keys in the activity's saved state; RESULT_TAG is the only key inside that sub-bundle.
     */
    protected static final String SAVE_TAG = "peldetro.bright.camera.ui.common.OriginalImageShareAdapter:data";

    protected final Activity activity;
    private final Class<?> shareLinkServiceClass;
    
    /**
     * Every share action reads this Uri, and none of them checks it, so it must be set before any
     * action runs. It can be set through the three-argument constructor, setUriToShare or restore.
     */
    protected Uri result;
    
	/**
	 * Created once per adapter and shown only after onBcamShare queues a post.
	 */
	private Popup popup;

    public OriginalImageShareAdapter(Activity activity, Class<?> shareLinkServiceClass) {
        this.activity=activity;
        this.shareLinkServiceClass=shareLinkServiceClass;
        result=null;
        popup=new Popup(activity);
    }

    public OriginalImageShareAdapter(Uri result, Activity activity, Class<?> shareLinkServiceClass) {
        this.activity=activity;
        this.shareLinkServiceClass=shareLinkServiceClass;
        this.result=result;
        popup=new Popup(activity);
    }

    /**
     * Returns null when there is no saved state or no SAVE_TAG sub-bundle, such as on a first
     * launch, so the caller must then build an adapter itself. A restored adapter keeps only the
     * Uri; origin returns to 12, sourceService and timeout to 0, and the share id to null.
     */
    public static OriginalImageShareAdapter restore(Bundle savedInstanceState, Activity activity, Class<?> shareLinkServiceClass) {
        OriginalImageShareAdapter adapter=null;
        if(savedInstanceState!=null){
            Bundle data=savedInstanceState.getBundle(SAVE_TAG);
            if(data!=null){
                Uri result=data.getParcelable(RESULT_TAG);
                adapter = new OriginalImageShareAdapter(result, activity, shareLinkServiceClass);
            }
        }
        return adapter;
    }

    public void setUriToShare(Uri uri) {
        result=uri;
    }

    /**
     * The Uri is written even when it is null, so restore then yields an adapter with a null Uri
     * rather than returning null.
     */
    public void onSaveInstanceState(Bundle outState) {
        Bundle data = new Bundle();
        data.putParcelable(RESULT_TAG, result);
        outState.putBundle(SAVE_TAG, data);
    }

    @Override
    public void onGameShare() {
        // A game share takes the same in-app posting path as onBcamShare, including its log event.
        onBcamShare();
    }

    @Override
    public void onFacebookShare() {
        // The image Uri goes to the SDK's share dialog as the photo's image URL; unlike most
        // actions, this one logs no Flurry event.
        SharePhoto photo = new SharePhoto.Builder()
                .setImageUrl(result)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        ShareDialog.show(activity, content);
    }

    @Override
    public void onBcamShare() {
        // A post is queued only for a logged-in, non-phantom user; otherwise nothing is started,
        // but the click is still logged below.
        CommonApp app = AppImpl.from(activity);
        Auth auth = app.auth();
        if(auth.isLoggedInNotPhantom()){
            // The named locals label the three positional booleans of PostCardParams, which are
            // all false here.
            boolean includeEditInfo=false;
            boolean sign=false;
            boolean includeTimeStamp=false;
            PostCardParams params = new PostCardParams(includeEditInfo, sign, includeTimeStamp);
            params.postOriginal=true;

            CardData data = createCard();

            Intent intent = new Intent(activity, PostCardService.class);
            intent.putExtra(PostCardService.EXTRA_ACTION, PostCardService.ACTION_ADD);
            intent.putExtra(PostCardService.EXTRA_CARD, data);
            intent.putExtra(PostCardService.EXTRA_PARAMS, params);
            // A fresh random key on every call gives each service request a distinct key, even
            // when the same image is posted twice.
            final String requestKey = UUID.randomUUID().toString();
            intent.putExtra(PostCardService.EXTRA_REQUEST_KEY, requestKey);
            activity.startService(intent);
            // The popup appears as soon as the service is started; the post's outcome is not
            // awaited.
            popup.show();
        }

        doFlurryLogging("bright camera");
    }

    @Override
    public void onFacebookChatShare() {
        // The returned link is discarded here; Messenger receives the image Uri itself, with a
        // fixed JPEG MIME type and request code 0.
        ShareUtils.createLinkForSharing(activity, result, timeout);

        String imageType = "image/jpeg";
        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(result, imageType)
                        .build();
        int REQUEST_CODE_SHARE_TO_MESSENGER = 0;
        MessengerUtils.shareToMessenger(
                activity,
                REQUEST_CODE_SHARE_TO_MESSENGER,
                shareToMessengerParams);
        doFlurryLogging("FB chat");
    }

    @Override
    public void onWhatsappShare() {
        // WhatsApp receives a text link rather than the image stream.
        String link=ShareUtils.createLinkForSharing(activity, result, timeout);

        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        whatsappIntent.setType("text/plain");
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, link);

        PackageManager pm = activity.getPackageManager();
        // All activities that accept a plain-text send are listed, and the first whose package
        // matches com.whatsapp (ignoring case) is targeted explicitly. If none matches, nothing
        // starts, but the click is still logged.
        List<ResolveInfo> activityList = pm.queryIntentActivities(whatsappIntent, 0);
        for(ResolveInfo info:activityList)
            if(info.activityInfo.packageName.equalsIgnoreCase("com.whatsapp")){
                whatsappIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                activity.startActivity(whatsappIntent);
                break;
            }
        doFlurryLogging("WhatsApp");
    }

    @Override
    public void onICQShare() {
        Intent icqIntent = new Intent(Intent.ACTION_SEND);
        icqIntent.setType("image/*");
        icqIntent.putExtra(Intent.EXTRA_STREAM, result);
        // With the package pinned, no chooser is shown. The event is logged before startActivity,
        // so it is recorded even if the start does not happen.
        icqIntent.setPackage("com.icq.mobile.client");
        doFlurryLogging("ICQ");
        activity.startActivity(icqIntent);
    }
	
	/**
	 * Copied into the card only when createCard takes its file or schemeless branch; the same
	 * holds for sourceService and sourceServiceShareId.
	 */
	private int origin=12;
    public void setOrigin(int origin) {
        this.origin=origin;
    }
    private int sourceService;
    public void setSourceService(int sourceService) {
        this.sourceService=sourceService;
    }
    private String sourceServiceShareId;
    public void setSourceServiceShareId(String sourceServiceShareId) {
        this.sourceServiceShareId=sourceServiceShareId;
    }
    /**
     * Stays 0 until setTimeout is called; it is passed to link creation and included in every log
     * event.
     */
    private int timeout;

    @Override
    public void onSendlinkShare() {
        String link=ShareUtils.createLinkForSharing(activity, result, timeout);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);

        SendImageIntentChooserDialog chooserDialog = new SendImageIntentChooserDialog(activity, sendIntent);
        // The chooser logs under its own event name, in addition to the doFlurryLogging call
        // below.
        chooserDialog.setFlurryEventName("Send link external default");
        chooserDialog.show();
        doFlurryLogging("Sendlink");
    }

    @Override
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public void onExternalShare() {
        // Unlike the link actions, this one shares the image stream itself, through the app's
        // chooser dialog.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, result);

        SendImageIntentChooserDialog chooserDialog = new SendImageIntentChooserDialog(activity, intent);
        chooserDialog.setFlurryEventName("Share external default");
        chooserDialog.show();
        doFlurryLogging("Share to external app");
    }
    
    @Override
    public void onInstagramShare() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, result);
        // Instagram receives the image with a fixed hashtag caption, and the package is pinned so
        // no chooser appears.
        intent.putExtra(Intent.EXTRA_TEXT, "#brightcam");
        intent.setPackage("com.instagram.android");
        activity.startActivity(intent);
        doFlurryLogging("Instagram");
    }

    @Override
    public void onSaveToGallery() {
        try {
            // For a file Uri the raw path is readable and is used directly. For a content Uri the
            // path usually cannot be read as a file, so the MediaStore DATA column is looked up in
            // its place.
            String path = result.getPath();
            File file = new File(path);
            if(!file.canRead()) {
                Cursor cursor = activity.getContentResolver().query(result, null, null, null, null);
                if(cursor != null && cursor.moveToFirst()) {
                    // Only the first row is read. With no row or no DATA column, path stays the raw
                    // URI path.
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (idx >= 0) {
                        path = cursor.getString(idx);
                    }
                }
				// The cursor is closed before insertImage runs, whether or not it produced a path.
				Utils.closeSilently(cursor);
            }
            // insertImage copies the file at `path` into the media store, titled "Bright Camera".
            // A FileNotFoundException is only printed, and the click is logged either way.
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), path, "Bright Camera", null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        doFlurryLogging("Save to gallery");
    }

    @Override
    public void onSmsShare() {
        // SMS sharing is handed to ShareUtils together with the link service class; this action
        // logs no Flurry event of its own.
        ShareUtils.onSmsShare(activity, shareLinkServiceClass, result, timeout);
    }

    protected CardData createCard() {
        CardData card;
        if(Utils.isNotEmpty(result.getScheme())&&!"file".equals(result.getScheme())){
            card = CardsUtils.createCardFromUri(activity, result);
        }else{
            card=new CardData();
            card.source=result;
            card.origin=origin;
            card.sourceService=sourceService;
            card.sourceServiceShareId=sourceServiceShareId;
        }
        return card;
    }

    protected void doFlurryLogging(String service){
        Log.toFlurry("Share original: dialog button click", "Service", service, "Timeout", ""+timeout);
    }
}
