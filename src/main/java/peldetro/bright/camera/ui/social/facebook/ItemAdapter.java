/*
 * One row of the albums list: it binds the album's name, photo count and cover picture into a
 * recycled row view, and reports clicks to the list's item listener. The cover is fetched through
 * the PictureLoader shared by every row of the ListAdapter, from a Graph API picture URL built
 * from the cover photo id and the token. When any picture finishes loading, the row refreshes its
 * view if the id is its own. release must be called when the row is dropped, so the shared loader
 * stops holding its listener.
 */
package peldetro.bright.camera.ui.social.facebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.R;
import peldetro.bright.camera.model.social.facebook.FacebookAlbum;
import peldetro.bright.camera.ui.common.LoadPictureFromUrlCallable;
import peldetro.bright.camera.ui.common.PictureLoader;
import peldetro.bright.camera.ui.common.list.ListItemAdapter;

import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.ui.ViewTags;

class ItemAdapter
        extends ListItemAdapter
{
    private final FacebookAlbum album;
    private final LoadPictureFromUrlCallable loadPictureCallable;
    private final PictureLoader pictureLoader;
    private final ListAdapter.OnItemClickListener onItemClickListener;

    public ItemAdapter(Context context, PictureLoader pictureLoader, FacebookAlbum album, final ListAdapter.OnItemClickListener onItemClickListener, String accessToken, int width, int height)
    {
        this.album = album;
        this.pictureLoader = pictureLoader;
        this.onItemClickListener = onItemClickListener;

        // Every row registers on the shared loader, so each row hears about every loaded picture
        // and must filter by id; a dropped row unregisters through release.
        pictureLoader.addOnPictureLoadedListener(onPictureLoadedListener);

        HttpClient httpClient = AppImpl.from(context).httpClient();

        final String url = "https://graph.facebook.com/" + album.coverPhotoId + "/picture?access_token=" + accessToken;
        this.loadPictureCallable = new LoadPictureFromUrlCallable(url, httpClient);
        // Scales the cover to the given width and height, which ListAdapter passes as one square
        // size.
        loadPictureCallable.setScaleParameters(1, width, height, true);
    }

    private final PictureLoader.OnPictureLoadedListener onPictureLoadedListener = new PictureLoader.OnPictureLoadedListener()
    {
        @Override
        public void onPictureLoaded(String id, Bitmap picture)
        {
            if (id.equals(album.coverPhotoId))
            {
                updateViews();
            }
        }
    };

    public void release()
    {
        pictureLoader.removeOnPictureLoadedListener(onPictureLoadedListener);
    }

    public FacebookAlbum getAlbum()
    {
        return album;
    }

    public String getTitle()
    {
        return album.name;
    }

    public String getCount() { return Integer.toString(album.count); }

    @Override
    protected void onViewUpdate(View oldView)
    {
        // The holder is cached in the view's tag, so a recycled view has its children looked up
        // only once.
        ViewHolder viewHolder = (ViewHolder) ViewTags.getTag(oldView, R.id.viewHolder);
        if (viewHolder == null)
        {
            viewHolder = new ViewHolder(oldView);
            ViewTags.setTag(oldView, R.id.viewHolder, viewHolder);
        }

        viewHolder.title.setText(getTitle());

        // The cover is requested only when the loader does not have it yet, and the progress view
        // stays up until it arrives and onPictureLoadedListener triggers a new update. An album
        // with no cover photo id never requests one and shows no progress view.
        Bitmap picture = pictureLoader.getPicture(album.coverPhotoId);
        if (album.coverPhotoId != null && picture == null)
        {
            pictureLoader.requestPhoto(album.coverPhotoId, loadPictureCallable);
        }

        viewHolder.coverPhoto.setImageBitmap(picture);
        viewHolder.progress.setVisibility(album.coverPhotoId == null || picture != null ? View.GONE : View.VISIBLE);
        // The click listener is reset on every bind because the recycled view may last have been
        // bound to another album.
        oldView.setOnClickListener(onClickListener);
        viewHolder.count.setText(countString(viewHolder.count.getContext(), album.count));
    }

    private String countString(Context context, int count) {
        // getQuantityString picks the plural form from count and also formats count into the
        // string, hence count is passed twice.
        return context.getResources().getQuantityString(R.plurals.photo_count, count, count);
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onItemClickListener.onItemClick(album);
        }
    };

    private static class ViewHolder
    {
        public final ImageView coverPhoto;
        public final TextView title;
        public final View progress;
        public final TextView count;

        public ViewHolder(View view)
        {
            coverPhoto = (ImageView) view.findViewById(R.id.coverPhoto);
            title = (TextView) view.findViewById(R.id.title);
            progress = view.findViewById(R.id.progress);
            count = (TextView) view.findViewById(R.id.count);
        }
    }
}
