package peldetro.bright.camera.ui.gallery;

import static peldetro.bright.camera.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.ui.gallery.detail.GalleryDetailViewActivity;
import peldetro.bright.camera.ui.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubmediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class PhoneGallerySegmentTest {
    private Context context;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // No Play services here: the Facebook SDK's advertising-id lookup (MainActivity's app
        // events) must find no service rather than a null binder.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** A resumed MainActivity stays subscribed to the app-wide EventBus, into the next tests. */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** A small PNG file in MediaStore, added at the given second. */
    public static Uri addPicture(Context context, long dateAdded) throws Exception {
        File file = new File(context.getCacheDir(), "picture" + dateAdded + ".png");
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF000000 | (int) dateAdded * 0x10101);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void listsPicturesNewestFirstLoadsMoreAtTheBottomAndOpensTheTappedOne() throws Exception {
        // One picture more than a page, added oldest first.
        int count = PhoneGallerySegment.GalleryDataSource.PAGE_SIZE + 1;
        for (int i = 1; i <= count; i++) {
            addPicture(context, 1000 + i);
        }
        // A row whose file is gone is left out, as the viewer leaves it out.
        ContentValues gone = new ContentValues();
        gone.put(MediaStore.Images.Media.DATA, "/nowhere/gone.jpg");
        gone.put(MediaStore.Images.Media.DATE_ADDED, 5000);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gone);

        Intent intent = new Intent(context, MainActivity.class).putExtra(MainActivity.EXTRA_SHOW_PAGE, MainActivity.PAGE_ID_GRID);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        final PhoneGallerySegment segment = ReflectionHelpers.getField(activity, "phoneGridSegment");

        waitUntil(() -> segment.getView() != null && segment.getListItems().size() == PhoneGallerySegment.GalleryDataSource.PAGE_SIZE - 1);
        final ListView list = (ListView) segment.getView().findViewById(R.id.list);

        // The first cell is the newest picture.
        waitUntil(() -> list.getChildCount() > 0);
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryDetailViewActivity.class.getName(), opened.getComponent().getClassName());
        Uri newest = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, count);
        assertEquals(newest, opened.getParcelableExtra(GalleryDetailViewActivity.EXTRA_INITIAL_IMAGE_URI));

        // Scrolled to the bottom, the last (oldest) picture comes with the next page.
        list.setSelection(list.getCount() - 1);
        waitUntil(() -> segment.getListItems().size() == count);

        // Back on the gallery tab, a picture deleted meanwhile is gone from the page.
        context.getContentResolver().delete(newest, null, null);
        ViewPager pages = ReflectionHelpers.getField(activity, "viewPager");
        pages.setCurrentItem(MainActivity.PAGE_ID_CAMERA, false);
        pages.setCurrentItem(MainActivity.PAGE_ID_GRID, false);
        waitUntil(() -> segment.getListItems().size() == count - 1);
    }
}
