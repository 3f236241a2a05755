/*
 * Robolectric tests for ShareDialog. The first test checks that each button calls its controller
 * method and closes the dialog, and that the timeout button cycles values while the dialog stays
 * open. The viewer test checks that the WhatsApp share shows a toast while com.whatsapp is
 * missing, and once it is installed starts ShareLinkService and then the app with the link. The
 * link chooser and the SMS share each get a fresh link id from a new service start.
 * Save-to-gallery writes a copy into a media store served by MediaStoreProvider.
 */
package peldetro.bright.camera.ui.dialogs.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.R;
import peldetro.bright.camera.model.sharelink.ShareLinkService;
import peldetro.bright.camera.ui.gallery.PhoneGallerySegmentTest;
import peldetro.bright.camera.ui.gallery.detail.GalleryDetailViewActivity;
import stubmediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ShareDialog show(ShareDialogController controller) {
        // The dialog takes its auth from the app the activity belongs to.
        ShareDialog dialog = new ShareDialog(activity, AppImpl.from(activity).auth(), controller);
        // The bcam button is hidden in every dialog built here; the first test checks that it is
        // GONE.
        dialog.setShowSendToBcamButton(false);
        dialog.show();
        // Idling the main looper runs any work the dialog posted while showing.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Registers the package plus an activity named package + ".Share" with an ACTION_SEND
     * text/plain filter, so intent resolution finds that package as a share target.
     */
    private void install(String packageName) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        pm.addActivityIfNotPresent(component);
        pm.addIntentFilterForActivity(component, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
    }

    @Test
    public void eachButtonReachesItsTargetAndClosesTheDialog() throws Exception {
        for (String p : new String[]{"com.facebook.orca", "com.whatsapp", "com.instagram.android", "com.icq.mobile.client"}) {
            install(p);
        }
        final List<String> calls = new ArrayList<>();
        final List<Integer> timeouts = new ArrayList<>();
        ShareDialogController recorder = new ShareDialogController() {
            public void onGameShare() { calls.add("game"); }
            public void onFacebookShare() { calls.add("facebook"); }
            public void onBcamShare() { calls.add("bcam"); }
            public void onFacebookChatShare() { calls.add("messenger"); }
            public void onWhatsappShare() { calls.add("whatsapp"); }
            public void onICQShare() { calls.add("icq"); }
            public void onSendlinkShare() { calls.add("link"); }
            // Records every timeout value the dialog reports.
            public void setTimeout(int t) { timeouts.add(t); }
            public void onExternalShare() { calls.add("external"); }
            public void onInstagramShare() { calls.add("instagram"); }
            public void onSaveToGallery() { calls.add("save"); }
            public void onSmsShare() { calls.add("sms"); }
        };

        ShareDialog first = show(recorder);
        assertEquals(View.GONE, first.findViewById(R.id.share_bcam).getVisibility());
        // Showing reports 0 and each tap reports the next value, giving 0, 2, 5. The dialog stays
        // open throughout.
        first.findViewById(R.id.share_timeout).performClick();
        first.findViewById(R.id.share_timeout).performClick();
        assertTrue(first.isShowing());
        assertEquals(Arrays.asList(0, 2, 5), timeouts);
        first.dismiss();

        // Each click closes its dialog, so a new one is shown for every button. The recorded calls
        // must follow this order.
        int[] buttons = {R.id.share_facebook, R.id.share_messenger, R.id.share_whatsapp, R.id.share_instagram,
                R.id.share_icq, R.id.share_sms, R.id.share_link, R.id.share_external, R.id.share_save};
        for (int id : buttons) {
            ShareDialog dialog = show(recorder);
            dialog.findViewById(id).performClick();
            assertFalse(dialog.isShowing());
        }
        // onGameShare and onBcamShare are never reached: there is no game button here, and the
        // bcam button is hidden.
        assertEquals(Arrays.asList("facebook", "messenger", "whatsapp", "instagram",
                "icq", "sms", "link", "external", "save"), calls);
    }

    @Test
    public void fromTheViewerAWhatsappShareSaysWhenWhatsappIsMissingElseSendsANewShareLink() throws Exception {
        // Registers MediaStoreProvider under the media store authority, so the picture row and its
        // bytes come from it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Uri picture = PhoneGallerySegmentTest.addPicture(activity, 1001);
        Intent open = new Intent(activity, GalleryDetailViewActivity.class)
                .putExtra(GalleryDetailViewActivity.EXTRA_INITIAL_IMAGE_URI, picture);
        GalleryDetailViewActivity viewer = Robolectric.buildActivity(GalleryDetailViewActivity.class, open).setup().get();

        viewer.findViewById(R.id.share).performClick();
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.share_whatsapp).performClick();
        // Without the package, only the toast appears: the dialog stays open and neither a service
        // nor an activity is started.
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertNull(shadowOf(viewer).getNextStartedService());

        install("com.whatsapp");
        dialog.findViewById(R.id.share_whatsapp).performClick();
        assertFalse(dialog.isShowing());
        // The service start comes with the share; the link id it carries builds the text sent to
        // the app.
        Intent service = shadowOf(viewer).getNextStartedService();
        assertEquals(ShareLinkService.ACTION_ADD, service.getAction());
        assertEquals(picture, service.getParcelableExtra(ShareLinkService.EXTRA_PHOTO_URI));
        Intent sent = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getComponent().getPackageName());
        // The shared text is the sharing base URL followed by the link id from the service intent.
        assertEquals("http://sharing.example/" + service.getStringExtra(ShareLinkService.EXTRA_LINK_ID),
                sent.getStringExtra(Intent.EXTRA_TEXT));
        // Another app was started, not one of the app's own screens: the viewer stays.
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void theLinkChooserAndTheSmsShareEachSendANewShareLink() throws Exception {
        install("com.whatsapp");
        Uri picture = Uri.fromFile(new File(activity.getCacheDir(), "picture.jpg"));
        OriginalImageShareAdapter adapter = new OriginalImageShareAdapter(picture, activity, ShareLinkService.class);

        show(adapter).findViewById(R.id.share_link).performClick();
        // The service is started before the chooser shows, and the link id is read from it.
        String linkId = shadowOf(activity).getNextStartedService().getStringExtra(ShareLinkService.EXTRA_LINK_ID);
        Dialog chooser = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser's content holds the app list as its first child. com.whatsapp is the only
        // package installed here, so it is at index 0.
        ListView apps = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("com.whatsapp", ((ResolveInfo) apps.getItemAtPosition(0)).activityInfo.packageName);
        shadowOf(apps).performItemClick(0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getComponent().getPackageName());
        assertEquals("http://sharing.example/" + linkId, sent.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(chooser.isShowing());

        show(adapter).findViewById(R.id.share_sms).performClick();
        // The SMS share starts a service of its own, so this link id is new.
        linkId = shadowOf(activity).getNextStartedService().getStringExtra(ShareLinkService.EXTRA_LINK_ID);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        // ACTION_SENDTO sends the link as the sms_body extra, not as EXTRA_TEXT.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("http://sharing.example/" + linkId, sms.getStringExtra("sms_body"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveToGalleryFromTheViewerAddsACopyToTheCameraRoll() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Uri picture = PhoneGallerySegmentTest.addPicture(activity, 1001);
        OriginalImageShareAdapter adapter = new OriginalImageShareAdapter(picture, activity, ShareLinkService.class);

        show(adapter).findViewById(R.id.share_save).performClick();

        // The copy is expected at the row id right after the original's.
        Uri copy = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentUris.parseId(picture) + 1);
        try (InputStream in = activity.getContentResolver().openInputStream(copy)) {
            Bitmap saved = BitmapFactory.decodeStream(in);
            // The copy decodes to 8x6 pixels.
            assertEquals(8, saved.getWidth());
            assertEquals(6, saved.getHeight());
        }

        // A picture deleted meanwhile has no row left, so nothing is saved.
        adapter.setUriToShare(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999));
        show(adapter).findViewById(R.id.share_save).performClick();
        try (Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // Still two rows, the original and the first copy, so the second save added nothing.
            assertEquals(2, rows.getCount());
        }
    }
}
