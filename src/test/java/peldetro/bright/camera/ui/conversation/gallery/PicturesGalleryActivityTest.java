/*
 * Robolectric test of paging in the pictures gallery. setUp starts a stub server and logs in a
 * phantom user. The test creates one conversation, whose upload adds one card, then adds 14 more
 * cards directly on the stub server, for 15 in all. The activity opens on the newest card, loads
 * older cards when the first page is reached, and loads newer ones when the last page is reached.
 * The private fields adapter and newerTask are read by reflection.
 */
package peldetro.bright.camera.ui.conversation.gallery;

import static org.junit.Assert.assertEquals;
import static peldetro.bright.camera.ui.conversation.SentLinksActivityTest.createConversation;
import static peldetro.bright.camera.ui.conversation.SentLinksActivityTest.jpeg;
import static peldetro.bright.camera.Waits.waitUntil;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import peldetro.bright.camera.R;
import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.CommonApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PicturesGalleryActivityTest {
    private StubServer stub;
    private CommonApp app;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        app = AppImpl.from(context);
        app.auth().doPhantomLogIn();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * The page on screen is the child whose left edge equals the pager's scroll offset. The width
     * check stops a match before layout, when every left edge and the scroll are 0. The check
     * passes only once that page's zoomable image has a drawable.
     */
    private static boolean pictureShown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (pager.getWidth() > 0 && page.getLeft() == pager.getScrollX()) {
                return ((ImageView) page.findViewById(R.id.zoomable_image)).getDrawable() != null;
            }
        }
        return false;
    }

    @Test
    public void showsTheNewestCardAndLoadsOlderAndNewerOnesAtTheEnds() throws Exception {
        // 15 cards, oldest first: the first page is the newest ten.
        createConversation(app, "c1");
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < 14; i++) {
            // addCard returns the new card's id. The list therefore runs oldest first, and its
            // last entry is the newest card.
            cards.add(stub.app.addCard("c1", jpeg()));
        }
        String newest = cards.get(cards.size() - 1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicturesGalleryActivity.class)
                .putExtra("conversation_id", "c1");
        PicturesGalleryActivity activity = Robolectric.buildActivity(PicturesGalleryActivity.class, intent).setup().get();
        final ViewPager pager = activity.getViewPager();
        final ListAdapter adapter = ReflectionHelpers.getField(activity, "adapter");
        // Fifteen cards with a page of ten give 10 in the adapter at first.
        waitUntil(() -> adapter.getCount() == 10 && pictureShown(pager));
        assertEquals(newest, adapter.getCard(pager.getCurrentItem()).id);

        // Swiped back to the oldest card shown, the five older ones come in front of it.
        String oldestShown = adapter.getCard(0).id;
        // false switches off the smooth scroll, so the pager jumps straight to index 0.
        pager.setCurrentItem(0, false);
        // The five older cards are added in front: 10 + 5 gives 15.
        waitUntil(() -> adapter.getCount() == 15);
        // Prepending five cards moves the old index 0 to index 5. The assertion checks that the
        // pager followed, so the same card stays on screen.
        assertEquals(oldestShown, adapter.getCard(pager.getCurrentItem()).id);

        // A card added meanwhile comes when the newest end is reached again. The newer cards asked
        // for at the first page may still be on their way, and a second request is not made meanwhile.
        waitUntil(() -> ReflectionHelpers.getField(activity, "newerTask") == null);
        String added = stub.app.addCard("c1", jpeg());
        // Jumping to the last index reaches the newest end again and asks for newer cards.
        pager.setCurrentItem(adapter.getCount() - 1, false);
        waitUntil(() -> adapter.getCount() == 16);
        // The added card is appended at the end, at index 15 of 16.
        assertEquals(added, adapter.getCard(15).id);
    }
}
