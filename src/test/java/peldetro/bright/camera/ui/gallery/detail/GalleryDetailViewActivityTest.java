/*
 * Robolectric tests of the full-screen gallery viewer over a stub MediaStore provider. Pictures
 * are added with PhoneGallerySegmentTest.addPicture at rising seconds, and the pager lists them
 * newest first. Helpers find the image of the page scrolled into view, tell whether it has a
 * drawable, and query whether a URI still exists. One test opens from the in-app extra, swipes,
 * toggles the panels and deletes after a confirmation dialog until the viewer closes. The other
 * opens an outside ACTION_VIEW intent on just its one picture.
 */
package peldetro.bright.camera.ui.gallery.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static peldetro.bright.camera.ui.gallery.PhoneGallerySegmentTest.addPicture;
import static peldetro.bright.camera.Waits.waitUntil;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import peldetro.bright.camera.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubmediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class GalleryDetailViewActivityTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Registered before each test so the viewer's queries and deletes reach the stub provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** The image of the current page, once laid out. */
    private static ImageView shownImage(ViewPager pager) {
        // The pager keeps neighbouring pages as children too, so the current page is the one whose
        // left edge equals the pager's scroll; the width check waits for layout, before which
        // every left and scroll are 0 and the wrong child could match.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (pager.getWidth() > 0 && page.getLeft() == pager.getScrollX()) {
                return (ImageView) page.findViewById(R.id.zoomable_image);
            }
        }
        return null;
    }

    private static boolean pictureShown(ViewPager pager) {
        ImageView image = shownImage(pager);
        return image != null && image.getDrawable() != null;
    }

    private boolean exists(Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // moveToFirst is false once the row has been deleted; the cursor is closed by the try
            // block.
            return cursor.moveToFirst();
        }
    }

    @Test
    public void opensOnThePictureSwipesTogglesPanelsAndDeletesAfterAsking() throws Exception {
        Uri oldest = addPicture(context, 1001);
        Uri middle = addPicture(context, 1002);
        Uri newest = addPicture(context, 1003);

        Intent intent = new Intent(context, GalleryDetailViewActivity.class)
                .putExtra(GalleryDetailViewActivity.EXTRA_INITIAL_IMAGE_URI, newest);
        GalleryDetailViewActivity activity = Robolectric.buildActivity(GalleryDetailViewActivity.class, intent).setup().get();
        final ViewPager pager = activity.getViewPager();
        assertEquals(3, pager.getAdapter().getCount());
        // Item 0 is the newest picture, the one named by the extra, which makes page 1 the middle
        // one.
        assertEquals(0, pager.getCurrentItem());
        waitUntil(() -> pictureShown(pager));

        // A swipe to the next page: the middle picture, which trash then deletes after asking.
        pager.setCurrentItem(1, false);
        waitUntil(() -> pictureShown(pager));
        // A tap toggles the panels (which may have hidden themselves by their timer meanwhile).
        View bottomPanel = activity.findViewById(R.id.bottomPanel);
        // Each tap flips the panel between VISIBLE and INVISIBLE, so the check is made against the
        // state just before the tap, since the panel's timer may already have hidden it.
        int before = bottomPanel.getVisibility();
        shownImage(pager).performClick();
        assertEquals(before == View.VISIBLE ? View.INVISIBLE : View.VISIBLE, bottomPanel.getVisibility());
        shownImage(pager).performClick();
        assertEquals(before, bottomPanel.getVisibility());

        activity.findViewById(R.id.trash).performClick();
        // The negative button keeps the picture; only the positive one deletes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        assertTrue(exists(middle));
        activity.findViewById(R.id.trash).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertFalse(exists(middle));
        waitUntil(() -> pager.getAdapter().getCount() == 2);
        // With the middle picture gone from position 1, the oldest takes its place and becomes the
        // current page.
        assertEquals(oldest, activity.getCurrentImageUri());

        // The viewer closes once no picture is left.
        activity.findViewById(R.id.trash).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitUntil(() -> pager.getAdapter().getCount() == 1);
        // Deleting the oldest leaves only the newest.
        assertEquals(newest, activity.getCurrentImageUri());
        activity.findViewById(R.id.trash).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Deleting the last picture makes the viewer finish.
        waitUntil(activity::isFinishing);
    }

    @Test
    public void opensAnOutsideViewIntentOnItsOnePictureAndClosesWhenItIsDeleted() throws Exception {
        // A second picture is in the store, yet the adapter still counts 1, because a view intent
        // shows only its own picture.
        addPicture(context, 1001);
        Uri picture = addPicture(context, 1002);
        Intent intent = new Intent(Intent.ACTION_VIEW, picture).setClass(context, GalleryDetailViewActivity.class);
        GalleryDetailViewActivity activity = Robolectric.buildActivity(GalleryDetailViewActivity.class, intent).setup().get();
        final ViewPager pager = activity.getViewPager();
        assertEquals(1, pager.getAdapter().getCount());
        waitUntil(() -> pictureShown(pager));

        activity.findViewById(R.id.trash).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitUntil(activity::isFinishing);
    }
}
