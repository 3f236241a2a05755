/*
 * Holds the albums list as one ItemAdapter per album and hands each position to that row through
 * getAdapter. All rows share one PictureLoader owned here, and each row puts the access token in
 * its cover URL, so setAccessToken must have received a token before addData. clear releases every
 * row from the shared loader before dropping it.
 */
package peldetro.bright.camera.ui.social.facebook;

import android.content.Context;
import android.content.res.Resources;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.model.social.facebook.FacebookAlbum;
import peldetro.bright.camera.ui.common.PictureLoader;
import peldetro.bright.camera.ui.common.list.ListItemAdapter;
import peldetro.bright.camera.ui.social.common.AlbumsListAdapter;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.List;

import mobi.bcam.common.AssertDebug;

public class ListAdapter
        extends AlbumsListAdapter
{
    public interface OnItemClickListener
    {
        void onItemClick(FacebookAlbum album);
    }

    private final PictureLoader pictureLoader;
    /**
     * Kept in list order: getItem and getAdapter index it directly, and getItemId is just the
     * position.
     */
    private List<ItemAdapter> adapters = new ArrayList<ItemAdapter>();
    private final OnItemClickListener onItemClickListener;
    private String accessToken;
    private final Context context;

    public ListAdapter(Context context, OnItemClickListener onItemClickListener)
    {
        super(context);

        // Keeps the application context, which the rows later use for resources and the HTTP
        // client.
        this.context = context.getApplicationContext();

        this.onItemClickListener = onItemClickListener;
        this.pictureLoader = new PictureLoader(context, 16, 2);
    }

    public void setAccessToken(AccessToken accessToken)
    {
        // A null token is ignored and keeps both the old token and the rows; a new token drops
        // every row, since their cover URLs carry the old one.
        if(accessToken != null)
        {
             this.accessToken = accessToken.getToken();

            clear();
        }
    }

    public void addData(List<FacebookAlbum> albums)
    {
        if(accessToken != null)
        {
            for (FacebookAlbum album : albums)
            {
                // Albums with no photos get no row, so a page can add fewer rows than it has
                // albums, or none at all.
                if(album.count > 0){
                    Resources resources = context.getResources();
                    int smallPictureSize = resources.getDimensionPixelSize(R.dimen.albums_item_small_picture_size);

                    ItemAdapter itemAdapter = new ItemAdapter(
                            context,
                            pictureLoader,
                            album,
                            onItemClickListener,
                            accessToken,
                            smallPictureSize,
                            smallPictureSize
                    );

                    adapters.add(itemAdapter);
                }
            }

            // Called once per page, after all of its rows are added.
            notifyDataSetChanged();
        }
        else
        {
            AssertDebug.fail();
        }
    }

    public void clear()
    {
        for (ItemAdapter adapter : adapters)
        {
            adapter.release();
        }
        adapters.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return adapters.size();
    }

    @Override
    public Object getItem(int position)
    {
        return adapters.get(position).getAlbum();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    protected ListItemAdapter getAdapter(int position)
    {
        return adapters.get(position);
    }
}
