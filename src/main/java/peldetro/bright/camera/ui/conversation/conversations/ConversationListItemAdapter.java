/*
 * Binds one conversation to a row, showing its creation date as the title and its cover picture,
 * with a progress view while the cover is still loading. A listener registered on the shared
 * PictureLoader at construction calls updateViews when a loaded file name matches the cover, the
 * creator's picture or, for conversations with more than one user, any user's picture. Row clicks
 * are forwarded to the list's OnItemClickListener with this conversation. When the last view
 * detaches, pending cover and creator requests are cancelled.
 */
package peldetro.bright.camera.ui.conversation.conversations;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import peldetro.bright.camera.R;
import peldetro.bright.camera.model.social.bcam.BCConversation;
import peldetro.bright.camera.model.social.bcam.BCUser;
import peldetro.bright.camera.ui.common.PictureLoader;
import peldetro.bright.camera.ui.common.list.ListItemAdapter;
import peldetro.bright.camera.ui.conversation.LoadPictureCallable;

import mobi.bcam.common.FileDir;
import mobi.bcam.common.ui.ViewTags;

class ConversationListItemAdapter extends ListItemAdapter {
    
    private final BCConversation conversation;
    private final PictureLoader pictureLoader;
    private final ConversationListAdapter.OnItemClickListener onItemClickListener;
    /**
     * One instance is set on every view attached to this item; with a null listener a click is
     * ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(conversation);
            }
        }
    };
    
    private final int h;
    private final int w;
    
    public ConversationListItemAdapter(BCConversation conversation, PictureLoader pictureLoader, ConversationListAdapter.OnItemClickListener onItemClickListener, int w, int h) {
        this.conversation = conversation;
        this.pictureLoader = pictureLoader;
        this.onItemClickListener = onItemClickListener;
        this.h = h;
        this.w = w;
        // onViewUpdate requests the cover under conversation.cover as its key, which is why the
        // loaded name is compared with that value.
        pictureLoader.addOnPictureLoadedListener(new PictureLoader.OnPictureLoadedListener() {
            @Override
            public void onPictureLoaded(String fileName, Bitmap bitmap) {
                // conversation.creator must be non-null here, while a null cover just fails the
                // comparison.
                if (fileName.equals(conversation.cover)) {
                    updateViews();
                } else if (fileName.equals(conversation.creator.pic)) {
                    updateViews();
                } else {
                    // With a single user the loop is skipped; when it runs, each user's pic must
                    // be non-null because equals is called on it.
                    if (conversation.users.size() > 1) {
                        for (BCUser user: conversation.users) {
                            if (user.pic.equals(fileName)) {
                                updateViews();
                                break;
                            }
                        }
                    }
                }
            }
        });
    }
    
    public BCConversation getConversation() {
        return conversation;
    }

    @Override
    protected void onViewUpdate(View view) {
        ViewHolder viewHolder = (ViewHolder) ViewTags.getTag(view, R.id.viewHolder);
        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            ViewTags.setTag(view, R.id.viewHolder, viewHolder);
        }
        
        // The title is the creation date with a three-letter month, two-digit day and four-digit
        // year.
        CharSequence formatedDate = DateFormat.format("MMM dd, yyyy", conversation.createdOn);
        viewHolder.title.setText(formatedDate);
        
        Bitmap bitmap = null;
        
        // Without a cover, bitmap stays null, so the image is cleared and the progress view
        // hidden.
        if (conversation.cover != null) {
            bitmap = pictureLoader.getPicture(conversation.cover);
            if (bitmap == null) {
                // The cache path is built from the cover string's hashCode, so the same cover
                // always maps to the same file.
                String fileName = FileDir.cache() + "/brightcam/pictures/"
                        + conversation.cover.hashCode() + ".jpg";

                LoadPictureCallable loadPhotoCallable = new LoadPictureCallable(
                        view.getContext(),
                        conversation.cover,
                        fileName, w, h);

                // Keyed by the cover string, the same key the load listener and cancelRequest use.
                pictureLoader.requestPhoto(conversation.cover, loadPhotoCallable);
            }
        }

        // Set even when bitmap is null, so a reused view does not keep showing another
        // conversation's cover.
        viewHolder.coverPhoto.setImageDrawable(new BitmapDrawable(bitmap));
        
        // Progress is visible only while a cover exists but its bitmap has not arrived.
        viewHolder.progress.setVisibility((conversation.cover != null && bitmap == null) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onViewAttached(View view) {
        ViewHolder viewHolder = (ViewHolder) ViewTags.getTag(view, R.id.viewHolder);
        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            ViewTags.setTag(view, R.id.viewHolder, viewHolder);
        }

        // The holder is created here as well, so whichever of attach or update runs first, both
        // find it in the tag.
        view.setOnClickListener(onClickListener);
    }

    @Override
    protected void onLastViewDeattached() {
        // Both requests are cancelled only when the conversation has a cover.
        if (conversation.cover != null) {
            pictureLoader.cancelRequest(conversation.cover);
            pictureLoader.cancelRequest(conversation.creator.pic);
        }
    }
    
    /**
     * Stored in the view's tag so the child lookups run once per view.
     */
    private static class ViewHolder {
        
        public final ImageView coverPhoto;
        public final TextView title;
        public final View progress;

        public ViewHolder(View view) {
            coverPhoto = (ImageView) view.findViewById(R.id.coverPhoto);
            title = (TextView) view.findViewById(R.id.title);
            progress = view.findViewById(R.id.progress);
        }
    }

}
