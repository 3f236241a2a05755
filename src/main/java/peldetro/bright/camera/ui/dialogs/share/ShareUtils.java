package peldetro.bright.camera.ui.dialogs.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import peldetro.bright.camera.model.sharelink.ShareLinkService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Share helpers. A share link is made here at once, and ShareLinkService uploads its photo in the
 * background, retrying until it succeeds.
 */
public class ShareUtils {
    static final String LINK_BASE_URL = "http://sharing.example/";

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the new link and queues the upload of the picture under it. timeout is how many
     * seconds the picture shows for the receiver, 0 for no limit.
     */
    public static String createLinkForSharing(Activity activity, Uri uri, int timeout) {
        return createLink(activity, ShareLinkService.class, uri, timeout);
    }

    /**
     * Makes a link as createLinkForSharing does, through the given service, and opens the SMS app
     * with it.
     */
    public static void onSmsShare(Activity activity, Class<?> shareLinkServiceClass, Uri uri, int timeout) {
        String link = createLink(activity, shareLinkServiceClass, uri, timeout);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", link);
        activity.startActivity(intent);
    }

    private static String createLink(Activity activity, Class<?> shareLinkServiceClass, Uri uri, int timeout) {
        String linkId = UUID.randomUUID().toString().replace("-", "");
        Intent intent = new Intent(activity, shareLinkServiceClass);
        intent.setAction(ShareLinkService.ACTION_ADD);
        intent.putExtra(ShareLinkService.EXTRA_PHOTO_URI, uri);
        intent.putExtra(ShareLinkService.EXTRA_LINK_ID, linkId);
        intent.putExtra(ShareLinkService.EXTRA_DEVICE_TIMESTAMP,
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date()));
        intent.putExtra(ShareLinkService.EXTRA_SHOW_TIME, timeout);
        activity.startService(intent);
        return LINK_BASE_URL + linkId;
    }
}
