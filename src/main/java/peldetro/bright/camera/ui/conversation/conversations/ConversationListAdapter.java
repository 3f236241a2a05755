/*
 * Backs a list of conversation rows by wrapping each BCConversation in a
 * ConversationListItemAdapter, and the ListAdapter base asks getAdapter for the wrapper that binds
 * each row. All wrappers share one PictureLoader, the click listener and a thumbnail size. setData
 * replaces the wrappers and addData appends them, and each call that receives a list notifies
 * observers once. The click listener is handed to each wrapper when it is built, so it must be set
 * before data is added for those rows to report clicks.
 */
package peldetro.bright.camera.ui.conversation.conversations;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import peldetro.bright.camera.R;
import peldetro.bright.camera.model.social.bcam.BCConversation;
import peldetro.bright.camera.ui.common.PictureLoader;
import peldetro.bright.camera.ui.common.list.ListAdapter;
import peldetro.bright.camera.ui.common.list.ListItemAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ConversationListAdapter extends ListAdapter {

    /**
     * One wrapper per row in display order; positions given to getItem and getAdapter index
     * straight into this list.
     */
    private final ArrayList<ConversationListItemAdapter> adapters =
            new ArrayList<ConversationListItemAdapter>();
    private OnItemClickListener onItemClickListener;
    private final PictureLoader pictureLoader;
    
    public interface OnItemClickListener {
        public void onItemClick(BCConversation conversation);
    }
    
    private final int viewWidth;
    private final int viewHeight;

    public ConversationListAdapter(Activity context) {
        super(context);
        pictureLoader = new PictureLoader(context, 32, 2);
        // Width and height read the same dimension, so every cover is requested as a square of
        // that many pixels.
        viewWidth = context.getResources().getDimensionPixelSize(R.dimen.albums_item_small_picture_size);
        viewHeight = context.getResources().getDimensionPixelSize(R.dimen.albums_item_small_picture_size);
    }
    
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getCount() {
        return adapters != null ? adapters.size() : 0;
    }
    
    public BCConversation getItem(int position) {
        return adapters != null ? adapters.get(position).getConversation() : null;
    }

    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when an earlier conversation is removed or the
        // data is replaced.
        return position;
    }

    @Override
    protected ListItemAdapter getAdapter(int position) {
        return adapters.get(position);
    }

    @Override
    protected View createView(LayoutInflater layoutInflater, int position, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.albums_item_small, parent, false);
        // The shared album row layout carries a count view, which conversation rows hide.
        view.findViewById(R.id.count).setVisibility(View.GONE);
        return view;
    }

    public void setData(List<BCConversation> conversations) {
        // A null list leaves the current rows in place rather than clearing them.
        if (conversations != null) {
            adapters.clear();
            addData(conversations);
        }
    }

    public void addData(List<BCConversation> conversations) {
        if (conversations != null) {
            for (BCConversation conversation : conversations) {
                adapters.add(new ConversationListItemAdapter(conversation, pictureLoader, onItemClickListener, viewWidth, viewHeight));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Removes every row whose conversation uid equals the given one, duplicates included, through
     * the iterator so the list can shrink during the walk; observers are notified even when
     * nothing matched.
     */
    public void removeConversation(String conversationUid) {
        ListIterator<ConversationListItemAdapter> iterator = adapters.listIterator();
        while (iterator.hasNext()) {
            ConversationListItemAdapter adapter = iterator.next();
            // Each stored conversation needs a non-null uid, while a null conversationUid simply
            // matches nothing.
            if (adapter.getConversation().uid.equals(conversationUid)) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

}
