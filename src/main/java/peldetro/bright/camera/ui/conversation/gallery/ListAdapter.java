/*
 * Feeds the conversation photo gallery by turning each BCCard into an ItemAdapter, all sharing one
 * PictureLoader and a size hint equal to the screen's pixel dimensions. setCards replaces the
 * list, and addCards prepends or appends a page depending on Direction; each notifies observers
 * once. getView either inflates a photo item and stores a new AdapterSocket in its tag or reads
 * the socket back from a converted view. It then plugs in the ItemAdapter for that position, and
 * the item adapter fills in the view's content.
 */
package peldetro.bright.camera.ui.conversation.gallery;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import peldetro.bright.camera.R;
import peldetro.bright.camera.model.social.bcam.BCCard;
import peldetro.bright.camera.ui.common.PictureLoader;
import peldetro.bright.camera.ui.common.list.AdapterSocket;

import java.util.ArrayList;
import java.util.List;

import mobi.bcam.common.AssertDebug;
import mobi.bcam.common.ui.ViewTags;

public final class ListAdapter extends BaseAdapter {
    
    /**
     * LEFT inserts before the current first item; RIGHT appends after the last.
     */
    public enum Direction {
        LEFT, RIGHT,
    }
    
    private final ArrayList<ItemAdapter> itemAdapters =
            new ArrayList<ItemAdapter>();
    private final PictureLoader pictureLoader;
    private final LayoutInflater layoutInflater;
    
    private final int suggestedMaxWidth;
    private final int suggestedMaxHeight;
    
    private final Context context;

    public ListAdapter(Context context) {
        this.context = context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The screen's pixel size is passed as the decode size hint for every photo.
        suggestedMaxWidth = displayMetrics.widthPixels;
        suggestedMaxHeight = displayMetrics.heightPixels;
        
        pictureLoader = new PictureLoader(context, 8, 1);
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * cards must not be null; the list is emptied first, so every previous ItemAdapter is dropped.
     */
    public void setCards(List<BCCard> cards) {
        itemAdapters.clear();
        for (BCCard card: cards) {
            ItemAdapter itemAdapter = new ItemAdapter(context, pictureLoader, card, suggestedMaxWidth, suggestedMaxHeight);
            itemAdapters.add(itemAdapter);
        }
        notifyDataSetChanged();
    }

    public void addCards(List<BCCard> cards, Direction direction) {
        List<ItemAdapter> newItems = new ArrayList<ItemAdapter>();

        for (BCCard card: cards) {
            ItemAdapter itemAdapter = new ItemAdapter(context, pictureLoader, card, suggestedMaxWidth, suggestedMaxHeight);
            newItems.add(itemAdapter);
        }

        // Prepending shifts every existing position by the number of new cards: with 5 items and 3
        // prepended, the item at 0 moves to 3, so a caller tracking a position must adjust it, for
        // example through getItemIndex.
        if (direction == Direction.LEFT) {
            itemAdapters.addAll(0, newItems);
        }
        else if (direction == Direction.RIGHT) {
            itemAdapters.addAll(newItems);
        }
        else {
            // Reached only when direction is null; the new items are added to neither end.
            AssertDebug.fail();
        }

        notifyDataSetChanged();
    }
    
    /**
     * Linear search by card id that returns the first match, or -1 when none matches.
     */
    public int getItemIndex(String itemId) {
        for (int i = 0; i < itemAdapters.size(); i++) {
            ItemAdapter itemAdapter = itemAdapters.get(i);
            if (itemAdapter.getCard().id.equals(itemId)) {
                return i;
            }
        }
        return -1;
    }
    
    public BCCard getCard(int position) {
        return itemAdapters.get(position).getCard();
    }
    
    public String getCardFileName(int position) {
        return itemAdapters.get(position).getPhotoFileName();
    }

    @Override
    public int getCount() {
        return itemAdapters.size();
    }

    @Override
    public Object getItem(int position) {
        return itemAdapters.get(position).getCard();
    }

    @Override
    public long getItemId(int position) {
        // Derived from the card id rather than the position, so an item's id stays the same while
        // positions shift.
        return itemAdapters.get(position).getCard().id.hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewGroup viewGroup;
        final AdapterSocket adapterSocket;
        // A converted view must have been inflated here, since its socket is read back from the
        // tag set in this branch.
        if (convertView == null) {
            viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.gallery_detail_photo_item, null);
            adapterSocket = new AdapterSocket(viewGroup);
            ViewTags.setTag(viewGroup, R.id.adapterSocket, adapterSocket);
        } else {
            viewGroup = (ViewGroup)convertView;
            adapterSocket = (AdapterSocket)ViewTags.getTag(viewGroup, R.id.adapterSocket);
        }
        
        ItemAdapter itemAdapter = itemAdapters.get(position);
        // Once plugged in, the item adapter, not this method, fills in the view's content.
        adapterSocket.plugAdapter(itemAdapter);
        
        return viewGroup;
    }

}
