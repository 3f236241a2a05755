/*
 * Robolectric test of FeedDropdownMenu filling a plain ListView in a bare activity, with icons
 * fetched by the app's HTTP client while a stub server runs. It checks each row's text, that an
 * item with no icon link hides its icon, that a linked icon arrives and is shown by its row, and
 * that clicking a row passes its id to the listener.
 */
package peldetro.bright.camera.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedDropdownMenuTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh stub server per test, and tearDown stops it, so no server outlives its test.
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsRowsWithIconsAndReportsTheChosenRow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);
        // An array so the anonymous listener can write to it; -1 means no row has been clicked.
        final long[] chosen = {-1};
        FeedDropdownMenu menu = new FeedDropdownMenu(list, activity, new FeedDropdownMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(long id) {
                chosen[0] = id;
            }
        }, AppImpl.from(activity).httpClient());
        menu.setMenuItems(new FeedDropdownMenuItem[]{
                new FeedDropdownMenuItem("Friends", "http://photos.example/img/friends_40x30.png"),
                new FeedDropdownMenuItem("Everyone", null)});
        // Idling lets the list create and lay out its two rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getChildCount());
        View friends = list.getChildAt(0);
        View everyone = list.getChildAt(1);
        assertEquals("Friends", ((TextView) friends.findViewById(R.id.menu_item_text)).getText().toString());
        assertEquals("Everyone", ((TextView) everyone.findViewById(R.id.menu_item_text)).getText().toString());
        assertEquals(View.GONE, everyone.findViewById(R.id.menu_item_icon).getVisibility());
        // A null icon link leaves the icon view hidden and with no drawable at all.
        assertNull(((ImageView) everyone.findViewById(R.id.menu_item_icon)).getDrawable());
        // The icon arrives from the server and the row refreshes itself.
        ImageView icon = (ImageView) friends.findViewById(R.id.menu_item_icon);
        // Polls every 20 ms for up to 30 seconds, idling the looper so the finished download can
        // update the row, until the icon holds a BitmapDrawable that has a bitmap.
        long end = System.currentTimeMillis() + 30000;
        while (!(icon.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) icon.getDrawable()).getBitmap() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The loaded bitmap is 40 pixels wide.
        assertEquals(40, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        // The second row, at position 1, is reported with id 1.
        list.performItemClick(everyone, 1, list.getItemIdAtPosition(1));
        assertEquals(1, chosen[0]);
    }
}
