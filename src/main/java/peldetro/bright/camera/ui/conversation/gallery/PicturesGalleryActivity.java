/*
 * Loads the first page of a conversation's cards and opens the ViewPager on the last card. From
 * then on it pages outward: whenever the shown page is the first or last loaded card, loadAround
 * asks for the cards older than the first or newer than the last, using that card's id as the
 * cursor. Each of the three task fields is set while its request is pending and cleared by its
 * callback, which is how loadAround avoids a second request in the same direction. onDestroy
 * abandons any task still set.
 */
package peldetro.bright.camera.ui.conversation.gallery;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import peldetro.bright.camera.R;
import peldetro.bright.camera.model.social.bcam.BCCard;
import peldetro.bright.camera.ui.common.PagerGenericAdapter;
import peldetro.bright.camera.ui.common.ViewPagerWithHidingPanelsActivity;

import java.util.List;

import mobi.bcam.common.Log;
import mobi.bcam.common.async.CallbackAsyncTask;

/**
 * A conversation's cards full screen, oldest to newest as the server lists them, opening on the
 * newest. Reaching either end of the loaded cards loads the older or the newer ones beyond it.
 */
public class PicturesGalleryActivity extends ViewPagerWithHidingPanelsActivity {
    /**
     * Intent extra holding the id of the conversation to show; every request is made for it.
     */
    public static final String EXTRA_CONVERSATION_ID = "conversation_id";

    private String conversationId;
    private ListAdapter adapter;
    private View progress;
    private LoadPictureListTask firstPageTask;
    private LoadPictureListTask olderTask;
    private LoadPictureListTask newerTask;

    private final ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            loadAround(position);
        }
    };

    private final CallbackAsyncTask.Callback<List<BCCard>> firstPageCallback = new CallbackAsyncTask.Callback<List<BCCard>>() {
        @Override
        public void onFinish(CallbackAsyncTask<List<BCCard>> task, List<BCCard> cards, Throwable error) {
            firstPageTask = null;
            progress.setVisibility(View.GONE);
            if (error == null) {
                adapter.setCards(cards);
                // The list runs oldest to newest, so the last index is the newest card.
                getViewPager().setCurrentItem(cards.size() - 1, false);
                // Called directly so the end checks run for the opening card; with a single card,
                // position 0 is also the last, so both older and newer are requested.
                loadAround(getViewPager().getCurrentItem());
            } else {
                Log.e(error);
            }
        }
    };

    private final CallbackAsyncTask.Callback<List<BCCard>> nextPageCallback = new CallbackAsyncTask.Callback<List<BCCard>>() {
        @Override
        public void onFinish(CallbackAsyncTask<List<BCCard>> task, List<BCCard> cards, Throwable error) {
            // Both paging tasks share this callback, so the finished task is matched by identity
            // to tell the two apart.
            boolean older = task == olderTask;
            if (older) {
                olderTask = null;
            } else {
                newerTask = null;
            }
            if (error != null) {
                Log.e(error);
            } else if (!cards.isEmpty()) {
                // Worked example: showing card "c" at index 0, three older cards arrive and go in
                // front, so "c" moves to index 3 and the pager is set there to keep the same
                // picture on screen.
                if (older) {
                    // Cards put in front move the one shown; it is looked up again by its id.
                    String shownId = adapter.getCard(getViewPager().getCurrentItem()).id;
                    adapter.addCards(cards, ListAdapter.Direction.LEFT);
                    getViewPager().setCurrentItem(adapter.getItemIndex(shownId), false);
                } else {
                    // Appending leaves every existing index as it was, so the shown page needs no
                    // adjusting.
                    adapter.addCards(cards, ListAdapter.Direction.RIGHT);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pictures_gallery_activity);
        progress = findViewById(R.id.progress);

        conversationId = getIntent().getStringExtra(EXTRA_CONVERSATION_ID);
        adapter = new ListAdapter(this);
        getViewPager().setAdapter(new PagerGenericAdapter(adapter));
        getViewPager().setOnPageChangeListener(onPageChangeListener);

        firstPageTask = new LoadPictureListTask(this, conversationId);
        firstPageTask.execute(firstPageCallback);
    }

    /**
     * On the first or last card, asks for the older or newer cards beyond it, one request per
     * direction at a time.
     */
    private void loadAround(int position) {
        int count = adapter.getCount();
        if (count == 0) {
            return;
        }
        // Two separate checks rather than else-if, because one position can be both the first and
        // the last.
        if (position == 0 && olderTask == null) {
            olderTask = new LoadPictureListTask(this, conversationId, adapter.getCard(0).id,
                    LoadPictureListTask.DIRECTION_OLDER_THAN);
            olderTask.execute(nextPageCallback);
        }
        if (position == count - 1 && newerTask == null) {
            newerTask = new LoadPictureListTask(this, conversationId, adapter.getCard(count - 1).id,
                    LoadPictureListTask.DIRECTION_NEWER_THAN);
            newerTask.execute(nextPageCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All three slots are checked, since the first page and both directions can be pending at
        // once.
        for (LoadPictureListTask task : new LoadPictureListTask[] {firstPageTask, olderTask, newerTask}) {
            if (task != null) {
                task.abandon();
            }
        }
    }
}
